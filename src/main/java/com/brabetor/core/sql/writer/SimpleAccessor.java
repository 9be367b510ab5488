/*
 * Accessor holding a fixed value, possibly null, which every get call returns unchanged.
 */
package com.brabetor.core.sql.writer;

import com.brabetor.core.mo.accessors.Accessor;

class SimpleAccessor<T> implements Accessor<T> {

    private final T value;

    SimpleAccessor(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }
}
