package com.brabetor.interfaces.reporting.utils.fusion;

import java.util.ArrayList;
import java.util.List;

/**
 * Support class for the data fusion feature: used to create a 'FusionValuesGroup' instance
 */
public class FusionValuesGroupBuilder {

    /**
     * Raw list, so values of any type, including null, are accepted.
     */
    private final List values = new ArrayList();

    /**
     * Private so instances are made only through init().
     */
    private FusionValuesGroupBuilder() {
    }

    /**
     * @return a new instance of a 'FusionValuesGroupBuilder'
     */
    public static FusionValuesGroupBuilder init() {
        return new FusionValuesGroupBuilder();
    }

    /**
     * Adds a value to the builder content
     * @return ref of this builder
     * @see #getFusionValuesGroup()
     */
    public FusionValuesGroupBuilder add(Object value) {
        // Values are appended in call order, and that order is part of the resulting group.
        values.add(value);
        return this;
    }

    /**
     * @return an instance of 'FusionValuesGroup', containing all previously added values
     * @see #add(Object)
     */
    public FusionValuesGroup getFusionValuesGroup() {
        // FusionValuesGroup copies the list, so adding after this call leaves the group unchanged.
        return new FusionValuesGroup(values);
    }
}
