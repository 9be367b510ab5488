package com.brabetor.di.engine.transcos;

import com.brabetor.core.mo.accessors.Accessor;
import com.brabetor.core.mo.accessors.AccessorHolder;

/**
 * For a single row: contains the modified value of a field. (modified --> transcoded)
 * <p>
 * Provides accessors for reading this modified value.
 * The inner implementation of these accessors may change if the value is re-affected (transco update will be recalculated once again)
 *
 * @param <T> type of data in this field
 */
class MutableAccessorHolder<T> implements AccessorHolder<T> {

    private T modifiedValue;
    private boolean hasBeenSetToNull = false;
    private final AccessorHolder<T> accessorHolder;

    /**
     * create an AccessorHolder with an alternate inner process to read value, even after the value is affected once
     *
     * @param accessorHolder initial accessor holder
     */
    MutableAccessorHolder(AccessorHolder<T> accessorHolder) {
        this.accessorHolder = accessorHolder;
    }

    /**
     * A null value is remembered as an explicit override, so readers get null instead of falling
     * back to the initial holder.
     */
    public void setModifiedValue(T transcodedValue) {
        this.hasBeenSetToNull = (transcodedValue == null);
        this.modifiedValue = transcodedValue;
    }

    /**
     * After clearing, readers fall back to the initial accessor holder again.
     */
    public void clear() {
        modifiedValue = null;
        hasBeenSetToNull = false;
    }

    public void setAccessor(Accessor<T> accessor) {
        //Not supported: we initialiaze with another AccessorHolder
    }

    @Override
    public Accessor<T> getAccessor() {
        // A fresh accessor reads the current state on each get, so accessors handed out earlier
        // still see later updates.
        return new MutableAccessor();
    }

    private class MutableAccessor implements Accessor<T> {

        @Override
        public T get() {
            if (hasBeenSetToNull) {
                return null;
            }
            if (modifiedValue != null) {
                return modifiedValue;
            }
            // Nothing modified for this row: the value comes from the initial accessor holder.
            return accessorHolder.getAccessor().get();
        }
    }
}
