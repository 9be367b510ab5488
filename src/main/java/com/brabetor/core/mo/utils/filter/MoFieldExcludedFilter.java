/*
 * Rejects an object whose field equals one excluded value and accepts all other objects.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;

public class MoFieldExcludedFilter<T> implements MoFilter {


    private final Field<T> field;

    private final T excludedValue;

    public MoFieldExcludedFilter(Field<T> field, T excludedValue) {
        this.excludedValue = excludedValue;
        this.field = field;
    }

    @Override
    public boolean accept(ManagedObject mo) {
        // This is the exact negation of MoFieldFilter with the same field and value.
        return !Utils.equals(mo.get(field), excludedValue);
    }
}
