/*
 * Writes a format's source definition as XML text from its managed objects. buildXml opens the
 * source element, lets writeSourceType write the element for csv, sql, xls, xml or rimes, then
 * writes the format element with its columns, parameters, rules and additional processes. Child
 * objects are attached to their parent by matching field values, not by references, so each parent
 * scans the whole list. Attributes come from fixed field arrays whose order is the attribute
 * order. Every tag gets its attributes before any child is created, and children are ended before
 * their parent.
 */
package com.brabetor.di.formats.xml;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoXmlWriter;
import com.brabetor.di.metamodel.format.FeedAssocType;
import com.brabetor.di.metamodel.format.SourceAdditionnalProcessType;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.metamodel.format.SourceMappingType;
import com.brabetor.di.metamodel.format.SourceParametersType;
import com.brabetor.di.metamodel.format.SourceRuleParameterType;
import com.brabetor.di.metamodel.format.SourceRulesType;
import com.brabetor.di.metamodel.format.SourceTranscoParamType;
import com.brabetor.di.metamodel.format.SourceTranspositionValueType;
import com.brabetor.di.metamodel.format.TSourceTypeType;
import com.brabetor.di.metamodel.format.XmlPathType;
import com.brabetor.metamodel.di.DIExecutionMode;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Objects;

import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

/**
 * Writes the source XML of a format from its managed objects: the counterpart of
 * FormatAndSourceParser and XmlToMosParser. Each element carries the fields of its MO as
 * attributes named after the fields; null values are left out.
 */
public final class XmlSourceBuilder {

    /**
     * Shared by the csv and xls source types.
     */
    private static final Field[] FILE_FIELDS = {SourceFormatType.HEADER_COUNT, SourceFormatType.FOOTER_COUNT,
            SourceFormatType.ENCODING, SourceFormatType.SEPARATOR, SourceFormatType.STRING_SEPARATOR,
            SourceFormatType.DIRECTORY, SourceFormatType.NAMING_CONVENTION, SourceFormatType.COLUMNS_SIZES,
            SourceFormatType.IS_HEADER_BASED, SourceFormatType.HEADER_REFERENCES_LINE};
    private static final Field[] SQL_FIELDS = {SourceFormatType.EXTERNAL_DATASOURCE, SourceFormatType.SQL_URL,
            SourceFormatType.USER_NAME, SourceFormatType.PASSWORD, SourceFormatType.SQL_QUERY, SourceFormatType.SQL_SUB_QUERY};
    /**
     * Reuses the directory and naming convention of the file types, and adds the line tag.
     */
    private static final Field[] XML_FIELDS = {SourceFormatType.DIRECTORY, SourceFormatType.NAMING_CONVENTION,
            SourceFormatType.XML_LINE_TAG};
    /**
     * STREAM also sits in FORMAT_FIELDS, so a rimes source writes the stream on both the rimes and
     * the format elements.
     */
    private static final Field[] RIMES_FIELDS = {SourceFormatType.STREAM, SourceFormatType.FEED_FAMILY,
            SourceFormatType.AUTO_VALIDATE_FEED, SourceFormatType.RIMES_ALL_ENUM_TYPE};
    /**
     * The format name is written apart, since it may be replaced by a new name.
     */
    private static final Field[] FORMAT_FIELDS = {SourceFormatType.STREAM, SourceFormatType.EXPERT_FILTER,
            SourceFormatType.ALLOW_EMPTY_SOURCE, SourceFormatType.FIRST_OPTIONAL_COLUMN_POSITION,
            SourceFormatType.DATE_PATTERN, SourceFormatType.TIME_PATTERN, SourceFormatType.NUMERICAl_PATTERN,
            SourceFormatType.DECIMAL_SEPARATOR, SourceFormatType.GROUPING_SEPARATOR, SourceFormatType.TRUE_VALUE,
            SourceFormatType.FALSE_VALUE, SourceFormatType.NULL_VALUE, SourceFormatType.ALLOW_TRUE_DOUBLE,
            SourceFormatType.COMMIT_FREQUENCY, SourceFormatType.IS_BEST_EFFORT, SourceFormatType.IS_DEBUG_MODE,
            SourceFormatType.IMPACT_ANALYSIS_MODE, SourceFormatType.IS_READ_ONLY, SourceFormatType.LISTENER};
    private static final Field[] COLUMN_FIELDS = {SourceMappingType.FIELD, SourceMappingType.POSITION,
            SourceMappingType.FILTER, SourceMappingType.EXTRACTION_FORMULA, SourceMappingType.TRANSPOSITION,
            SourceMappingType.HEADER_BASED_NAME};
    private static final Field[] TRANSPOSITION_VALUE_FIELDS = {SourceTranspositionValueType.FIELD,
            SourceTranspositionValueType.VALUE};
    private static final Field[] PARAMETERS_FIELDS = {SourceParametersType.FIELD, SourceParametersType.DEFAULT_VALUE,
            SourceParametersType.FORMULA, SourceParametersType.TRANSCO, SourceParametersType.CODE_FORMULA,
            SourceParametersType.OVER_WRITE, SourceParametersType.IS_HIDDEN};
    private static final Field[] TRANSCO_PARAM_FIELDS = {SourceTranscoParamType.ORDER, SourceTranscoParamType.INPUT_FIELD};
    private static final Field[] RULE_FIELDS = {SourceRulesType.RULE_NAME, SourceRulesType.TABLE_NAME,
            SourceRulesType.IS_ACTIVATED};
    private static final Field[] RULE_PARAMETER_FIELDS = {SourceRuleParameterType.PARAM_NAME,
            SourceRuleParameterType.PARAM_VALUE, SourceRuleParameterType.PARAM_TARGETED_FIELD};
    private static final Field[] PROCESS_FIELDS = {SourceAdditionnalProcessType.PROCESS_NAME,
            SourceAdditionnalProcessType.PROCESS_ID, SourceAdditionnalProcessType.PROCESS_CODE,
            SourceAdditionnalProcessType.BUILTIN, SourceAdditionnalProcessType.STOP_ON_ERROR};

