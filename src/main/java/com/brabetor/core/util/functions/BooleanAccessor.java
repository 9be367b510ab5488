/*
 * Holds a mutable Boolean that may be null, so a lambda can set a flag and the enclosing code can
 * read it.
 */
package com.brabetor.core.util.functions;

/**
 * class to mutate and access a boolean value in lambda
 */
public class BooleanAccessor {
    private Boolean data;

    public BooleanAccessor() {
        this(null);
    }

    public BooleanAccessor(Boolean defaultData) {
        setData(defaultData);
    }

    public void setData(Boolean data) {
        this.data = data;
    }

    public boolean get() {
        // An unset (null) value reads as false here; orElse lets the caller choose another
        // default.
        return data != null && data;
    }

    public boolean orElse(boolean defaultValue) {
        return data == null ? defaultValue : data;
    }
}
