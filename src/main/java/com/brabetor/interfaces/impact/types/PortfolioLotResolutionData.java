/*
 * Immutable serializable pair of a lot-resolution period and a group flag. The public constructor
 * always builds a grouped value over a date range. NOT_A_LOT is the shared ungrouped value, whose
 * period is ALWAYS.
 */
package com.brabetor.interfaces.impact.types;

import com.brabetor.functionaltools.lotcomposition.PortfolioLotResolutionPeriod;

import java.io.Serializable;
import java.util.Date;

public class PortfolioLotResolutionData implements Serializable {

    /**
     * This is the only way to get group false, because the constructor that takes the flag is
     * private.
     */
    public static final PortfolioLotResolutionData NOT_A_LOT =
            new PortfolioLotResolutionData(PortfolioLotResolutionPeriod.ALWAYS, false);

    private final PortfolioLotResolutionPeriod portfolioLotResolutionPeriod;
    private final boolean group;

    /**
     * The period comes from PortfolioLotResolutionPeriod.range over the two dates, and group is
     * set to true.
     */
    public PortfolioLotResolutionData(Date resolutionBeginDate, Date resolutionEndDate) {
        this(PortfolioLotResolutionPeriod.range(resolutionBeginDate, resolutionEndDate), true);
    }

    private PortfolioLotResolutionData(PortfolioLotResolutionPeriod portfolioLotResolutionPeriod, boolean group) {
        this.portfolioLotResolutionPeriod = portfolioLotResolutionPeriod;
        this.group = group;
    }

    public boolean isGroup() {
        return group;
    }

    public PortfolioLotResolutionPeriod getPortfolioLotResolutionPeriod() {
        return portfolioLotResolutionPeriod;
    }
}
