/*
 * Turns a data-extract template held in a ManagedObject set into "format" XML, and also edits or
 * builds small pieces of such XML. transformToXml is the main path. It looks up the format and
 * template objects that share one id, then writes under a single root tag, in this order: the
 * format attributes, the default formatter settings, prompts, fields, order-by entries and, if
 * requested, linked sub-queries. Each writing helper receives the parent XmlTag and ends every
 * child tag it opens before returning. Separate helpers replace code and name attributes as text,
 * build a minimal format element, and load a universe's contents when it has not been loaded yet.
 */
package com.brabetor.client.dataextract.utils;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.IsNotNullFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.Operator;
import com.brabetor.interfaces.dataextract.model.format.DEGfxCorrelationType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatSelectedFieldType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxFormatterSettingsType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxPromptType;
import com.brabetor.interfaces.dataextract.model.format.DEGfxSubQueryType;
import com.brabetor.interfaces.dataextract.model.universes.DEUniverseType;
import com.brabetor.interfaces.dataextract.operations.DEReadUniversesOpContext;
import com.brabetor.metamodel.dataextract.DETemplateType;

import java.awt.Component;
import java.io.IOException;
import java.io.StringWriter;
import java.util.Comparator;
import java.util.Date;

import org.saxstack.utils.XmlUtils;
import org.saxstack.writer.XmlTag;
import org.saxstack.writer.XmlWriter;

public class DataExtractUtils {

    /**
     * Generates an updated xml string by replacing the xml attributes "code" and "name" with the given
     * code and name values. The current values of these attributes are retrieved from the {@link ManagedObject}.
     * 
     * @param mo
     *            the <code>ManagedObject</code>
     * @param code
     *            code to replace with
     * @param name
     *            name to replace with
     * @return xml string with replaced xml attributes
     */
    public static String updateNameAndCodeInXml(ManagedObject mo, String code, String name) {
        // The old values are read from the object before it is changed, because they must match
        // the text currently in the XML for any replacement to take place.
        String replacedCode = mo.get(DETemplateType.CODE);
        String replacedName = mo.get(DETemplateType.NAME);
        String xmlString = mo.get(DETemplateType.XML);

        xmlString = replaceAttribute(xmlString, "code", replacedCode, code);
        xmlString = replaceAttribute(xmlString, "name", replacedName, name);

        return xmlString;
    }

    private static String replaceAttribute(String xmlString, String attributeName, String replacedCode, String code) {
        // Matching is done on plain text, not by parsing the XML. Both the single-quoted and
        // double-quoted forms are tried. Old and new values are entity-converted, so a value such
        // as a&b is matched and written in its escaped form. The same helper serves the name
        // attribute, even though its parameters are named after code.
        xmlString = StringUtils.replace(xmlString, attributeName + "='" + XmlUtils.convertEntities(replacedCode) + "'",
            attributeName + "='" + XmlUtils.convertEntities(code) + "'");
        xmlString = StringUtils.replace(xmlString, attributeName + "=\"" + XmlUtils.convertEntities(replacedCode) + "\"",
            attributeName + "=\"" + XmlUtils.convertEntities(code) + "\"");
        return xmlString;
    }

    public static String createEmptyXml(ReadOnlyMoSet moSet, String code, String name, Integer universeId,
        String instrumentSourceCodeXmlString) {
        // The universe is expected to exist for this id; a null result would throw as soon as its
        // unique name is read.
        ManagedObject universeMo = moSet.findMo(KeyBuilder.createSingle(DEUniverseType.INSTANCE, universeId));
        String formatXmlString = "<format  code='"
            + XmlUtils.convertEntities(code) + "' name='" + XmlUtils.convertEntities(name)
            + "' universe='"
            + XmlUtils.convertEntities(universeMo.get(DEUniverseType.UNIQUE_NAME)) + "'";

        // A non-empty body is inserted as raw text between the tags, with no entity conversion.
        // Without a body the element closes itself. Example: code C, name N, universe U and no
        // body give <format  code='C' name='N' universe='U'/>.
        if (StringUtils.isNotEmpty(instrumentSourceCodeXmlString)) {
            formatXmlString += ">" + instrumentSourceCodeXmlString + "</format>";
        }
        else {
            formatXmlString += "/>";
        }

        return formatXmlString;

    }

