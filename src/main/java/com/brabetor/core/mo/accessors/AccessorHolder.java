/*
 * Holds a swappable Accessor, letting callers change its value source.
 */
package com.brabetor.core.mo.accessors;

public interface AccessorHolder<T> {
    public void setAccessor(Accessor<T> accessor);
    
    public Accessor<T> getAccessor();
}
