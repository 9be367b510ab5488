/*
 * Accessor whose get always returns null, whatever its inherited update state; the static
 * constants give one ready instance per common value type.
 */
package com.brabetor.core.mo.accessors;

import java.util.Date;

public class NullGenericAccessor<T> extends UpdatableGenericAccessor<T> {
    /**
     * Separate instances per type, so each fits where that exact accessor type is expected.
     */
    public final static NullGenericAccessor<Integer> NULL_INTEGER = new NullGenericAccessor<>();
    public final static NullGenericAccessor<Date> NULL_DATE = new NullGenericAccessor<>();
    public final static NullGenericAccessor<String> NULL_STRING = new NullGenericAccessor<>();
    public final static NullGenericAccessor<Long> NULL_LONG = new NullGenericAccessor<>();
    public final static NullGenericAccessor<Double> NULL_DOUBLE = new NullGenericAccessor<>();
    public final static NullGenericAccessor<Boolean> NULL_BOOLEAN = new NullGenericAccessor<>();
    
    @Override
    public T get() {
        return null;
    }

}
