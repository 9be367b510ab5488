package com.brabetor.core.mo.accessors;

/**
 * Accessor whose value is set from outside; get returns the last value given to setValue, or the
 * starting value (null when none was given).
 */
public class UpdatableGenericAccessor<T> implements Accessor<T> {
    private T value;

    public UpdatableGenericAccessor() {
    }

    public UpdatableGenericAccessor(T value) {
        this.value = value;
    }

    public void setValue(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        return value;
    }
}
