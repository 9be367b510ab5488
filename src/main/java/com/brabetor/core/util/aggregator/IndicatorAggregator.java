/*
 * Weighted average of value and weight pairs. Each usable pair adds value times weight to valueSum
 * and adds the weight to weightSum. getValue returns valueSum divided by weightSum, or null when
 * that quotient is undefined.
 */
package com.brabetor.core.util.aggregator;

import com.brabetor.core.util.DoubleUtils;

public class IndicatorAggregator implements WeightedAggregator {
    //=============================================================================
// A T T R I B U T E S
//=============================================================================

    private boolean isNull = true;
    private double valueSum = 0.;
    private double weightSum = 0.;

//=============================================================================
// I N T E R F A C E
//=============================================================================


    @Override
    public void add(Double value, Double weight) {
        // Dropping the whole pair when either side is null or NaN keeps both sums in step, so a
        // weight is never counted without its value.
        if (DoubleUtils.isNaNOrNull(value) || DoubleUtils.isNaNOrNull(weight)) {
            return;
        }
        isNull = false;
        valueSum += value.doubleValue() * weight.doubleValue();
        weightSum += weight.doubleValue();
    }

    @Override
    public Double getValue() {
        if (isNull) {
            return null;
        }
        // This returns null instead of dividing when the weights cancel out. For example, pairs
        // (5, 2) and (3, -2) give weightSum 0 and a null result.
        if (weightSum == 0.0) {
            return null;
        }
        return valueSum / weightSum;
    }
}
