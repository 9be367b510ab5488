/*
 * Carries the inputs of one holdings load: portfolio id, date, config id and three flags fixed at
 * construction, plus options that chainable with-methods set on the same instance. The static
 * factories fix the flag combinations, and the constructor derives the starting lookthrough state
 * from the fund-in-fund and asset-allocation flags. HoldingLoader reads these values to choose its
 * route and its aggregation settings.
 */
package com.brabetor.functionaltools.holdings;

import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.lookthrough.DefaultLookthroughState;
import com.brabetor.metamodel.portfolio.lookthrough.LookthroughState;

import java.util.Date;
import java.util.Stack;

public class HoldingLoaderArguments {

    /* Public Static */

    public static HoldingLoaderArguments initNoSetting(Integer portfolioId, Date date, Integer configId) {
        // All flags are false, so the loader takes the plain route and the lookthrough state stays
        // NO_FUND_IN_FUND.
        return new HoldingLoaderArguments(portfolioId, date, configId, false, false, false);
    }

    public static HoldingLoaderArguments initFundInFundWithNoAggregation(Integer portfolioId, Date date, Integer configId) {
        // Selects fund-in-fund with instrument aggregation off and asset allocation on.
        return new HoldingLoaderArguments(portfolioId, date, configId, true, false, true);
    }

    public static HoldingLoaderArguments initFromSetting(Integer portfolioId, Date date, Integer configId,
            boolean fundInFundSelected, Boolean instrumentAggregation, boolean isAssetAllocation) {
        // A null instrumentAggregation counts as true: null gives true, Boolean.FALSE gives false,
        // Boolean.TRUE gives true.
        return new HoldingLoaderArguments(portfolioId, date, configId, fundInFundSelected, instrumentAggregation == null || instrumentAggregation,
                isAssetAllocation);
    }

    public static HoldingLoaderArguments initForHoldingsSimulation(Integer portfolioId, Date date) {
        // Selects fund-in-fund with no config id, then switches on simulation mode and its date
        // constraint.
        return new HoldingLoaderArguments(portfolioId, date, null, true, false, false).withHoldingsSimulation();
    }

    public static HoldingLoaderArguments cloneWithAggregatedOverride(HoldingLoaderArguments holdingLoaderArguments,
            boolean isInstrumentAggregation) {
        // Only the constructor values are copied, and the lookthrough state is rebuilt from the
        // flags. The setting name id, any lookthrough override, simulation mode and constraint,
        // and the hedge share option all go back to their defaults.
        return new HoldingLoaderArguments(holdingLoaderArguments.getPortfolioId(), holdingLoaderArguments.getDate(),
                holdingLoaderArguments.getConfigId(), holdingLoaderArguments.fundInFundSelected, isInstrumentAggregation,
                holdingLoaderArguments.isAssetAllocation);
    }

    /* Attributes */

    private final Date date;
    private final Integer configId;
    private final boolean fundInFundSelected;
    private final boolean isInstrumentAggregation;
    private final int portfolioId;
    private final boolean isAssetAllocation;

    private boolean isHoldingsSimulation = false;
    private Integer fundInFundSettingNameId;
    private LookthroughState lookthroughState = LookthroughState.NO_FUND_IN_FUND;
    /**
     * Stays NULL_CONSTRAINT unless simulation mode is switched on.
     */
    private Constraint simulationDateConstraint = Constraint.NULL_CONSTRAINT;
    /**
     * Off unless withHedgeShareOption is called.
     */
    private boolean hedgeShareOptionEnabled = false;

    /* Constructors */

    private HoldingLoaderArguments(Integer portfolioId, Date date, Integer configId, boolean fundInFundSelected,
            boolean isInstrumentAggregation, boolean isAssetAllocation) {
        this.date = date;
        this.configId = configId;
        this.fundInFundSelected = fundInFundSelected;
        this.isInstrumentAggregation = isInstrumentAggregation;
        this.portfolioId = portfolioId;
        this.isAssetAllocation = isAssetAllocation;
        // Fund-in-fund gets a fresh DefaultLookthroughState with an empty stack that carries the
        // asset-allocation flag. Otherwise one of two shared constants is used, depending on asset
        // allocation.
        if (fundInFundSelected) {
            lookthroughState = new DefaultLookthroughState(new Stack<>(), isAssetAllocation);
        } else if (isAssetAllocation) {
            lookthroughState = LookthroughState.NO_FUND_IN_FUND_WITH_ASSET_ALLOCATION;
        }
    }

    /* With methods */

    public HoldingLoaderArguments withSettingNameId(Integer settingNameId) {
        // With-methods change this instance and return it, so every holder of the same arguments
        // object sees the change.
        this.fundInFundSettingNameId = settingNameId;
        return this;
    }

    /**
     * Replaces whichever state the constructor derived from the flags.
     */
    public HoldingLoaderArguments withLookThroughState(LookthroughState lookThroughtState) {
        this.lookthroughState = lookThroughtState;
        return this;
    }

    /* Holdings simulation */

    private HoldingLoaderArguments withHoldingsSimulation() {
        this.isHoldingsSimulation = true;
        // In simulation mode, holdings are constrained to those whose SIMULATION_DATE is null.
        this.simulationDateConstraint = Constraints.isNull(ATTRHoldingType.SIMULATION_DATE);
        return this;
    }

    /* Getters */

    public int getPortfolioId() {
        return portfolioId;
    }

    public Date getDate() {
        return date;
    }

    public Integer getConfigId() {
        return configId;
    }

    public boolean isInstrumentAggregation() {
        return isInstrumentAggregation;
    }

    public Integer getFundInFundSettingNameId() {
        return fundInFundSettingNameId;
    }

    /**
     * Package-private; HoldingLoader.load uses it to choose between the fund-in-fund and plain
     * routes.
     */
    boolean isFundInFundSelected() {
        return fundInFundSelected;
    }

    public LookthroughState getLookthroughState() {
        return lookthroughState;
    }

    public boolean isHoldingsSimulation() {
        return isHoldingsSimulation;
    }

    public Constraint getSimulationDateConstraint() {
        return simulationDateConstraint;
    }

    public boolean isAssetAllocation() {
        return isAssetAllocation;
    }

    public boolean isHedgeShareOptionEnabled() {
        return hedgeShareOptionEnabled;
    }

    public HoldingLoaderArguments withHedgeShareOption(final boolean hedgeShareOption) {
        this.hedgeShareOptionEnabled = hedgeShareOption;
        return this;
    }

}
