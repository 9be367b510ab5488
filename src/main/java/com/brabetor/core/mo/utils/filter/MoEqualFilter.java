/*
 * Accepts an object when two of its fields hold equal values.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;

public class MoEqualFilter<T> implements MoFilter {


    private final Field<T> field1;

    private final Field<T> field2;

    public MoEqualFilter(Field<T> field1, Field<T> field2) {
        this.field1 = field1;
        this.field2 = field2;
    }

    @Override
    public boolean accept(ManagedObject mo) {
        // Both values come from the same object, and Utils.equals decides equality, including how
        // nulls are treated.
        return Utils.equals(mo.get(field1), mo.get(field2));
    }
}