    private XmlSourceBuilder() {
    }

    /**
     * @param mos           the format MO with its mappings, parameters, transco params, rules, rule
     *                      parameters, processes, transposition values, xPaths and feeds
     * @param newFormatName the name written for the format; the format's own name when null
     */
    public static String buildXml(final MoList mos, final String newFormatName) {
        // Takes the first format MO only. The list is expected to hold at least one, and any
        // further format MOs are ignored.
        final ManagedObject formatMo = mos.filter(SourceFormatType.INSTANCE).get(0);
        final String formatName = newFormatName != null ? newFormatName : (String) formatMo.get((Field) SourceFormatType.FORMAT_NAME);
        try {
            final StringWriter writer = new StringWriter();
            // The source element stays open until the end, and each child is created from it or
            // from the format tag.
            final XmlTag sourceTag = XmlWriter.startTag(writer, XmlSourceTags.SOURCE);
            final DIExecutionMode executionMode = formatMo.get(SourceFormatType.EXECUTION_MODE);
            // The execution mode is written by its enum constant name; a null mode writes no
            // attribute.
            addAttribute(sourceTag, SourceFormatType.EXECUTION_MODE.getName(), executionMode == null ? null : executionMode.name());
            addAttributes(sourceTag, formatMo, SourceFormatType.DESCRIPTION);

            // The source-type element is written before the format element, so it comes first
            // among the source's children.
            writeSourceType(sourceTag, formatMo, mos);

            final XmlTag formatTag = sourceTag.createChildTag(XmlSourceTags.FORMAT);
            addAttribute(formatTag, SourceFormatType.FORMAT_NAME.getName(), formatName);
            // The format name goes first, so a replaced name takes the place of the stored one.
            addAttributes(formatTag, formatMo, FORMAT_FIELDS);

            for (ManagedObject columnMo : mos.filter(SourceMappingType.INSTANCE)) {
                final XmlTag columnTag = formatTag.createChildTag(XmlSourceTags.COLUMN);
                addAttributes(columnTag, columnMo, COLUMN_FIELDS);
                // Transposition values are tied to their column by position.
                for (ManagedObject valueMo : mos.filter(SourceTranspositionValueType.INSTANCE)) {
                    // Objects.equals matches two null positions too. A column at position 3 gets
                    // every transposition value at position 3. A value with a position that no
                    // column has is not written, and a value is repeated under each column sharing
                    // its position.
                    if (Objects.equals(valueMo.get((Field) SourceTranspositionValueType.POSITION), columnMo.get((Field) SourceMappingType.POSITION))) {
                        addAttributes(columnTag.createChildTag(XmlSourceTags.TRANSPOSITION_VALUE), valueMo, TRANSPOSITION_VALUE_FIELDS).end();
                    }
                }
                columnTag.end();
            }

            for (ManagedObject parametersMo : mos.filter(SourceParametersType.INSTANCE)) {
                final XmlTag parametersTag = formatTag.createChildTag(XmlSourceTags.PARAMETERS);
                addAttributes(parametersTag, parametersMo, PARAMETERS_FIELDS);
                // Transco params belong to the parameters of their target field.
                for (ManagedObject transcoParamMo : mos.filter(SourceTranscoParamType.INSTANCE)) {
                    // A transco param whose target field equals "price" goes under the parameters
                    // of field "price". Both null also match.
                    if (sameValue(transcoParamMo, SourceTranscoParamType.TARGET_FIELD, parametersMo, SourceParametersType.FIELD)) {
                        addAttributes(parametersTag.createChildTag(XmlSourceTags.TRANSCO_PARAM), transcoParamMo, TRANSCO_PARAM_FIELDS).end();
                    }
                }
                parametersTag.end();
            }

            for (ManagedObject ruleMo : mos.filter(SourceRulesType.INSTANCE)) {
                final XmlTag ruleTag = formatTag.createChildTag(XmlSourceTags.RULE);
                addAttributes(ruleTag, ruleMo, RULE_FIELDS);
                for (ManagedObject ruleParameterMo : mos.filter(SourceRuleParameterType.INSTANCE)) {
                    // Both keys must match: a param of rule "R1" in table "T2" does not go under
                    // rule "R1" of table "T".
                    if (sameValue(ruleParameterMo, SourceRuleParameterType.RULE_NAME, ruleMo, SourceRulesType.RULE_NAME)
                            && sameValue(ruleParameterMo, SourceRuleParameterType.TABLE_NAME, ruleMo, SourceRulesType.TABLE_NAME)) {
                        addAttributes(ruleTag.createChildTag(XmlSourceTags.RULE_PARAM), ruleParameterMo, RULE_PARAMETER_FIELDS).end();
                    }
                }
                ruleTag.end();
            }

            // Additional processes have no children, so each element is ended right after its
            // attributes.
            for (ManagedObject processMo : mos.filter(SourceAdditionnalProcessType.INSTANCE)) {
                addAttributes(formatTag.createChildTag(XmlSourceTags.ADDITIONNAL_PROCESS), processMo, PROCESS_FIELDS).end();
            }

            // Closing order matters: format before source, and the text is read only after the
            // source element is ended.
            formatTag.end();
            sourceTag.end();
            return writer.toString();
        } catch (IOException e) {
            // The writer is a StringWriter, so an IOException comes only from the tag API and is
            // rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Writes the element of the source type (csv, sql, xml or rimes) with its settings; the xml
     * element holds the xPaths and the rimes element the feeds.
     */
    private static void writeSourceType(final XmlTag sourceTag, final ManagedObject formatMo, final MoList mos) throws IOException {
        // Slot 0 holds the tag name and slot 1 the field array. An array is used because the
        // anonymous visitor cannot assign local variables of this method.
        final Object[] tagAndFields = new Object[2];
        // The integer SOURCE_TYPE of the format chooses which visit method fills the slots.
        TSourceTypeType.visit(new TSourceTypeType.TypeVisitor() {
            @Override
            public void visitCsv() {
                tagAndFields[0] = XmlSourceTags.CSV;
                tagAndFields[1] = FILE_FIELDS;
            }

            @Override
            public void visitSql() {
                tagAndFields[0] = XmlSourceTags.SQL;
                tagAndFields[1] = SQL_FIELDS;
            }

            @Override
            public void visitXls() {
                // Unlike the other types, the xls tag name is read from the MO_XLS type object
                // rather than from XmlSourceTags. It must be a String for the cast below.
                tagAndFields[0] = TSourceTypeType.MO_XLS.get((Field) TSourceTypeType.EXT_NAME);
                tagAndFields[1] = FILE_FIELDS;
            }

            @Override
            public void visitXml() {
                tagAndFields[0] = XmlSourceTags.XML;
                tagAndFields[1] = XML_FIELDS;
            }

            @Override
            public void visitRimes() {
                tagAndFields[0] = XmlSourceTags.RIMES;
                tagAndFields[1] = RIMES_FIELDS;
            }
        }, (Integer) formatMo.get((Field) SourceFormatType.SOURCE_TYPE));

        final String tagName = (String) tagAndFields[0];
        final XmlTag typeTag = sourceTag.createChildTag(tagName);
        addAttributes(typeTag, formatMo, (Field[]) tagAndFields[1]);
        // Only xml sources get xPath children and only rimes sources get feed children; csv, sql
        // and xls elements have attributes only.
        if (XmlSourceTags.XML.equals(tagName)) {
            for (ManagedObject xPathMo : mos.filter(XmlPathType.INSTANCE)) {
                addAttributes(typeTag.createChildTag(XmlSourceTags.XML_PATH), xPathMo, XmlPathType.POSITION, XmlPathType.XPATH).end();
            }
        } else if (XmlSourceTags.RIMES.equals(tagName)) {
            for (ManagedObject feedMo : mos.filter(FeedAssocType.INSTANCE)) {
                addAttributes(typeTag.createChildTag(XmlSourceTags.FEED), feedMo, FeedAssocType.FEED_NAME).end();
            }
        }
        typeTag.end();
    }

    /**
     * True when both fields hold equal values, including when both are null.
     */
    private static boolean sameValue(final ManagedObject mo1, final StringField field1, final ManagedObject mo2, final StringField field2) {
        return Objects.equals(mo1.get(field1), mo2.get(field2));
    }

    /**
     * Returns the tag so a caller can chain end() after a child's attributes. Non-null values are
     * turned into text by MoXmlWriter.stringifyFieldValue for their field.
     */
    private static XmlTag addAttributes(final XmlTag tag, final ManagedObject mo, final Field... fields) throws IOException {
        for (Field field : fields) {
            final Object value = mo.get(field);
            addAttribute(tag, field.getName(), value == null ? null : MoXmlWriter.stringifyFieldValue(value, field));
        }
        return tag;
    }

    private static void addAttribute(final XmlTag tag, final String name, final String value) throws IOException {
        // Only null is skipped, so an attribute is absent exactly when its value is null.
        if (value != null) {
            tag.addAttribute(name, value);
        }
    }
}
