package com.brabetor.core.util.functions;

/**
 * class to mutate and access a value in lambda
 * @param <T> data type
 */
public class DataAccessor<T> {
    private T data;

    public DataAccessor() {
        this(null);
    }

    public DataAccessor(T defaultData) {
        setData(defaultData);
    }

    public void setData(T data) {
        this.data = data;
    }

    public T get() {
        return data;
    }

    public T orElse(T defaultValue) {
        // Returns the default only when the stored value is null.
        return data == null ? defaultValue : data;
    }

}
