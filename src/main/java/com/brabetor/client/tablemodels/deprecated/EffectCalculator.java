/*
 * Null-aware arithmetic on Double values, bound as c in the model's formula interpreter; every
 * operation except the three-argument sum returns null when any operand is null.
 */
package com.brabetor.client.tablemodels.deprecated;

import com.brabetor.core.util.DoubleUtils;

/**
 * Utilitaire pour les calculs d'effets
 */
public class EffectCalculator
{
    public EffectCalculator()
    {
    }

    public Double mult(Double d1, Double d2)
    {
        return ((d1 != null) && (d2 != null)) ? d1 * d2 : null;
    }

    public Double sum(Double d1, Double d2)
    {
        return ((d1 != null) && (d2 != null)) ? d1 + d2 : null;
    }

    public Double sum(Double d1, Double d2, Double d3)
    {
        // Each operand goes through DoubleUtils.getDouble, so unlike the other methods this one
        // always returns a non-null Double.
        double val1 = DoubleUtils.getDouble(d1);
        double val2 = DoubleUtils.getDouble(d2);
        double val3 = DoubleUtils.getDouble(d3);
        return val1 + val2 + val3;
    }

    public Double diff(Double d1, Double d2)
    {
        return ((d1 != null) && (d2 != null)) ? d1 - d2 : null;
    }

    public Double div(Double d1, Double d2)
    {
        // Returns null for a null, NaN or infinite operand or for a zero divisor; for example,
        // div(6.0, 3.0) is 2.0 and div(6.0, 0.0) is null.
        return ((d1 != null && d2 != null) && (!d1.isNaN() && !d2.isNaN()) && (!d1.isInfinite() && !d2.isInfinite()) && d2 != 0.0) ? d1 / d2 : null;
    }
}
