/*
 * Tracks, for the lines being processed, which fields fell back to default values and what those
 * defaults are. Metamodel defaults are kept as a plain set of fields. Transformation defaults are
 * grouped by object type, entity type id and instrument code, and they only count once
 * mapInstrumentIdToCode links an instrument id to one of those codes.
 * containsDefaultValueUsedField checks both sources. A separate map from formatted data field to
 * default value is filled from format parameters and read by getDefaultValue.
 */
package com.brabetor.di.followup;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.metamodel.instrument.InstrumentTypogenType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DefaultValueHandlerImpl implements DefaultValueHandler {

    /**
     * Holds only non-null defaults, so getDefaultValue returns null both for an unknown field and
     * for a field without a default.
     */
    private final Map<Field, Object> defaultValueByField = new HashMap<>();
    private final Set<Field> metaModelDefaultValueUsedFields = new HashSet<>();
    private final MultiValuesHashMap<TransformationDefaultValueKey, Field> transformationDefaultValueUsedFields = new MultiValuesHashMap<>();
    /**
     * Acts as the filter for mapInstrumentIdToCode. Ids are only recorded for codes listed here.
     */
    private final Set<String> instrumentCodesWithtransformationDefaultValueUsed = new HashSet<>();
    /**
     * If the same id is mapped twice, the later code replaces the earlier one.
     */
    private final Map<Integer, String> instrumentCodeById = new HashMap<>();

    public DefaultValueHandlerImpl() {
    }

    @Override
    public void clearMetaModelDefaultValueUsedFields() {
        metaModelDefaultValueUsedFields.clear();
    }

    @Override
    public void addMetaModelDefaultValueUsedField(Field targetedDrimField) {
        metaModelDefaultValueUsedFields.add(targetedDrimField);
    }

    @Override
    public void addTransformationDefaultValueUsedFields(Integer entityTypeId, Field field, String instrumentCode) {
        instrumentCodesWithtransformationDefaultValueUsed.add(instrumentCode);
        // The key uses the field's own object type, and the multi-value map lets several fields
        // share one key.
        transformationDefaultValueUsedFields.add(new TransformationDefaultValueKey(field.getObjectType(), entityTypeId, instrumentCode), field);
    }

    @Override
    public void mapInstrumentIdToCode(String instrumentCode, Integer instrumentId) {
        // addTransformationDefaultValueUsedFields must run for a code before this call, or the id
        // is never recorded.
        if (instrumentCodesWithtransformationDefaultValueUsed.contains(instrumentCode)) {
            instrumentCodeById.put(instrumentId, instrumentCode);
        }
    }

    @Override
    public boolean containsDefaultValueUsedField(Integer entityTypeId, Field field, Key moKey, Object valueInBase) {
        String instrumentCode = null;
        // Only instrument keys get an instrument code. For any other key the code stays null, so
        // only the metamodel set can give true.
        if (InstrumentTypogenType.INSTANCE.equals(moKey.getObjectType())) {
            instrumentCode = instrumentCodeById.get(moKey.getValue(InstrumentTypogenType.INSTR_ID));
        }
        TransformationDefaultValueKey key = new TransformationDefaultValueKey(field.getObjectType(), entityTypeId, instrumentCode);
        // For example, after addTransformationDefaultValueUsedFields(7, F, "X") and
        // mapInstrumentIdToCode("X", 42), an instrument key with id 42 returns true for F and
        // entity type 7 when valueInBase is non-null, and false when valueInBase is null. A field
        // in the metamodel set returns true in every case.
        return metaModelDefaultValueUsedFields.contains(field) || (valueInBase != null && instrumentCode != null &&
                                                                   transformationDefaultValueUsedFields.get(key) != null &&
                                                                   transformationDefaultValueUsedFields.get(key).contains(field));
    }

    @Override
    public void initDefaultValues(Dictionary.StreamField[] impactedStreamFields, ParametersProvider parametersProvider) {
        // Earlier entries are never removed. A later stream field with the same formatted field
        // replaces its default.
        for (Dictionary.StreamField impactedStreamField : impactedStreamFields) {
            ParametersProvider.FieldFormatParameters parameters = parametersProvider.getParameters(impactedStreamField);
            Object defaultValue = parameters.getDefaultValue();
            if (defaultValue != null) {
                defaultValueByField.put(impactedStreamField.getFormattedDataField(), defaultValue);
            }
        }
    }

    @Override
    public Object getDefaultValue(Field<?> formatedDataField) {
        return defaultValueByField.get(formatedDataField);
    }

    /**
     * equals and hashCode both use all three parts, so a lookup matches only on the same object
     * type, entity type id and instrument code.
     */
    static class TransformationDefaultValueKey {
        private final ObjectType entityObjectType;
        private final Integer entityTypeId;
        private final String instrumentCode;

        TransformationDefaultValueKey(ObjectType entityObjectType, Integer entityTypeId, String instrumentCode) {
            this.entityObjectType = entityObjectType;
            this.entityTypeId = entityTypeId;
            this.instrumentCode = instrumentCode;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            TransformationDefaultValueKey that = (TransformationDefaultValueKey) o;
            if (!entityObjectType.equals(that.entityObjectType)) return false;
            if (!entityTypeId.equals(that.entityTypeId)) return false;
            return instrumentCode.equals(that.instrumentCode);
        }

        @Override
        public int hashCode() {
            int result = entityObjectType.hashCode();
            result = 31 * result + entityTypeId.hashCode();
            result = 31 * result + instrumentCode.hashCode();
            return result;
        }
    }
}
