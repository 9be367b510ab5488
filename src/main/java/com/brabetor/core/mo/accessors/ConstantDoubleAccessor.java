/*
 * Returns the same double, fixed at construction, on every get; ZERO and ONE are shared instances
 * for the two common constants.
 */
package com.brabetor.core.mo.accessors;

public class ConstantDoubleAccessor implements Accessor<Double> {
    private final double value;
    
    public static final Accessor<Double> ZERO = new ConstantDoubleAccessor(0d);
    public static final Accessor<Double> ONE = new ConstantDoubleAccessor(1d);

    public ConstantDoubleAccessor(double value) {
        this.value = value;
    }

    @Override
    public Double get() {
        return Double.valueOf(value);
    }
}
