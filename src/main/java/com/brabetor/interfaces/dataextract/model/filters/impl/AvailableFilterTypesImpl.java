/*
 * Keeps a registry of filter types per data type and turns a filter's XML form into a filled
 * managed object. getValuatedFilter parses the XML with a SAX parser driving FilterXmlNode, which
 * picks the registered filter type whose tag matches an element name and reads one attribute per
 * operand. Each attribute value is sorted into prompt, field or static mode by checking it against
 * the given prompt and field names. The matching field of the object is set and the other two are
 * cleared. getFilterFor reads the filter type back from the object's "filter" field.
 */
package com.brabetor.interfaces.dataextract.model.filters.impl;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BlobField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.interfaces.dataextract.model.DataType;
import com.brabetor.interfaces.dataextract.model.filters.AvailableFilterTypes;
import com.brabetor.interfaces.dataextract.model.filters.FilterType;
import com.brabetor.interfaces.dataextract.model.filters.Mode;
import com.brabetor.interfaces.dataextract.model.filters.OperandType;

import java.io.Serializable;
import java.io.StringReader;
import java.util.List;
import java.util.Set;

import org.apache.xerces.parsers.SAXParser;
import org.jetbrains.annotations.NotNull;
import org.saxstack.parser.DefaultXmlNode;
import org.saxstack.parser.SaxStackParser;
import org.saxstack.parser.SilentXmlNode;
import org.saxstack.parser.XmlNode;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AvailableFilterTypesImpl implements Serializable, AvailableFilterTypes {

    /**
     * Filled only through addFilters; one data type can map to several filter types.
     */
    private final MultiValuesHashMap<DataType, FilterType> filtersByType = new MultiValuesHashMap<DataType, FilterType>();

    public void addFilters(DataType dataType, FilterType filterType){
        filtersByType.add(dataType, filterType);
    }

    @Override
    public List<FilterType> getFiltersSupportedForType(DataType dataType) {
        return filtersByType.get(dataType);
    }

    @Override
    public ManagedObject getValuatedFilter(String xml, DataType dataType, Set<String> promptNames, Set<String> selectedFieldNames){
        // Null or empty XML means no filter, so the caller gets null instead of an empty object.
        if (StringUtils.isEmptyString(xml)){
            return null;
        }

        // Only the filter types registered for dataType are candidates, so XML whose element tag
        // belongs to another data type yields no object.
        List<FilterType> filterTypes = getFiltersSupportedForType(dataType);
        FilterXmlNode rootNode = new FilterXmlNode(filterTypes, promptNames, selectedFieldNames);
        SAXParser parser = new SAXParser();
        // external entities and DTDs are never resolved
        try {
            parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        } catch (SAXException e) {
            throw new IllegalStateException(e);
        }
        SaxStackParser.parse(parser, rootNode, new StringReader(xml));
        // Null when the last element FilterXmlNode handled matched none of the candidate tags.
        return rootNode.mo;
    }

    @Override
    public FilterType getFilterFor(ManagedObject valuatedFilter) {
        if (valuatedFilter == null){
            return null;
        }

        // Relies on the filter object type declaring a field named "filter".
        Field field = valuatedFilter.getObjectType().getField("filter");
        return (FilterType)valuatedFilter.get(field);
    }


    /**
     * Parse-time node that collects the result in mo; a new one is built for each
     * getValuatedFilter call.
     */
    private static class FilterXmlNode extends DefaultXmlNode {

        private final List<FilterType> filterTypes;
        private final Set<String> promptNames;
        private final Set<String> fieldNames;
        private ManagedObject mo;

        private FilterXmlNode(List<FilterType> filterTypes, Set<String> promptNames, Set<String> fieldNames) {
            this.filterTypes = filterTypes;
            this.promptNames = promptNames;
            this.fieldNames = fieldNames;
        }

        /**
         * mo is reset on every element, so only the last element handled decides the result. Each
         * candidate is cast to FilterTypeImpl, so every registered filter type must be one, or a
         * ClassCastException is thrown. The first candidate with a matching tag wins. Its object
         * gets id 0, the data type and the filter type itself before the operands are read.
         */
        public XmlNode getSubNode(String childName, Attributes xmlAttrs) {
            mo = null;
            for (FilterType filterType : filterTypes){
                FilterTypeImpl filterImpl = (FilterTypeImpl)filterType;
                if (filterImpl.isSameTag(childName)){
                    ObjectType filterObjectType = filterType.getFilterObjectType();
                    ManagedObjectBuilder builder = ManagedObjectBuilder.init(filterObjectType);
                    builder.set(filterObjectType.getField("id"), 0);
                    builder.set(filterType.getDataTypeField(), filterImpl.getDataType());
                    builder.set(filterType.getFilterTypeField(), filterImpl);
                    List<OperandType> operandTypes = filterType.getOperandTypes();
                    for (OperandType operandType : operandTypes) {
                        String operandName = operandType.getOperandName();
                        String value = xmlAttrs.getValue(operandName);
                        final Mode mode;
                        // Prompt names are checked first, so a value that is both a prompt name
                        // and a field name is treated as a prompt. Anything in neither set becomes
                        // a static value.
                        if (promptNames.contains(value)){
                            mode = addPromptValueInBuilder(filterType, builder, operandType, value);
                        } else if (fieldNames.contains(value)){
                            mode = addFieldValueInBuilder(filterType, builder, operandType, value);
                        } else {
                            mode = addEmptyValueInBuilder(filterType, builder, operandType, value);
                        }
                        BlobField<Mode> modeField = filterType.getModeField(operandType);
                        builder.set(modeField, mode);
                    }
                    this.mo = builder.getMo();
                    return SilentXmlNode.INSTANCE;
                }
            }
            return SilentXmlNode.INSTANCE;
        }

        @NotNull
        Mode addEmptyValueInBuilder(FilterType filterType, ManagedObjectBuilder builder, OperandType operandType, String value) {
            Field fieldPrompt;
            fieldPrompt = filterType.getPromptField(operandType);
            builder.set(fieldPrompt, null);
            fieldPrompt = filterType.getFieldField(operandType);
            builder.set(fieldPrompt, null);
            Field field = filterType.getOperandField(operandType);
            builder.set(field, getValue(value, operandType.getType()));
            return Mode.STATIC;
        }

        @NotNull
        Mode addFieldValueInBuilder(FilterType filterType, ManagedObjectBuilder builder, OperandType operandType, String value) {
            Field fieldPrompt;
            fieldPrompt = filterType.getFieldField(operandType);
            builder.set(fieldPrompt, value);
            Field field;
            field = filterType.getOperandField(operandType);
            builder.set(field, null);
            field = filterType.getPromptField(operandType);
            builder.set(field, null);
            return Mode.FIELD;
        }

        @NotNull
        Mode addPromptValueInBuilder(FilterType filterType, ManagedObjectBuilder builder, OperandType operandType, String value) {
            Field fieldPrompt;
            fieldPrompt = filterType.getPromptField(operandType);
            builder.set(fieldPrompt, value);
            Field field;
            field = filterType.getOperandField(operandType);
            builder.set(field, null);
            field = filterType.getFieldField(operandType);
            builder.set(field, null);
            return Mode.PROMPT;
        }
    }

    /**
     * Parses a static operand by data type. For INTEGER, a value too large for int is retried as
     * long, so "3000000000" becomes a Long. BOOLEAN is true only for exactly "true", so "TRUE"
     * gives false, unlike DataType's case-insensitive parsing. Other parse errors propagate.
     */
    private static Serializable getValue(String stringified, DataType dataType) {
        if (stringified == null){
            return null;
        }
        switch (dataType) {
            case DATE:
                return DateUtils.parse(stringified);
            case INTEGER:
                try{
                    return Integer.parseInt(stringified);
                } catch (NumberFormatException nfe){
                    return Long.parseLong(stringified);
                }
            case DOUBLE:
                return Double.parseDouble(stringified);
            case STRING:
                return stringified;
            case BOOLEAN:
                return "true".equals(stringified)? Boolean.TRUE: Boolean.FALSE;
        }
        // Every constant returns above, so this line is reached only if DataType gains a constant
        // without a case here.
        return null;
    }

}
