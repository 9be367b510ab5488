/*
 * Accepts an object when its field equals one expected value.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;

public class MoFieldFilter<T> implements MoFilter {


    private final Field<T> field;

    private final T expectedValue;

    public MoFieldFilter(Field<T> field, T expectedValue) {
        this.expectedValue = expectedValue;
        this.field = field;
    }

    @Override
    public boolean accept(ManagedObject mo) {
        // Utils.equals decides equality, so its handling of null applies whenever either side is
        // null.
        return Utils.equals(mo.get(field), expectedValue);
    }
}
