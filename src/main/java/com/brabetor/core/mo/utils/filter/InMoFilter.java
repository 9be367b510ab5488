/*
 * Accepts an object when its field value is one of a fixed set of allowed values, compared by
 * equals and hashCode.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class InMoFilter<T> implements MoFilter {

    private final Field<T> field;
    private final Set<T> autorizedValues;

    @SafeVarargs
    public InMoFilter(Field<T> field, T... autorizedValues) {
        this(field, Arrays.asList(autorizedValues));
    }

    public InMoFilter(Field<T> field, Collection<T> autorizedValues) {
        this.field = field;
        // Copied into a HashSet so that each lookup takes constant time; duplicates in the input
        // are collapsed.
        this.autorizedValues = new HashSet<>(autorizedValues);
    }

    @Override
    public boolean accept(ManagedObject mo) {
        // With an empty set this rejects every object, which differs from NotInMoFilter, where an
        // empty set accepts everything.
        return autorizedValues.contains(mo.get(field));
    }
}
