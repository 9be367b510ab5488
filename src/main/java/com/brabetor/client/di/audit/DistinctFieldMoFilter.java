/*
 * Accepts only the first object seen for each distinct value of the given field. Later objects
 * with the same value are rejected, and the seen values are kept across calls until reset is
 * called.
 */
package com.brabetor.client.di.audit;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * MO filter for keeping only one MO by distinct value of a given field.
 */
class DistinctFieldMoFilter implements MoFilter {

    private final Field field;
    /**
     * A list, so each accept call searches it linearly. A null value is recorded and matched like
     * any other value.
     */
    private List acceptedFields = new ArrayList();

    DistinctFieldMoFilter(Field field) {
        this.field = field;
    }

    @Override
    public boolean accept(ManagedObject mo) {
        Object value = mo.get(field);
        if (acceptedFields.contains(value)) {
            return false;
        }
        acceptedFields.add(value);
        return true;
    }

    /**
     * Must be called before filtering a new set, or values seen in an earlier pass are still
     * rejected.
     */
    public void reset() {
        acceptedFields = new ArrayList();
    }

}
