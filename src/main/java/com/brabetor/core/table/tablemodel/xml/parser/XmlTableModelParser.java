/*
 * Reads a table-model XML document into a TableModel by streaming it through a Xerces SAX parser
 * wrapped by saxstack. Each element is handled by the node its parent returns from getSubNode. The
 * root accepts only a modelInstance element, which creates the model builder. Inside it, column
 * elements become columns, and group elements become groups that can hold their own columns. An
 * i18n child gives localized names, and any other element gets SilentXmlNode. parse returns the
 * built model, or fails with a MessageException when no modelInstance element was found or a
 * mandatory attribute is missing or empty.
 */
package com.brabetor.core.table.tablemodel.xml.parser;

import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.table.tablemodel.TableModel;
import com.brabetor.core.table.tablemodel.TableModelBuilder;
import com.brabetor.core.util.StringUtils;

import java.io.Reader;

import org.apache.xerces.parsers.SAXParser;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class XmlTableModelParser {

    /**
     * Element and attribute names of the table-model XML format.
     */
    public static final String MODEL_INSTANCE = "modelInstance";
    public static final String MODEL_NAME = "modelName";
    public static final String NAME = "name";
    public static final String GROUP = "group";
    public static final String COLUMN = "column";
    public static final String I18N = "i18n";
    public static final String IS_VISIBLE = "isVisible";
    public static final String IS_EXPORTABLE = "isExportable";
    public static final String PRECISION = "precision";
    public static final String FIELD = "field";
    public static final String EXPORT = "export";
    public static final String FORMULA = "formula";
    public static final String FORMULA_TYPE = "formulaType";
    public static final String SOURCE = "source";
    public static final String TYPOGEN_TYPE = "typogenType";
    public static final String ORDER = "order";
    public static final String USER_NAME = "userName";
    public static final String IS_NUMERIC = "isNumeric";

    /**
     * When tableType is null, the table type is looked up in tableRepository by the modelInstance
     * element's modelName attribute; dynamicTableType is passed through unchanged.
     */
    public static TableModel parse(Reader reader, final ObjectType tableType, final ObjectType dynamicTableType, final ObjectTypesRepository tableRepository)
            throws MessageException {
        // holder so the anonymous root node can hand the builder back
        final TableModelBuilder.ModelBuilder[] modelBuilder = new TableModelBuilder.ModelBuilder[]{null};
        // A new parser is created on every call, so parse keeps no parser state between documents.
        SAXParser saxParser = new SAXParser();
        try {
            // no external entities or DTDs are resolved
            saxParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            saxParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            saxParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            // A feature the parser does not support is turned into an unchecked exception, so
            // parse only declares MessageException.
            throw new IllegalStateException(e);
        }
        // The anonymous root node receives the document's top-level element.
        SaxStackParser.parse(saxParser, new DefaultXmlNode() {
            @Override
            public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
                // The builder is stored as soon as the start tag is seen; its columns and groups
                // are added while the children are parsed.
                if (MODEL_INSTANCE.equals(childName)) {
                    if (tableType != null) {
                        ModelInstanceNode modelInstanceNode = new ModelInstanceNode(xmlAttrs, tableType, dynamicTableType);
                        modelBuilder[0] = modelInstanceNode.getModelBuilder();
                        return modelInstanceNode;
                    } else {
                        // A missing modelName fails here, before the repository lookup.
                        String modelName = getMandatoryParameter(xmlAttrs, MODEL_NAME);
                        ObjectType resolvedTableType = tableRepository.getObjectType(modelName);
                        ModelInstanceNode modelInstanceNode = new ModelInstanceNode(xmlAttrs, resolvedTableType, dynamicTableType);
                        modelBuilder[0] = modelInstanceNode.getModelBuilder();
                        return modelInstanceNode;
                    }
                }
                return SilentXmlNode.INSTANCE;
            }
        }, reader);
        // Still null when the document's element is not modelInstance, because the root node then
        // never creates a builder.
        if (modelBuilder[0] == null) {
            throw new MessageException(Message.error("msg.tableModel.invalidModelFormat"));
        }

        return modelBuilder[0].getTableModelInstance();
    }

    /**
     * Returns the default for a missing or empty attribute; for example precision="" gives "4".
     */
    private static String getOptionalParameter(Attributes xmlAttrs, String name, String defaultValue) {
        String value = xmlAttrs.getValue(name);
        if (StringUtils.isEmptyString(value)) {
            return defaultValue;
        }
        return value;
    }

    /**
     * Fails with a message naming the attribute when it is missing or empty.
     */
    private static String getMandatoryParameter(Attributes xmlAttrs, String name) {
        String value = xmlAttrs.getValue(name);
        if (StringUtils.isEmptyString(value)) {
            throw new MessageException(Message.error("msg.tableModel.missingMandatoryField").set("NAME", name));
        }
        return value;
    }

    /**
     * Only "true", in any letter case, gives true; "yes", "1" or null give false.
     */
    private static boolean getBoolean(String value) {
        return Boolean.valueOf(value);
    }

    /**
     * Non-numeric, null or out-of-range text gives the default; for example "12" gives 12, while
     * "abc" or "99999999999" give the default.
     */
    private static int getInteger(String value, int defaultValue) {
        try {
            return Integer.valueOf(value);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Wraps the ModelBuilder for one model. A column placed directly under the model is added
     * through the ModelBuilder itself, which is used as a ColumnBuilder; a column inside a group
     * is added through that group's builder.
     */
    private static class ModelInstanceNode extends DefaultXmlNode {

        private final TableModelBuilder.ModelBuilder modelBuilder;

        private ModelInstanceNode(Attributes xmlAttrs, ObjectType tableType, ObjectType dynamicTableType) {
            String modelName = getMandatoryParameter(xmlAttrs, MODEL_NAME);
            // The model name is read again here, and a missing name fails before any builder is
            // created.
            this.modelBuilder = TableModelBuilder.createModelInstance(modelName, tableType, dynamicTableType);
        }

        private TableModelBuilder.ModelBuilder getModelBuilder() {
            return modelBuilder;
        }

        @Override
        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
            if (childName.equals(COLUMN)) {
                return new ColumnNode(xmlAttrs, modelBuilder);
            } else if (childName.equals(GROUP)) {
                return new GroupNode(xmlAttrs);
            }
            return SilentXmlNode.INSTANCE;
        }

        /**
         * An inner class, so each group is added to the enclosing instance's modelBuilder, in the
         * order the groups appear in the document.
         */
        private class GroupNode extends DefaultXmlNode {

            private final TableModelBuilder.GroupBuilder groupBuilder;

            private GroupNode(Attributes xmlAttrs) {
                String name = getMandatoryParameter(xmlAttrs, NAME);
                this.groupBuilder = modelBuilder.addGroup(name);
            }

            @Override
            public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
                // Each attribute of an i18n element maps a language to a name; for example <i18n
                // en="Totals" fr="Totaux"/> makes two setI18N calls.
                if (childName.equals(I18N)) {
                    for (int i = 0; i < xmlAttrs.getLength(); i++) {
                        String language = xmlAttrs.getQName(i);
                        String localizedName = getOptionalParameter(xmlAttrs, language, "");
                        groupBuilder.setI18N(language, localizedName);
                    }
                    return SilentXmlNode.INSTANCE;
                } else if (childName.equals(COLUMN)) {
                    return new ColumnNode(xmlAttrs, groupBuilder);
                }
                return SilentXmlNode.INSTANCE;
            }
        }

        /**
         * Adds one column when its start tag is read and keeps that builder for later i18n
         * children.
         */
        private class ColumnNode extends DefaultXmlNode {

            private final TableModelBuilder.ColumnBuilder columnBuilder;

            /**
             * Missing attributes take the defaults below. An order that does not parse becomes
             * Integer.MAX_VALUE, and precision or export that do not parse become 4.
             */
            private ColumnNode(Attributes xmlAttrs, TableModelBuilder.ColumnBuilder columnBuilder) {
                this.columnBuilder = columnBuilder;
                String field = getMandatoryParameter(xmlAttrs, FIELD);
                String isVisible = getOptionalParameter(xmlAttrs, IS_VISIBLE, "true");
                String isExportable = getOptionalParameter(xmlAttrs, IS_EXPORTABLE, "true");
                String precision = getOptionalParameter(xmlAttrs, PRECISION, "4");
                String export = getOptionalParameter(xmlAttrs, EXPORT, "4");
                String userName = getOptionalParameter(xmlAttrs, USER_NAME, "");
                String order = getMandatoryParameter(xmlAttrs, ORDER);
                String formula = getOptionalParameter(xmlAttrs, FORMULA, "");
                String xmlFormulaType = getOptionalParameter(xmlAttrs, FORMULA_TYPE, "");
                String source = getOptionalParameter(xmlAttrs, SOURCE, "");
                String typogen = getOptionalParameter(xmlAttrs, TYPOGEN_TYPE, "");
                boolean isNumeric = XmlTableModelParser.getBoolean(getOptionalParameter(xmlAttrs, IS_NUMERIC, "true"));
                TableModel.FormulaFormatType formulaType = TableModel.FormulaFormatType.fromXml(xmlFormulaType);

                // The column is added before any child element is read, so the i18n calls below
                // refer to a column already present in the builder.
                columnBuilder.addColumn(field, XmlTableModelParser.getInteger(order, Integer.MAX_VALUE),
                        XmlTableModelParser.getBoolean(isVisible), XmlTableModelParser.getBoolean(isExportable), XmlTableModelParser.getInteger(precision, 4),
                        XmlTableModelParser.getInteger(export, 4), userName, formula, formulaType, source,
                        typogen, isNumeric);
                // A non-empty userName also becomes the "en" name; any i18n child is read after
                // this, so its setI18NColumn calls come later.
                if (!StringUtils.isEmptyString(userName)) {
                    columnBuilder.setI18NColumn("en", userName);
                }

            }

            @Override
            public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
                // Same language-to-name handling as for groups, but sent to setI18NColumn on the
                // builder this column was added through.
                if (childName.equals(I18N)) {
                    for (int i = 0; i < xmlAttrs.getLength(); i++) {
                        String language = xmlAttrs.getQName(i);
                        String localizedName = getOptionalParameter(xmlAttrs, language, "");
                        columnBuilder.setI18NColumn(language, localizedName);
                    }
                    return SilentXmlNode.INSTANCE;
                }
                return SilentXmlNode.INSTANCE;
            }
        }
    }
}
