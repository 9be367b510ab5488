/*
 * Wraps an accessor holder so that a value set in memory overrides what the wrapped holder
 * supplies, until clear drops it.
 */
package com.brabetor.di.engine.load.utils;

import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.mo.accessors.AccessorHolder;

public class MemoryAccessorHolder<T> implements AccessorHolder<T> {

    private final AccessorHolder<T> sqlAccessorHolder;
    private T memoryValue;

    public MemoryAccessorHolder(AccessorHolder<T> sqlAccessorHolder) {
        this.sqlAccessorHolder = sqlAccessorHolder;
    }

    public void setMemoryValue(T memoryValue) {
        this.memoryValue = memoryValue;
    }

    public void clear() {
        memoryValue = null;
    }

    @Override
    public Accessor<T> getAccessor() {
        // Decides on each get rather than at creation, so later setMemoryValue or clear calls
        // affect accessors already handed out; a null memory value falls back to the wrapped
        // holder.
        return () -> {
            if (memoryValue != null) {
                return memoryValue;
            } else {
                return sqlAccessorHolder.getAccessor().get();
            }
        };
    }

    public void setAccessor(Accessor<T> accessor) {
    }
}
