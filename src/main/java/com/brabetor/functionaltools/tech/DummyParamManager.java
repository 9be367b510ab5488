/*
 * Supplies a ParamManager whose answers are fixed in code rather than read from a database. Every
 * getter returns zero, false or null except four: isEmptyWorkflowForbidden and
 * shouldSortWorkflowSequenceByProductionDateWhenReplayQuery return true, getDeviationMethodology
 * returns a fixed enum constant, and getLowerIRRRange returns the only mutable state. reload
 * ignores its Db, so nothing changes after construction except through setLowerIRRRange. Callers
 * must cope with null from every boxed or object getter except getCashCategory and
 * getDeviationMethodology.
 */
package com.brabetor.functionaltools.tech;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;
import com.brabetor.metamodel.typology.internaltypology.TDeviationMethodologyTypeType;

import java.io.File;
import java.util.Date;
import java.util.List;

public class DummyParamManager implements ParamManager {
    /**
     * The only field. It holds 0.0 until setLowerIRRRange is called and is read back unchanged by
     * getLowerIRRRange.
     */
    private double lowerIRRRange;

    @Override
    public int getMessageLimitation() {
        return 0;
    }

    @Override
    public Currency getRefCurrency() {
        // No reference currency is configured, so callers get null and must not dereference it.
        return null;
    }

    @Override
    public double getBenchmarkPrecision() {
        // Primitive getters cannot return null, so 0 or false stands for each unset primitive
        // parameter in this class.
        return 0;
    }

    @Override
    public double getPortfPrecision() {
        return 0;
    }

    @Override
    public Double getEquityIndexReturnThreshold() {
        // Boxed thresholds come back as null, which a caller can tell apart from a configured
        // zero.
        return null;
    }

    @Override
    public Double getBondIndexReturnThreshold() {
        return null;
    }

    @Override
    public Double getEquityIndexReturnReconciliationThreshold() {
        return null;
    }

    @Override
    public Double getBondIndexReturnReconciliationThreshold() {
        return null;
    }

    @Override
    public Integer getCurrencyLaps() {
        return null;
    }

    @Override
    public Integer getCommonDateMaximumGap() {
        return null;
    }

    /**
     * The Boolean wrapper is null here, so unboxing it directly, for example in an if condition,
     * throws NullPointerException.
     */
    @Override
    public Boolean isCheckingCommonDateEndOfMonth() {
        return null;
    }

    @Override
    public boolean isImpactAnalysisWorkflowDisabled() {
        return false;
    }

    @Override
    public boolean isImpactAnalysisDisabled() {
        return false;
    }

    @Override
    public boolean isWorkflowDependencyDisabled() {
        return false;
    }

    @Override
    public Double getMaximumCashFlowWeight() {
        return null;
    }

    @Override
    public int getDayCashFlowOffset() {
        return 0;
    }

    @Override
    public Integer getDataSupplyDelay() {
        return null;
    }


    @Override
    public List<Integer> getInstrumentTypeIdsToExcludeFromSpreadAverages() {
        return null;
    }

    /**
     * freqId is ignored, and every frequency gets null; getMinimumElementCountPerSerie below
     * behaves the same way.
     */
    @Override
    public Double getDayCountPerYear(Integer freqId) {
        return null;
    }

    @Override
    public Double getMinimumElementCountPerSerie(Integer freqId) {
        return null;
    }

 


    @Override
	public double getSpreadYieldCurveDistortion1() {
		return 0;
	}

	@Override
	public double getSpreadYieldCurveDistortion2() {
		return 0;
	}

	@Override
	public double getSpreadYieldCurveDistortion3() {
		return 0;
	}

	@Override
	public double getSpreadYieldCurveDistortion4() {
		return 0;
	}

	@Override
	public double getSpreadYieldCurveDistortion5() {
		return 0;
	}

	@Override
	public double getDayCountMaxBetweenCalculDateAndEndDate() {
		return 0;
	}

	@Override
    public boolean isChainLinkingCheckError() {
        return false;
    }
	
    @Override
    public double getLargeCashFlowThreshold() {
        return 0;
    }

    @Override
    public Double getExtremeHighGuiseValue() {
        return null;
    }

    @Override
    public Double getVeryHighGuiseValue() {
        return null;
    }

    @Override
    public Double getHighGuiseValue() {
        return null;
    }

    @Override
    public Double getLowGuiseValue() {
        return null;
    }

    @Override
    public Double getCouponThreshold1() {
        return null;
    }

    @Override
    public Double getCouponThreshold2() {
        return null;
    }

    @Override
    public Double getCouponConsistencyCheck() {
        return null;
    }

    /**
     * Returns null rather than an empty list, so iterating the result directly throws
     * NullPointerException; the other List getters here do the same.
     */
    @Override
    public List<Date> getNullClosingDates() {
        return null;
    }

    @Override
    public List<Double> getStandardKeyMaturities() {
        return null;
    }

    @Override
    public Date getDefaultFirstIntegrationDate() {
        return null;
    }

    @Override
    public String getExcludedFieldFilePath() {
        return null;
    }

    @Override
    public boolean isIntegrationInOnlyOneVersionMode() {
        return false;
    }

    @Override
    public Integer getNavDuplication() {
        return null;
    }

    @Override
    public boolean isRiskFreeRateLoadFromEntity() {
        return false;
    }

	@Override
	public boolean isWithAuditComment() {
		return false;
	}

