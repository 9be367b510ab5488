/*
 * Sums several double accessors and scales the total by a fixed coefficient.
 */
package com.brabetor.core.mo.accessors;

import com.brabetor.core.util.DoubleUtils;

import java.util.ArrayList;
import java.util.Collection;

public class SumDoubleAccessor implements Accessor<Double> {
    private final Collection<Accessor<Double>> accessors = new ArrayList<>();
    private double coef = 1;

    public SumDoubleAccessor() {
        // Do nothing
    }
    
    public SumDoubleAccessor(double coef) {
        this.coef = coef;
    }

    @Override
    public Double get() {
        // Accessors are read at each call, so the sum follows their current values; e.g. values 2
        // and 3 with coef -1 give -5, and no accessors give 0.
        double sum = 0;
        for (Accessor<Double> doubleAccessor : accessors) {
            sum = sum + DoubleUtils.getDouble(doubleAccessor.get());
        }
        return Double.valueOf(coef * sum);
    }

    public SumDoubleAccessor add(Accessor<Double> accessor) {
        this.accessors.add(accessor);
        return this;
    }

}
