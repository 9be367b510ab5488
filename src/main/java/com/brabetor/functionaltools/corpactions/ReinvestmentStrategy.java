/*
 * Holds three flags for whether capital gains, dividend income and the income named Mil are
 * reinvested, with FULLY_REINVESTED setting all three to true.
 */
package com.brabetor.functionaltools.corpactions;

public class ReinvestmentStrategy {
    public static final ReinvestmentStrategy FULLY_REINVESTED = new ReinvestmentStrategy();

    private final boolean incomeDivReinvested;
    private final boolean incomeMilReinvested;
    private final boolean totalCapitalGainReinvested;

    private ReinvestmentStrategy() {
        this(true, true, true);
    }

    /**
     * Parameter order differs from field order: capital gains come first, then dividend income,
     * then Mil income.
     */
    public ReinvestmentStrategy(boolean capitalGainsReinvested, boolean incomeDivReinvested, boolean incomeMilReinvested) {
        this.totalCapitalGainReinvested = capitalGainsReinvested;
        this.incomeDivReinvested = incomeDivReinvested;
        this.incomeMilReinvested = incomeMilReinvested;
    }

    public boolean isIncomeDivReinvested() {
        return incomeDivReinvested;
    }

    public boolean isIncomeMilReinvested() {
        return incomeMilReinvested;
    }

    public boolean isTotalCapitalGainReinvested() {
        return totalCapitalGainReinvested;
    }

    public boolean isFullyReinvested() {
        return isTotalCapitalGainReinvested() && isIncomeDivReinvested() && isIncomeMilReinvested();
    }

    public boolean isPartiallyReinvested() {
        // Always the exact negation of isFullyReinvested: true as soon as any one flag is false.
        return !isTotalCapitalGainReinvested() || !isIncomeDivReinvested() || !isIncomeMilReinvested();
    }

}
