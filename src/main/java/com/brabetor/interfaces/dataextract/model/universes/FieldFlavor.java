package com.brabetor.interfaces.dataextract.model.universes;

/**
 * Field flavor can be used to perform specific operations on a field that correspond to a specific functional/business need.
 */
public enum FieldFlavor {
    /**
     * DEFieldType.FLAVOR stores these values and must not be null.
     */
    CLASSIC,
    TYPOLOGY,
    TYPOLOGY_LG,
    INSTR_CODE,
    FORMULA,
    USER_DEFINED_TYPOLOGY,
    USER_DEFINED_INDICATOR,
    TECHNICAL
}
