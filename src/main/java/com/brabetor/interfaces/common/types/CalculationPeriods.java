package com.brabetor.interfaces.common.types;

import java.io.Serializable;

/**
 * Periods to compute for a calculation: the ordinal of a {@link PeriodMode} and the ids that go with
 * it (period ids, or the id of a periods setting or period group).
 */
public class CalculationPeriods implements Serializable {

    private int periodMode;

    private int[] periodIdsToCompute;

    public CalculationPeriods(int periodMode, int[] periodIdsToCompute) {
        this.periodMode = periodMode;
        this.periodIdsToCompute = periodIdsToCompute;
    }

    public CalculationPeriods() {
    }

    /**
     * @return the ordinal of the {@link PeriodMode}
     */
    public int getPeriodMode() {
        return periodMode;
    }

    public void setPeriodMode(int periodMode) {
        this.periodMode = periodMode;
    }

    public int[] getPeriodIdsToCompute() {
        return periodIdsToCompute;
    }

    public void setPeriodIdsToCompute(int[] periodIdsToCompute) {
        this.periodIdsToCompute = periodIdsToCompute;
    }
}
