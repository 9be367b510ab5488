/*
 * Mutable AccessorHolder that stores whichever Accessor it was built with or last given; the
 * no-arg constructor leaves it null until setAccessor.
 */
package com.brabetor.core.mo.accessors;

public class GenericAccessorHolder<T> implements AccessorHolder<T> {
    protected Accessor<T> accessor;

    public GenericAccessorHolder() {
    }

    public GenericAccessorHolder(Accessor<T> accessor) {
        this.accessor = accessor;
    }

    @Override
    public void setAccessor(Accessor<T> accessor) {
        this.accessor = accessor;
    }

    @Override
    public Accessor<T> getAccessor() {
        return accessor;
    }
}
