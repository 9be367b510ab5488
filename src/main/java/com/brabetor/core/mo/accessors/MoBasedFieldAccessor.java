/*
 * Caches one field's value from a ManagedObject: update copies it in, get returns the last copy,
 * and a null object yields null.
 */
package com.brabetor.core.mo.accessors;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;

public class MoBasedFieldAccessor<T> implements Accessor<T> {
    private T value;
    private final Field<T> field;

    public MoBasedFieldAccessor(Field<T> field) {
        this.field = field;
    }

    public T get() {
        return value;
    }

    public void update(ManagedObject mo) {
        value = (mo == null) ? null : mo.get(field);
    }
}
