/*
 * Holds the settings for one Brinson attribution view: segment, method, option flags, portfolio
 * and reference-entity ids, and currencies. AttributionParametersBuilder, in the same package,
 * creates it through the package-private constructors. Most fields are final. Only the third
 * currency, the config id and the third-conversion flag can differ from what the 14-argument
 * constructor set. Several flags are nullable Booleans, and each accessor folds null to false
 * through Boolean.TRUE.equals, so callers always get a plain boolean. The method checks combine
 * the stored Brinson method id with the geometric flag.
 */
package com.brabetor.attrib.client.panels.restitution.brinson;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TAggregatedPtfCalculationModeType;
import com.brabetor.metamodel.typology.internaltypology.TBrinsonMethodType;

public class AttributionParameters {

    private final Integer segmentId;
    private final Integer brinsonMethodId;
    private final Boolean isInteractionEffectEnabled;

    private final Integer benchmarkOfficialNumberMode;
    private final Integer aggregatedPtfCalculationModeId;
    private final Boolean isGeometric;
    private final Boolean isolateContributionDiscrepancy;
    private final Boolean isHeadStockDrivesSector;
    private final Boolean annualiseResults;
    private final ManagedObject referencePortfolioMoForSimulation;
    private final Integer portfolioId;
    private final int refEntityTypeId;

    /**
     * These fields are the only mutable state. thirdCurrencyId can be replaced through
     * setThirdCurrencyId. configId stays null unless the 15-argument constructor is used.
     * hasThirdConversion starts false.
     */
    private Integer thirdCurrencyId;
    private Integer configId;
    private boolean hasThirdConversion;
    private final Integer currencyWithValuationPointForEquitySimu;

    /**
     * Adds configId on top of the 14-argument constructor. The delegating call has to come first,
     * so configId is assigned only after every final field is set. In the argument list, configId
     * sits before refEntityTypeId, so positional calls must keep that order.
     */
    AttributionParameters(Integer segmentId, Integer thirdCurrencyId, Integer brinsonMethodId, Boolean interactionEffectEnabled,
            Integer benchmarkOfficialNumberMode, Boolean isGeometric, Boolean isolateContributionDiscrepancy, Boolean isHeadStockDrivesSector,
            Boolean annualiseResults, ManagedObject referencePortfolioMoForSimulation, Integer aggregatedPtfCalculationModeId, Integer portfolioId,
            Integer configId, int refEntityTypeId, Integer currencyWithValuationPointId) {
        this(segmentId, thirdCurrencyId, brinsonMethodId, interactionEffectEnabled, benchmarkOfficialNumberMode, isGeometric, isolateContributionDiscrepancy,
                isHeadStockDrivesSector, annualiseResults, referencePortfolioMoForSimulation, aggregatedPtfCalculationModeId, portfolioId, refEntityTypeId,
                currencyWithValuationPointId);
        this.configId = configId;
    }

    /**
     * Assigns every final field but leaves configId null and hasThirdConversion false. The last
     * argument becomes currencyWithValuationPointForEquitySimu.
     */
    AttributionParameters(Integer segmentId, Integer thirdCurrencyId, Integer brinsonMethodId, Boolean interactionEffectEnabled,
            Integer benchmarkOfficialNumberMode, Boolean isGeometric, Boolean isolateContributionDiscrepancy, Boolean isHeadStockDrivesSector,
            Boolean annualiseResults, ManagedObject referencePortfolioMoForSimulation, Integer aggregatedPtfCalculationModeId, Integer portfolioId,
            int refEntityTypeId, Integer currencyWithValuationPointForEquitySimu) {
        this.brinsonMethodId = brinsonMethodId;
        this.segmentId = segmentId;
        this.thirdCurrencyId = thirdCurrencyId;
        this.currencyWithValuationPointForEquitySimu = currencyWithValuationPointForEquitySimu;
        this.isInteractionEffectEnabled = interactionEffectEnabled;
        this.isolateContributionDiscrepancy = isolateContributionDiscrepancy;
        this.benchmarkOfficialNumberMode = benchmarkOfficialNumberMode;
        this.isGeometric = isGeometric;
        this.isHeadStockDrivesSector = isHeadStockDrivesSector;
        this.aggregatedPtfCalculationModeId = aggregatedPtfCalculationModeId;
        this.annualiseResults = annualiseResults;
        this.referencePortfolioMoForSimulation = referencePortfolioMoForSimulation;
        this.portfolioId = portfolioId;
        this.refEntityTypeId = refEntityTypeId;
    }

