/*
 * Adapts a primitive double getValue to Accessor, boxing its result on every get call.
 */
package com.brabetor.core.mo.accessors;

public abstract class AbstractNatifDoubleAccessor implements Accessor<Double> {
    protected AbstractNatifDoubleAccessor() {}

    public abstract double getValue();

    @Override
    public Double get() {
        return Double.valueOf(getValue());
    }
}
