/*
 * Immutable value that pairs an instrument's underlying field with its ATTRInstrument association
 * field and an underlying type code. It also holds the ATTRInstrument type field that the
 * constructor derives from the association field. equals and hashCode use all four fields,
 * tolerating nulls, so instances behave consistently as map keys or set members.
 */
package com.brabetor.metamodel.instrument;

import com.brabetor.core.metamodel.Field;

public class InstrUnderlyingAssociation {

    private final Field instrUnderlyingField;
    private final Field attrAssocUnderlyingField;
    private final Field attrInstrUnderlyingTypeField;
    private final Integer underlyingType;

    /**
     * The package-private constructor restricts creation to this package. The third field is not
     * passed in but looked up from the association field through ATTRInstrumentType.LINKED_FIELD
     * additional data.
     */
    InstrUnderlyingAssociation(Field underlyingField, Field underlyingFieldAssoc, Integer underlyingType) {
        this.instrUnderlyingField = underlyingField;
        this.attrAssocUnderlyingField = underlyingFieldAssoc;
        this.attrInstrUnderlyingTypeField = ATTRInstrumentType.LINKED_FIELD.getAdditionalData(underlyingFieldAssoc);
        this.underlyingType = underlyingType;
    }

    public Field getAttrAssocUnderlyingField() {
        return attrAssocUnderlyingField;
    }

    public Field getAttrInstrUnderlyingTypeField() {
        return attrInstrUnderlyingTypeField;
    }

    public Integer getUnderlyingType() {
        return underlyingType;
    }

    public Field getInstrUnderlyingField() {
        return instrUnderlyingField;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        InstrUnderlyingAssociation that = (InstrUnderlyingAssociation) o;

        // Each field comparison treats two nulls as equal and a null against a non-null as
        // different.
        if (attrAssocUnderlyingField != null ? !attrAssocUnderlyingField.equals(that.attrAssocUnderlyingField) : that.attrAssocUnderlyingField != null) return false;
        if (attrInstrUnderlyingTypeField != null ? !attrInstrUnderlyingTypeField.equals(that.attrInstrUnderlyingTypeField) : that.attrInstrUnderlyingTypeField != null)
            return false;
        if (instrUnderlyingField != null ? !instrUnderlyingField.equals(that.instrUnderlyingField) : that.instrUnderlyingField != null) return false;
        return underlyingType != null ? underlyingType.equals(that.underlyingType) : that.underlyingType == null;

    }

    @Override
    public int hashCode() {
        // The hash combines the same four fields as equals, with multiplier 29 and 0 for null, so
        // equal objects always get equal hashes.
        int result = instrUnderlyingField != null ? instrUnderlyingField.hashCode() : 0;
        result = 29 * result + (attrAssocUnderlyingField != null ? attrAssocUnderlyingField.hashCode() : 0);
        result = 29 * result + (attrInstrUnderlyingTypeField != null ? attrInstrUnderlyingTypeField.hashCode() : 0);
        result = 29 * result + (underlyingType != null ? underlyingType.hashCode() : 0);
        return result;
    }
}