    public static String transformToXml(ReadOnlyMoSet moSet, Integer selectedTemplateId, boolean withLinkedTemplate) {
        // The same id is used as the key of both the format object and the template object. The
        // result is null when no format exists, "" when writing fails, and the XML text otherwise,
        // so callers can tell the two failure cases apart.
        ManagedObject formatMo = moSet.findMo(KeyBuilder.createSingle(DEGfxFormatType.INSTANCE, selectedTemplateId));
        ManagedObject templateMo = moSet.findMo(KeyBuilder.createSingle(DETemplateType.INSTANCE, selectedTemplateId));
        if (formatMo == null) {
            // no error if the format does not exist
            return null;
        }
        MoList selectedFields = moSet
            .find(DEGfxFormatSelectedFieldType.INSTANCE, DEGfxFormatSelectedFieldType.FORMAT_ID, selectedTemplateId);
        // This sort fixes the order of the field tags. dumpOrderBy filters this same sorted list
        // and sorts the result again by order-by index.
        selectedFields.sort(new MoFieldComparator(DEGfxFormatSelectedFieldType.ORDER));
        try {
            StringWriter sw = new StringWriter();
            XmlTag formatXmlTag = XmlWriter.startTag(sw, "format");

            // Attributes are written on the root before any child section is created. The child
            // sections then follow in a fixed order.
            writeFormatAttributes(formatMo, templateMo, formatXmlTag);

            Integer defaultSettingId = formatMo.get(DEGfxFormatType.DEFAULT_SETTING_ID);
            ManagedObject defaultSettingMo = moSet.findMo(KeyBuilder.createSingle(DEGfxFormatterSettingsType.INSTANCE,
                defaultSettingId));
            // Default settings are optional; without them the root gets no formatter child.
            if (defaultSettingMo != null) {
                dumpFormatterSettings(formatXmlTag, defaultSettingMo);
            }

            MoList promptMos = moSet.find(DEGfxPromptType.INSTANCE, DEGfxPromptType.FORMAT_ID, selectedTemplateId);
            // dumpPrompts sorts this list again by ORDER before writing it.
            promptMos.sort(new MoFieldComparator(DEGfxPromptType.NAME));
            dumpPrompts(promptMos, formatXmlTag);

            dumpFields(selectedFields, formatXmlTag, moSet);
            dumpOrderBy(selectedFields, formatXmlTag);

            // Sub-queries are looked up and written only when linked templates are requested;
            // otherwise no subQueries tag appears.
            if (withLinkedTemplate) {
                MoList subQueryMos = moSet.find(DEGfxSubQueryType.INSTANCE, DEGfxSubQueryType.FORMAT_ID, selectedTemplateId);
                dumpSubQueries(subQueryMos, formatXmlTag, moSet);
            }

            formatXmlTag.end();
            return sw.toString();
        }
        catch (Exception e) {
            // Any failure while building, including in a helper, yields an empty string rather
            // than an exception.
            return "";
        }

    }

    private static void writeFormatAttributes(ManagedObject formatMo, ManagedObject templateMo, XmlTag formatXmlTag)
        throws IOException {
        // Code, name, description and lock data come from the template object; universe and
        // timeout come from the format object.
        formatXmlTag.addAttribute("code", templateMo.get(DETemplateType.CODE));
        formatXmlTag.addAttribute("name", templateMo.get(DETemplateType.NAME));
        formatXmlTag.addAttribute("universe",
        formatMo.get(DEGfxFormatType.UNIVERSE_UNIQUE_NAME));
        formatXmlTag.addAttribute("description", templateMo.get(DETemplateType.DESCRIPTION));
        formatXmlTag.addAttribute("timeout", formatMo.get(DEGfxFormatType.TIMEOUT));
        formatXmlTag.addAttribute("isLocked", templateMo.get(DETemplateType.IS_LOCKED));
        formatXmlTag.addAttribute("lockNote", templateMo.get(DETemplateType.LOCK_NOTE));
    }

