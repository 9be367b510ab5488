/*
 * Accepts an object whose string field equals a given value when letter case is ignored.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class UnsensitiveCaseMoFilter implements MoFilter {

    private final StringField uniqueField;

    private final String fieldValue;

    public UnsensitiveCaseMoFilter(StringField uniqueField, String fieldValue) {
        this.uniqueField = uniqueField;
        this.fieldValue = fieldValue;
    }

    @Override
    public boolean accept(ManagedObject mo) {
        String valueToCheck = mo.get(uniqueField);
        // A null on either side rejects, so two nulls never match.
        if (valueToCheck == null || fieldValue == null) {
            return false;
        }
        // For example, "Paris" matches "PARIS", but "Paris " with a trailing space does not.
        return valueToCheck.equalsIgnoreCase(fieldValue);
    }
}
