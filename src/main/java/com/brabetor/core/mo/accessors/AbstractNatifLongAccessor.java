/*
 * Adapts a primitive long getValue to Accessor, boxing it per get.
 */
package com.brabetor.core.mo.accessors;

public abstract class AbstractNatifLongAccessor implements Accessor<Long> {
    public abstract long getValue();

    @Override
    public Long get() {
        return Long.valueOf(getValue());
    }
}