    private static void dumpSubQueries(MoList subQueryMos, XmlTag formatXmlTag, ReadOnlyMoSet moSet) throws IOException {
        // Sub-queries are written in ascending ORDER.
        subQueryMos.sort(Comparator.comparingInt(o -> o.get(DEGfxSubQueryType.ORDER)));
        XmlTag subQueriesXmlTag = formatXmlTag.createChildTag("subQueries");

        for (ManagedObject subQueryMo : subQueryMos) {

            // The sub-query format code is used to find the linked template by code.
            String formatIdOfRow = subQueryMo.get(DEGfxSubQueryType.SUB_QUERY_FORMAT_CODE);
            ManagedObject orderTemplateMo = moSet.findByCode(DETemplateType.INSTANCE, formatIdOfRow);
            if (orderTemplateMo != null) {
                MoList allVisibleFields = moSet.getAll(DEGfxFormatSelectedFieldType.INSTANCE, new AndFilter(new MoFilter[] {
                    new MoFieldFilter(DEGfxFormatSelectedFieldType.FORMAT_ID, orderTemplateMo.get(DETemplateType.ID)),
                    new MoFieldFilter(DEGfxFormatSelectedFieldType.IS_HIDDEN, false) }));
                // A sub-query whose linked template has more than one visible (not hidden) field
                // is skipped entirely. One with no linked template, or with zero or one visible
                // field, is written. Example: a linked template with field X visible and field Y
                // hidden has one visible field, so the sub-query is written.
                if (allVisibleFields.size() > 1) {
                    continue;
                }
            }

            XmlTag subQueryXmlTag = subQueriesXmlTag.createChildTag("subQuery");

            subQueryXmlTag.addAttribute("mainQueryFieldUniqueName",
                subQueryMo.get(DEGfxSubQueryType.MAIN_QUERY_FIELD_UNIQUE_NAME));
            subQueryXmlTag.addAttribute("linkedQueryFieldUniqueName",
                subQueryMo.get(DEGfxSubQueryType.LINKED_QUERY_FIELD_UNIQUE_NAME));
            subQueryXmlTag.addAttribute("mainQueryFieldType",
                subQueryMo.get(DEGfxSubQueryType.MAIN_QUERY_FIELD_DATA_TYPE).getKey());
            subQueryXmlTag.addAttribute("subQueryFormatCode",
                subQueryMo.get(DEGfxSubQueryType.SUB_QUERY_FORMAT_CODE));
            subQueryXmlTag.addAttribute("operator",
                Operator.getFromId(subQueryMo.get(DEGfxSubQueryType.OPERATOR)).getTag());
            subQueryXmlTag.addAttribute("order", subQueryMo.get(DEGfxSubQueryType.ORDER));
            subQueryXmlTag.addAttribute("name", subQueryMo.get(DEGfxSubQueryType.NAME));

            MoList correlationMos = moSet.find(DEGfxCorrelationType.INSTANCE, DEGfxCorrelationType.SUB_QUERY_ID,
                subQueryMo.get(DEGfxSubQueryType.ID));

            // Correlations are sorted by main field unique name, so their output order does not
            // depend on the order in which the store returns them.
            correlationMos.sort((Comparator<ManagedObject>) (o1, o2) -> {
                return StringUtils.compare(o1.get(DEGfxCorrelationType.MAIN_FIELD_UNIQUE_NAME),
                    o2.get(DEGfxCorrelationType.MAIN_FIELD_UNIQUE_NAME));
            });

            XmlTag correlationsXmlTag = subQueryXmlTag.createChildTag("correlations");

            for (ManagedObject correlationMo : correlationMos) {
                XmlTag correlationXmlTag = correlationsXmlTag.createChildTag("correlation");

                correlationXmlTag.addAttribute("mainFieldUniqueName",
                    correlationMo.get(DEGfxCorrelationType.MAIN_FIELD_UNIQUE_NAME));
                correlationXmlTag.addAttribute("subFieldUniqueName",
                    correlationMo.get(DEGfxCorrelationType.SUB_FIELD_UNIQUE_NAME));
                correlationXmlTag.addAttribute("operator",
                    Operator.getFromId(correlationMo.get(DEGfxCorrelationType.OPERATOR)).getTag());
                // Tags are ended from the inside out: each correlation, then the correlations
                // container, then the sub-query.
                correlationXmlTag.end();
            }
            correlationsXmlTag.end();
            subQueryXmlTag.end();
        }

        subQueriesXmlTag.end();
    }

