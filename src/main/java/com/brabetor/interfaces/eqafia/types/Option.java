/*
 * Holds two boolean flags for a calculation, overwrite the existing result and compute elementary
 * periods only, with value-based equality and hashing that EQAOption builds on. Being
 * Serializable, it passes that to subclasses such as EQAOption.
 */
package com.brabetor.interfaces.eqafia.types;

import java.io.Serializable;

/**
 * Options set-up by the user for an Equity Attribution
 */
public class Option implements Serializable {
    /**
     * Overwrite the existing Equity Attribution with this calculation
     */
    private boolean isOverwriteExistingCalculation;

    /**
     * Calculate elementary periods results only
     */
    private boolean isOnlyElementaryPeriods;

    public Option(boolean isOverwriteExistingCalculation, boolean isOnlyElementaryPeriods) {
        this.isOverwriteExistingCalculation = isOverwriteExistingCalculation;
        this.isOnlyElementaryPeriods = isOnlyElementaryPeriods;
    }

    /**
     * Leaves both flags false.
     */
    public Option() {
    }

    public boolean isOverwriteExistingCalculation() {
        return isOverwriteExistingCalculation;
    }

    public void setOverwriteExistingCalculation(boolean isOverwriteExistingCalculation) {
        this.isOverwriteExistingCalculation = isOverwriteExistingCalculation;
    }

    public boolean isOnlyElementaryPeriods() {
        return isOnlyElementaryPeriods;
    }

    public void setOnlyElementaryPeriods(boolean isOnlyElementaryPeriods) {
        this.isOnlyElementaryPeriods = isOnlyElementaryPeriods;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;

        // Comparing getClass keeps an Option from ever equaling a subclass instance;
        // EQAOption.equals calls this method after its own class check and then adds its two
        // fields.
        if (o == null || getClass() != o.getClass()) return false;

        Option option = (Option) o;

        if (isOnlyElementaryPeriods != option.isOnlyElementaryPeriods) return false;
        if (isOverwriteExistingCalculation != option.isOverwriteExistingCalculation) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // The hash takes only the values 0, 1, 31 and 32; for example, overwrite true and
        // elementary-only true give 1*31+1 = 32.
        int result = (isOverwriteExistingCalculation ? 1 : 0);
        result = 31 * result + (isOnlyElementaryPeriods ? 1 : 0);
        return result;
    }
}
