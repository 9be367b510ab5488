/*
 * Accepts an object only when the given field holds a value.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class IsNotNullFilter implements MoFilter {

    private final Field field;



    public IsNotNullFilter(Field field) {
        this.field = field;
    }

    @Override
    public boolean accept(ManagedObject mo) {
        // Only a null value is rejected; an empty string or a zero still passes.
        return mo.get(field) != null;
    }
}