    /**
     * Built as a raw string and added as a subtree; setting values are entity-converted before
     * they are appended.
     */
    private static void dumpFormatterSettings(XmlTag xmlTag, ManagedObject settingMo) throws Exception {
        StringBuilder builder = new StringBuilder();
        // Example: if only the date pattern dd/MM/yyyy is set, the result is <formatter
        // dateFormat='dd/MM/yyyy'/>.
        builder.append("<");
        builder.append("formatter");
        addFormatterSetting(builder, settingMo, " dateFormat='",
            DEGfxFormatterSettingsType.DATE_PATTERN);
        addFormatterSetting(builder, settingMo, " dateTimeFormat='",
            DEGfxFormatterSettingsType.DATE_TIME_PATTERN);
        addFormatterSetting(builder, settingMo, " nullPattern='",
            DEGfxFormatterSettingsType.NULL_PATTERN);
        addFormatterSetting(builder, settingMo, " booleanPattern='",
            DEGfxFormatterSettingsType.BOOLEAN_PATTERN);
        addFormatterSetting(builder, settingMo, " usePercent='",
            DEGfxFormatterSettingsType.USE_PERCENT);
        addFormatterSetting(builder, settingMo, " decimalPattern='",
            DEGfxFormatterSettingsType.DECIMAL_PATTERN);
        addFormatterSetting(builder, settingMo, " percentPattern='",
            DEGfxFormatterSettingsType.PERCENT_PATTERN);
        addFormatterSetting(builder, settingMo, " groupingSeparator='",
            DEGfxFormatterSettingsType.GROUPING_SEP);
        addFormatterSetting(builder, settingMo, " decimalSeparator='",
            DEGfxFormatterSettingsType.DECIMAL_SEP);
        builder.append("/>");
        // When every setting is null the builder holds exactly "<formatter/>" and nothing is
        // added, so a settings object with no values leaves no trace in the output.
        if (!StringUtils.equals(builder.toString(), "<formatter/>")) {
            xmlTag.addXmlSubtree(builder.toString());
        }
    }

    public static void dumpPrompts(MoList promptMos, XmlTag xmlTag) throws Exception {
        // The prompts container is always written, even when there are no prompts.
        XmlTag prompts = xmlTag.createChildTag("prompts");
        // The list returned by sort is the one iterated, so prompts appear in ORDER sequence.
        MoList sortedPromptsByOrder = promptMos
            .sort(MoSorter.MoSorterWithField.initWithField(DEGfxPromptType.ORDER));
        for (ManagedObject promptMo : sortedPromptsByOrder) {
            DataType type = promptMo.get(DEGfxPromptType.TYPE_ID);
            Object defaultValue = promptMo.get(DEGfxPromptType.DEFAULT_VALUE);

            XmlTag prompt = prompts.createChildTag("prompt");
            prompt.addAttribute("name", promptMo.get(DEGfxPromptType.NAME));
            prompt.addAttribute("type", type.toString());
            prompt.addAttribute("promptTypeId",
                promptMo.get(DEGfxPromptType.PROMPT_TYPE_ID));

            Integer listOfValueId = promptMo.get(DEGfxPromptType.LIST_OF_VALUE_ID);
            Boolean isMultiValues = promptMo.get(DEGfxPromptType.IS_MULTI_VALUES);
            // The list-of-values attributes, including isMultiValues, are written only when a list
            // id is present. isMultiValues is still read below to decide how a string default is
            // written.
            if (listOfValueId != null) {
                prompt.addAttribute("listOfValueId", listOfValueId);
                prompt.addAttribute("listOfValueCode",
                        promptMo.get(DEGfxPromptType.LIST_OF_VALUE_CODE));
                prompt.addAttribute("isMultiValues", isMultiValues);
            }

            // Prompts without a default value get no defaultValue attribute. Otherwise the visitor
            // chooses the form by data type: integer, double and boolean values are written as
            // they are, and dates are formatted with DateUtils.
            if (defaultValue != null) {
                DataType.visit(type, new DataType.Visitor() {

                    @Override
                    public void visitInteger() {
                        dumpAttribute(defaultValue);
                    }

                    @Override
                    public void visitDouble() {
                        dumpAttribute(defaultValue);
                    }

                    @Override
                    public void visitBoolean() {
                        dumpAttribute(defaultValue);
                    }

                    @Override
                    public void visitDate() {
                        // This cast relies on the default value of a date prompt being stored as a
                        // Date.
                        Date date = (Date) defaultValue;
                        dumpAttribute(DateUtils.format(date));
                    }

                    @Override
                    public void visitString() {
                        // A multi-value string default is expected to be a String array and is
                        // written as numbered attributes starting at 1, with no plain defaultValue
                        // attribute. Example: ["a","b"] gives defaultValue1='a' defaultValue2='b'.
                        if (Boolean.TRUE.equals(isMultiValues)) {
                            String[] strMultiValues = (String[]) defaultValue;
                            int i = 1;
                            for (String value : strMultiValues) {
                                try {
                                    prompt.addAttribute("defaultValue" + (i++), value);
                                } catch (Exception firedException) {
                                     //shouldn't happen
                                }
                            }

                        }
                        else {
                            dumpAttribute(defaultValue);
                        }
                    }

                    // Failures while adding the attribute are caught and dropped, so the prompt
                    // tag is still ended afterwards.
                    void dumpAttribute(Object defaultValue) {
                        try {
                            prompt.addAttribute("defaultValue", defaultValue);
                        }
                        catch (Exception firedException) {
                            //this shouldn't happen
                        }
                    }
                });
            }
            prompt.end();
        }
        prompts.end();
    }