    public Integer getSegmentId() {
        return segmentId;
    }

    public Integer getThirdCurrencyId() {
        return thirdCurrencyId;
    }

    void setThirdCurrencyId(Integer currencyId) {
        this.thirdCurrencyId = currencyId;
    }

    /**
     * The change is one-way. Nothing clears the flag, so once set it stays true for the life of
     * the object.
     */
    void setHasThirdConversion() {
        this.hasThirdConversion = true;
    }

    public boolean hasThirdConversion() {
        return hasThirdConversion;
    }

    /**
     * The geometric check comes first. For example, a method id that TBrinsonMethodType recognises
     * as Singer and Karnosky still yields false when isGeometric holds TRUE.
     */
    public boolean isSingerAndKarnosky() {
        return !isGeometric() && TBrinsonMethodType.isSingerAndKarnosky(brinsonMethodId);
    }

    /**
     * Uses the same rule as isSingerAndKarnosky: a geometric setup masks the stored method id.
     */
    boolean isLocalBrinsonFachler() {
        return !isGeometric() && TBrinsonMethodType.isLocalBrinsonFachler(brinsonMethodId);
    }

    public boolean isInteractionEffectEnabled() {
        return Boolean.TRUE.equals(isInteractionEffectEnabled);
    }

    boolean isolateContributionDiscrepancy() {
        return Boolean.TRUE.equals(isolateContributionDiscrepancy);
    }

    public boolean isHeadStockDrivesSector() {
        return Boolean.TRUE.equals(isHeadStockDrivesSector);
    }

    Integer getBrinsonMethodId() {
        return brinsonMethodId;
    }

    Integer getBenchmarkOfficialNumberMode() {
        return benchmarkOfficialNumberMode;
    }

    /**
     * Treats official numbers as enabled whenever any mode is stored, whatever its value. The
     * builder stores null unless the enable option is TRUE.
     */
    public boolean isOfficialNumberEnabled() {
        return benchmarkOfficialNumberMode != null;
    }

    /**
     * The comparison starts from the constant's id, so a null mode, which the builder gives for
     * non-aggregated portfolios, simply returns false.
     */
    public boolean isMixedMode() {
        return TAggregatedPtfCalculationModeType.MO_MIX.getId().equals(aggregatedPtfCalculationModeId);
    }

    public boolean isGeometric() {
        return Boolean.TRUE.equals(isGeometric);
    }

    public boolean annualiseResults() {
        return Boolean.TRUE.equals(annualiseResults);
    }

    /**
     * Returns null when no reference portfolio was resolved. Otherwise it returns that portfolio's
     * NAME attribute.
     */
    public String getPortfolioNameForSimulation() {
        String portfolioNameForSimulation = null;
        if (referencePortfolioMoForSimulation != null) {
            portfolioNameForSimulation = referencePortfolioMoForSimulation.get(PortfolioType.NAME);
        }
        return portfolioNameForSimulation;
    }

    ManagedObject getReferencePortfolioMo() {
        return referencePortfolioMoForSimulation;
    }

    public Integer getPortfolioId() {
        return portfolioId;
    }

    public Integer getConfigId() {
        return configId;
    }

    public int getRefEntityTypeId() {
        return refEntityTypeId;
    }

    public Integer getCurrencyWithValuationPointForEquitySimu() {
        return currencyWithValuationPointForEquitySimu;
    }
}
