/*
 * Accepts an object unless its field value is in a fixed set of excluded values.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class NotInMoFilter<T> implements MoFilter {

    private final Field<T> field;
    private final Set<T> excludedValues;

    @SafeVarargs
    public NotInMoFilter(Field<T> field, T... excludedValues) {
        this(field, Arrays.asList(excludedValues));
    }

    public NotInMoFilter(Field<T> field, Collection<T> excludedValues) {
        this.field = field;
        this.excludedValues = new HashSet<>(excludedValues);
    }

    @Override
    public boolean accept(ManagedObject mo) {
        // An empty set accepts everything without reading the field.
        if (excludedValues.isEmpty()) {
            return true;
        }
        // For example, with excluded {1, 2}, a value of 2 is rejected and a value of 3 is
        // accepted.
        return !excludedValues.contains(mo.get(field));
    }
}
