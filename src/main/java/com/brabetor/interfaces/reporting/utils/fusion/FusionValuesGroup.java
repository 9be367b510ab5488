package com.brabetor.interfaces.reporting.utils.fusion;

import java.util.ArrayList;
import java.util.List;

/**
 * Support class for the data fusion feature: the values of the fusion columns of one row, in
 * column order. Two groups are equal when they hold equal values (nulls included) in the same
 * order, so rows with the same fusion values share one key.
 * @see FusionValuesGroupBuilder
 */
public class FusionValuesGroup {

    private final List values;

    /**
     * The values are copied, so a builder used afterwards does not change this group.
     */
    FusionValuesGroup(List values) {
        this.values = new ArrayList(values);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof FusionValuesGroup)) {
            return false;
        }
        return values.equals(((FusionValuesGroup) obj).values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