    /**
     * User formulas become "computed" tags and all other selected fields become "field" tags, both
     * in the order of the list passed in. Null column and variable names are written as "".
     */
    private static void dumpFields(MoList selectedFields, XmlTag xmlTag, ReadOnlyMoSet moSet) throws Exception {
        XmlTag fields = xmlTag.createChildTag("fields");

        for (ManagedObject fieldMo : selectedFields) {

            Boolean isFormula = fieldMo.get(DEGfxFormatSelectedFieldType.IS_USER_FORMULA);
            // A null formula flag counts as not a formula.
            if (Boolean.TRUE.equals(isFormula)) {
                XmlTag computed = fields.createChildTag("computed");
                computed.addAttribute("uniqueName",
                    fieldMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME));
                computed.addAttribute("isExported",
                    Boolean.FALSE.equals(fieldMo.get(DEGfxFormatSelectedFieldType.IS_HIDDEN)));
                computed.addAttribute("header",
                    getEmptyOrValue(fieldMo.get(DEGfxFormatSelectedFieldType.COLUMN_NAME)));
                computed.addAttribute("formula",
                        fieldMo.get(DEGfxFormatSelectedFieldType.USER_FORMULA));
                computed.addAttribute("type",
                    fieldMo.get(DEGfxFormatSelectedFieldType.TYPE_ID).getKey());

                // The aggregation attributes are added only for formulas that
                // DEGfxFormatSelectedFieldType classifies as aggregated.
                if (DEGfxFormatSelectedFieldType.isAggregatedFormula(fieldMo)) {
                    computed.addAttribute("aggregatedFieldVariableName",
                        fieldMo.get(DEGfxFormatSelectedFieldType.AGGREGATED_FIELD_VARIABLE_NAME));
                    computed.addAttribute("groupByFunction",
                    fieldMo.get(DEGfxFormatSelectedFieldType.GROUP_BY_FUNCTION));
                    computed.addAttribute("isDistinct",
                        fieldMo.get(DEGfxFormatSelectedFieldType.IS_DISTINCT));
                }

                // Filter and setting children are added after every attribute of the tag has been
                // written.
                addFilterAndSetting(computed, moSet, fieldMo);

                computed.end();
            }
            else {
                XmlTag field = fields.createChildTag("field");
                field.addAttribute("uniqueName",
                    fieldMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME));
                field.addAttribute("isExported",
                    Boolean.FALSE.equals(fieldMo.get(DEGfxFormatSelectedFieldType.IS_HIDDEN)));
                field.addAttribute("isGroupBy",
                    fieldMo.get(DEGfxFormatSelectedFieldType.IS_GROUP_BY));
                field.addAttribute("header",
                        getEmptyOrValue(fieldMo.get(DEGfxFormatSelectedFieldType.COLUMN_NAME)));
                field.addAttribute("variable",
                    getEmptyOrValue(fieldMo.get(DEGfxFormatSelectedFieldType.VARIABLE_NAME)));

                addFilterAndSetting(field, moSet, fieldMo);
                field.end();
            }
        }

        fields.end();

    }

    private static void addFilterAndSetting(XmlTag xmlTag, ReadOnlyMoSet moSet, ManagedObject fieldMo) throws Exception {
        // The filter is stored as XML text and inserted as a subtree under a filter child. A null
        // or empty filter adds no filter tag.
        String filters = fieldMo.get(DEGfxFormatSelectedFieldType.FILTER);
        // add field filter
        if (StringUtils.isNotEmpty(filters)) {
            XmlTag filterTag = xmlTag.createChildTag("filter");
            filterTag.addXmlSubtree(filters);
            filterTag.end();
        }

        Integer settingId = fieldMo.get(DEGfxFormatSelectedFieldType.SETTING_ID);
        // Per-field settings go through dumpFormatterSettings, so a settings object with no values
        // adds nothing here either.
        ManagedObject settingMo = moSet.findMo(KeyBuilder.createSingle(DEGfxFormatterSettingsType.INSTANCE, settingId));
        if (settingMo != null) {
            dumpFormatterSettings(xmlTag, settingMo);
        }
    }

    private static String getEmptyOrValue(String stringToCheck) {
      return stringToCheck == null ? "" : stringToCheck;
    }

    /**
     * suffix holds the text that comes before the value, such as " dateFormat='". Null values are
     * skipped. Other values are turned into text with String.valueOf, entity-converted and closed
     * with a quote. Example: USE_PERCENT true appends " usePercent='true'".
     */
    private static void addFormatterSetting(StringBuilder builder, ManagedObject settingMo, String suffix, Field field) {
        Object value = settingMo.get(field);
        if (value == null) {
            return;
        }
        builder.append(suffix).append(XmlUtils.convertEntities(String.valueOf(value))).append("'");
    }

    private static void dumpOrderBy(MoList fieldMos, XmlTag xmlTag) throws Exception {
        XmlTag childTag = xmlTag.createChildTag("orderBy");

        // Only fields whose order-by index is neither null nor -1 are kept, and they are written
        // in ascending index order. An empty orderBy tag is still written when no field qualifies.
        MoList orderByFieldMos = fieldMos.filter(new AndFilter(new MoFilter[] {
            new IsNotNullFilter(DEGfxFormatSelectedFieldType.ORDER_BY_INDEX),
            new NotFilter(new MoFieldFilter(DEGfxFormatSelectedFieldType.ORDER_BY_INDEX, -1)) }));

        orderByFieldMos.sort(new MoFieldComparator(DEGfxFormatSelectedFieldType.ORDER_BY_INDEX));

        for (ManagedObject orderByFieldMo : orderByFieldMos) {
            XmlTag field = childTag.createChildTag("field");

            field.addAttribute("uniqueName",
                orderByFieldMo.get(DEGfxFormatSelectedFieldType.FIELD_UNIQUE_NAME));
            // asc is true only when ORDER_BY_ASC is exactly true; null writes false.
            field.addAttribute("asc",
                Boolean.TRUE.equals(orderByFieldMo.get(DEGfxFormatSelectedFieldType.ORDER_BY_ASC)));
            field.end();
        }
        childTag.end();
    }

    public static void loadUniverseIfNecessary(MoAccess moAccess, MoSet moSet, Component parentComponent,
        ManagedObject universeMo) {
        // Nothing happens when the universe is already marked as loaded. Otherwise the read
        // operation runs, with errors sent to a dialog that uses the parent component.
        if (!universeMo.get(DEUniverseType.LOADED)) {
            DEReadUniversesOpContext universesContext = DEReadUniversesOpContext.loadUniverse(
                universeMo.get(DEUniverseType.UNIQUE_NAME), universeMo.get(DEUniverseType.ID),
                new MoOperationErrorCallbackDialog(parentComponent));
            moAccess.runOperation(universesContext);
            // Each result is inserted into the set and rebased right away. The universe is marked
            // loaded only after all results are in, so a later call with the same universe does
            // nothing.
            universesContext.getResults().forEach(mo -> {
                moSet.insertMo(mo);
                moSet.rebase(mo.getKey());
            });
            moSet.update(universeMo.getKey(), DEUniverseType.LOADED, true);
            moSet.rebase(universeMo.getKey());
        }

    }

}
