package com.brabetor.di.followup;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.Key;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.formats.ParametersProvider;

/**
 * Object in charge of computing and storing default values for a line being formated and transformed.
 */
public interface DefaultValueHandler {

    /**
     * Handler that stores nothing; every lookup reports no default value.
     */
    DefaultValueHandler NULL = new DefaultValueHandler() {};

    /**
     * Stores the list of MetaModel fields which uses default value by default.
     */
    default void addMetaModelDefaultValueUsedField(Field targetedDrimField) {
        // nothing to do here
    }

    /**
     * Clear stored metamodel fields using default value.
     */
    default void clearMetaModelDefaultValueUsedFields() {
        // nothing to do here
    }

    /**
     * Stores the list of transcodified fields using default value.
     */
    default void addTransformationDefaultValueUsedFields(Integer entityTypeId, Field field, String instrumentCode) {
        // nothing to do here
    }

    /**
     * Indicate that a default value is probably used when an instrument is identified for a specific code and stored on its id
     *
     * @param instrumentCode
     * @param instrumentId
     */
    default void mapInstrumentIdToCode(String instrumentCode, Integer instrumentId) {
        // nothing to do here
    }

    /**
     * Tells whether the given field uses a default value
     */
    default boolean containsDefaultValueUsedField(Integer entityTypeId, Field field, Key moKey, Object valueInBase) {
        // By default no field is ever reported as using a default value.
        return false;
    }

    /**
     * Computes and stores streamFields default values from their format parameters
     */
    default void initDefaultValues(Dictionary.StreamField[] impactedStreamFields, ParametersProvider parametersProvider) {
        // nothing to do here
    }

    /**
     * Returns the default value handles for the formatedDataField
     */
    default Object getDefaultValue(Field<?> formatedDataField) {
        // Null means the field has no default value.
        return null;
    }
}
