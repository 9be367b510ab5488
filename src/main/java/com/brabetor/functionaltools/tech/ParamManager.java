package com.brabetor.functionaltools.tech;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.services.StatelessService;
import com.brabetor.core.sql.Db;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.typology.internaltypology.TDateSearchAlgorithmType;
import com.brabetor.metamodel.typology.internaltypology.TDeviationMethodologyTypeType;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Read-only access to configuration parameters; values loaded from the database are refreshed only
 * through reload.
 */
public interface ParamManager extends StatelessService<ParamManager> {
	/**
	 * Fallback count of days used when no value is configured for the maximum day count.
	 */
	int DEFAULT_VALUE_FOR_MAX_DAY_COUNT = 10;

	/**
	 * Prefix for a parameter name; a frequency value is appended to it to form the full key, one
	 * parameter per frequency.
	 */
	String PARAM_RISK_COEF_FREQ_X = "RISK_COEF_FREQ_";

	/**
	 * Prefix for a parameter name; a frequency value is appended to it, giving the per-frequency
	 * minimum series count.
	 */
	String PARAM_MIN_SERIE_COUNT_X = "MIN_SERIE_COUNT_";

	int getMessageLimitation();

	Currency getRefCurrency();

	double getBenchmarkPrecision();

	double getPortfPrecision();

	Double getEquityIndexReturnThreshold();

	Double getBondIndexReturnThreshold();

	Double getEquityIndexReturnReconciliationThreshold();

	Double getBondIndexReturnReconciliationThreshold();

	Integer getCurrencyLaps();

	Integer getCommonDateMaximumGap();

	Boolean isCheckingCommonDateEndOfMonth();

	boolean isImpactAnalysisWorkflowDisabled();

	boolean isImpactAnalysisDisabled();

	boolean isWorkflowDependencyDisabled();

	/**
	 * @return the max limit for cash flow weight
	 */
	Double getMaximumCashFlowWeight();

	/**
	 * @return the day cash flow offset
	 */
	int getDayCashFlowOffset();

	/**
	 * @return the data supply delay
	 */
	Integer getDataSupplyDelay();

	/**
	 * @return the instrument type ids to exclude from spread averages
	 */
	List<Integer> getInstrumentTypeIdsToExcludeFromSpreadAverages();

	/**
	 * Returns a boxed value, so a caller should allow for null when the day count basis has no
	 * configured entry.
	 */
	Double getDayCountPerYear(Integer yearDayCountBasis);

	/**
	 * Keyed by frequency, matching the minimum series count parameter prefix above.
	 */
	Double getMinimumElementCountPerSerie(Integer frequency);

	double getSpreadYieldCurveDistortion1();

	double getSpreadYieldCurveDistortion2();

	double getSpreadYieldCurveDistortion3();

	double getSpreadYieldCurveDistortion4();

	double getSpreadYieldCurveDistortion5();

	double getDayCountMaxBetweenCalculDateAndEndDate();

	/**
	 * @return <code>true</code> activates the control of the chain linking
	 */
	boolean isChainLinkingCheckError();

	double getLargeCashFlowThreshold();

	Double getExtremeHighGuiseValue();

	Double getVeryHighGuiseValue();

	Double getHighGuiseValue();

	Double getLowGuiseValue();

	Double getCouponThreshold1();

	Double getCouponThreshold2();

	Double getCouponConsistencyCheck();

	/**
	 * Dates on which a closing value is treated as null.
	 */
	List<Date> getNullClosingDates();

	List<Double> getStandardKeyMaturities();

	Date getDefaultFirstIntegrationDate();

	String getExcludedFieldFilePath();

	boolean isIntegrationInOnlyOneVersionMode();

	Integer getNavDuplication();

	boolean isRiskFreeRateLoadFromEntity();

	boolean isWithAuditComment();

	/**
	 * @param parameterName the param name
	 *
	 * @return the param value
	 */
	String getParameterStringValue(String parameterName);

	boolean canLoadOrSaveRiskExAnteMatrix();

	File getDirRiskExAnteMatrix();

	int getThresholdForFileMatrix();

	int getMatrixSize();

	/**
	 * Chooses the date search algorithm used for the lookups this parameter governs.
	 */
	TDateSearchAlgorithmType.SearchDateAlgo getFifDateSearchAlgorithm();

	boolean isDebugSerieEnabled();

	DoubleField getAssetBreakdownWeightField();

	boolean showRiskAmpereSeries();

	List<Double> getMultiFactorRiskExcludedMaturities();

	Integer getWorkflowCalendarId();

	Integer getMultiFactorCheckMessagesMaxCount();

	int getAuditLogLimitation();

	boolean getComputeGovCarryFromKeyRates();

	int getTotalReturnMaxResultsDisplayed();

	boolean isFxResearchIndependentMechanism();

	boolean forceTRSReturnsConsistency();

	boolean isKrdRelativeSpreadByUnitDuration();

	boolean getAllowOverridenComments();

	boolean getComputeVolatilityEffect();

	List<String> getInstrumentExternalCodeTypeFavorites();

	double getSmsPrecison();

	/**
	 * @return the sms cash threshold
	 */
	Double getSmsCashThreshold();

	/**
	 * @return the cash category
	 */
	Integer getCashCategory();

	Date getAfterTaxStartingDate();

	boolean getSinceInceptionAnnualizationExcludesWeekend();

	Date getDerivativeAdjustmentSwitchAlgoDate();

	boolean isBreakdownModeSetOnCalcOption();

	boolean isEmptySecondaryWorkflowAllowed();

	/**
	 * @return the reporting date format
	 */
	String getReportingDateFormat();

	int getTRSimulationTimeout();

	boolean runTRSimulationInParallel();

	int getGipsBackward();

	int getDataExtractMaxRowsLimitation();

	int getDataExtractMaxFIFParenthoodLevel();

	boolean useStatisticsFrequencyForDrawdown();

	int getGenerateCashInCurrency();

	int getDailySRRIMinSerieCount();

	int getWeeklySRRIMinSerieCount();

	int getMonthlySRRIMinSerieCount();

	int getHoldingsSimulationLag();

	double getLowerIRRRange();

	String getWFGipsSyncEntities();

	/**
	 * Reloads parameter values from the given connection; values read before the call may be stale
	 * afterwards.
	 */
	void reload(Db connection);

	boolean isEmptyWorkflowForbidden();

	/**
	 * @return <code>true</code> if you should sort workflow sequences by production date
	 * when querying for replays
	 */
	boolean shouldSortWorkflowSequenceByProductionDateWhenReplayQuery();

	/**
	 * @return the deviation methodology type
	 */
	TDeviationMethodologyTypeType.DeviationMethodologyType getDeviationMethodology();

	/**
	 * @return the limit of instrument to generate on common date before flushing for a workflow
	 */
	int getInstrumentGenerationBatchSizeWorkflow();

	/**
	 * @return the limit of instrument to create on batch before flushing
	 */
	int getInstrumentGenerationBatchSizeBatch();
}