    /**
     * The key is never looked up, and any key, including null, yields null.
     */
    @Override
    public String getParameterStringValue(final String paramKey) {
        return null;
    }

    @Override
    public boolean canLoadOrSaveRiskExAnteMatrix() {
        return false;
    }

    /**
     * No matrix directory is given, which matches canLoadOrSaveRiskExAnteMatrix above returning
     * false.
     */
    @Override
    public File getDirRiskExAnteMatrix() {
        return null;
    }

    @Override
    public int getThresholdForFileMatrix() {
        return 0;
    }

    @Override
    public int getMatrixSize() {
        return 0;
    }

    /**
     * No algorithm is chosen. A switch statement on this null enum value throws
     * NullPointerException, so callers must test for null first.
     */
    @Override
    public TDateSearchAlgorithmType.SearchDateAlgo getFifDateSearchAlgorithm() {
        return null;
    }

    @Override
	public boolean isDebugSerieEnabled() {
		return false;
	}

	@Override
    public DoubleField getAssetBreakdownWeightField() {
        return null;
    }

	@Override
    public boolean showRiskAmpereSeries() {
        return false;
    }

    @Override
    public List<Double> getMultiFactorRiskExcludedMaturities() {
        return null;
    }

    @Override
    public Integer getWorkflowCalendarId() {
        return null;
    }

    @Override
    public Integer getMultiFactorCheckMessagesMaxCount() {
        return null;
    }

    @Override
    public int getAuditLogLimitation() {
        return 0;
    }

    @Override
    public boolean getComputeGovCarryFromKeyRates() {
        return false;
    }

    @Override
    public int getTotalReturnMaxResultsDisplayed() {
        return 0;
    }

    @Override
    public boolean isFxResearchIndependentMechanism() {
        return false;
    }

    @Override
    public boolean forceTRSReturnsConsistency() {
        return false;
    }

    @Override
    public boolean isKrdRelativeSpreadByUnitDuration() {
        return false;
    }

    @Override
    public boolean getAllowOverridenComments() {
        return false;
    }

    @Override
    public boolean getComputeVolatilityEffect() {
        return false;
    }

    @Override
    public List<String> getInstrumentExternalCodeTypeFavorites() {
        return null;
    }
    
    @Override
    public double getSmsPrecison() {
        return 0;
    }

    @Override
    public Double getSmsCashThreshold() {
        return null;
    }

    /**
     * Unlike the other Integer getters in this class, this one returns a boxed 0 rather than null,
     * so callers never see null here.
     */
    @Override
    public Integer getCashCategory() {
        return 0;
    }

    @Override
    public Date getAfterTaxStartingDate() {
        return null;
    }

    @Override
    public boolean getSinceInceptionAnnualizationExcludesWeekend() {
        return false;
    }

    @Override
    public Date getDerivativeAdjustmentSwitchAlgoDate() {
        return null;
    }

    @Override
    public boolean isBreakdownModeSetOnCalcOption() {
        return false;
    }

    @Override
    public boolean isEmptySecondaryWorkflowAllowed() {
        return false;
    }

    /**
     * This and the next getter are the only boolean getters in this class that return true.
     */
    @Override
    public boolean isEmptyWorkflowForbidden() {
        return true;
    }

    @Override
    public boolean shouldSortWorkflowSequenceByProductionDateWhenReplayQuery() {
        return true;
    }

    @Override
    public String getReportingDateFormat() {
        return null;
    }

    @Override
    public int getTRSimulationTimeout() {
        return 0;
    }

    @Override
	public boolean runTRSimulationInParallel() {
        return false;
    }

    @Override
    public int getGipsBackward() {
        return 0;
    }

    @Override
    public int getDataExtractMaxRowsLimitation() {
        return 0;
    }

    @Override
    public int getDataExtractMaxFIFParenthoodLevel() {
        return 0;
    }

    @Override
    public boolean useStatisticsFrequencyForDrawdown() {
        return  false;
    }

    @Override
    public int getGenerateCashInCurrency() {
        return 0;
    }

    @Override
    public int getDailySRRIMinSerieCount() {
        return 0;
    }

    @Override
    public int getWeeklySRRIMinSerieCount() {
        return 0;
    }

    @Override
    public int getMonthlySRRIMinSerieCount() {
        return 0;
    }

	@Override
	public int getHoldingsSimulationLag() {
		return 0;
	}

    @Override
    public double getLowerIRRRange() {
        return lowerIRRRange;
    }

    @Override
    public String getWFGipsSyncEntities() {
        return null;
    }

    /**
     * The Db is not used, so a reload never refreshes anything, including a value set through
     * setLowerIRRRange.
     */
    @Override
    public void reload(Db db) {

    }

    /**
     * Returns a fixed methodology rather than null, so callers can use it without a null check.
     */
    @Override
    public TDeviationMethodologyTypeType.DeviationMethodologyType getDeviationMethodology() {
        return TDeviationMethodologyTypeType.DeviationMethodologyType.DE_ANNUALIZED_REFERENCE_RETURN;
    }

    @Override
    public int getInstrumentGenerationBatchSizeWorkflow() {
        return 0;
    }

    @Override
    public int getInstrumentGenerationBatchSizeBatch() {
        return 0;
    }

    /**
     * Performs no range check: any double, whether negative, zero or NaN, is stored as given and
     * returned by getLowerIRRRange.
     */
    public void setLowerIRRRange(double lowerIRRRange) {
        this.lowerIRRRange = lowerIRRRange;
    }
}
