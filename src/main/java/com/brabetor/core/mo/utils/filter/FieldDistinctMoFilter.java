/*
 * Lets through only the first object seen for each distinct value of one field and rejects any
 * later object with the same value. The instance keeps every value it has seen, so it works for a
 * single pass and must be recreated to start over.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.HashSet;
import java.util.Set;

public class FieldDistinctMoFilter<T> implements MoFilter {

    /**
     * Filled by accept as objects pass; it is never cleared, and a null field value counts as one
     * distinct value like any other.
     */
    private final Set<T> values = new HashSet<>();

    private final Field<T> field;

    public FieldDistinctMoFilter(Field<T> field) {
        this.field = field;
    }


    @Override
    public boolean accept(ManagedObject mo) {
        T value = mo.get(field);
        // For example, values 3, 5, 3 give true, true, false.
        if (values.contains(value)) {
            return false;
        }
        values.add(value);
        return true;
    }
}
