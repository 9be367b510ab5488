/*
 * Rejects an object whose id-like field, either an IntegerField or a LinkField, holds -1, and
 * accepts every other object.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

public class NoDefaultMoFilter implements MoFilter {


    /**
     * This is a raw Field, so one accept method serves both constructors.
     */
    private final Field idField;

    public NoDefaultMoFilter(IntegerField idField) {
        this.idField = idField;
    }


    public NoDefaultMoFilter(LinkField idField) {
        this.idField = idField;
    }

    @Override
    public boolean accept(ManagedObject mo) {
        // Calling equals on the constant is safe for a null value, which is accepted; a
        // non-Integer value such as a Long is never equal and is also accepted.
        return !Integer.valueOf(-1).equals(mo.get(idField));
    }
}
