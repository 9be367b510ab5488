/*
 * Accepts an object only when the given field holds null.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class IsNullFilter implements MoFilter {

    private final Field field;



    public IsNullFilter(Field field) {
        this.field = field;
    }

    @Override
    public boolean accept(ManagedObject mo) {
        // This is the exact negation of IsNotNullFilter on the same field.
        return mo.get(field) == null;
    }
}
