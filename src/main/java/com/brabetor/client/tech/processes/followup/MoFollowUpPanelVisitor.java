/*
 * Picks and builds the follow-up panel that matches one treatment definition type, through the
 * visitor callbacks of TreatmentDefinitionType. Once a dispatch on TreatmentDefinitionType has
 * called one of the visit methods, getFollowUpPanel returns the panel that method built, so the
 * result has to be read after the dispatch. Most callbacks build a plain MoFollowUpPanel through
 * defaultFollowUp. Eight hand the work to a SpecificFollowUp fetched from the shared repository by
 * a numeric key, and three build a SequenceFollowUpPanel. visitPurgeDataImport builds a panel with
 * restrictive entity loading, and visitChangeClosePeriod builds nothing. The four constructor
 * values are the shared state that every builder draws on.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.client.tech.processes.followup.specific.SpecificFollowUp;
import com.brabetor.client.tech.processes.followup.specific.SpecificFollowUpRepositoryImpl;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;

/**
 * this visitor creates the proper {@link FollowUpPanel} for a given
 * {@link com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType}
 *
 */
class MoFollowUpPanelVisitor implements TreatmentDefinitionType.Visitor {

    /**
     * Holds the panel built by the last visit method that ran. It stays null until one runs, and
     * each later visit replaces it, so a reused instance reports only the latest choice.
     */
    private FollowUpPanel followUpPanel;

    /**
     * These four values are the context for every panel this visitor builds. They are passed on
     * unchanged to the constructors or the factory below, and none of them is read or checked
     * here.
     */
    private final MoAccess moAccess;
    private final MoSelectionHandler selectionHandler;
    /**
     * The array reference is kept as given, not copied, so later changes the caller makes to the
     * array are visible to whatever receives it.
     */
    private final Integer[] treatmentDefIds;
    /**
     * This is a Long and may be null; it is forwarded as is and never unboxed here.
     */
    private final Long execId;

    /**
     * Only stores the context. The visitor does no work until a visit method is called, and no
     * argument is checked for null.
     */
    MoFollowUpPanelVisitor(MoAccess moAccess, MoSelectionHandler selectionHandler, Integer[] treatmentDefIds, Long execId) {
        this.moAccess = moAccess;
        this.selectionHandler = selectionHandler;
        this.treatmentDefIds = treatmentDefIds;
        this.execId = execId;
    }

    /**
     * Returns null when no visit method has run yet. It also returns null after
     * visitChangeClosePeriod on a fresh visitor, because that callback leaves the field untouched,
     * so callers must be ready for a null panel.
     */
    public FollowUpPanel getFollowUpPanel() {
        return followUpPanel;
    }

    @Override
    public void visitEquity() {
        // This is the common case: like most callbacks here, this type gets the generic panel
        // built from the four constructor values.
        defaultFollowUp();
    }

    @Override
    public void visitIntegrationFuture() {
        defaultFollowUp();
    }

    @Override
    public void visitIntegrationInstrument() {
        defaultFollowUp();
    }

    @Override
    public void visitControlSMSBond() {
        // Types with their own follow-up screen go through the SpecificFollowUpRepositoryImpl
        // singleton. The number is the lookup key, and the returned SpecificFollowUp builds the
        // panel from the same four values the default path uses. Its result is used without a null
        // check, so the repository must hold an entry for the key. The same pattern, with a
        // different key, serves each of the eight delegating callbacks.
        SpecificFollowUp followUpAdditionalAction = SpecificFollowUpRepositoryImpl.getInstance().get(8);
        followUpPanel = followUpAdditionalAction.createFollowUpPanel(moAccess, selectionHandler, treatmentDefIds, execId);
    }

    @Override
    public void visitControlSMSShare() {
        // This is the same delegation as visitControlSMSBond, with key 10. Each key appears in
        // only one callback here, so changing it switches which specific follow-up this type alone
        // shows.
        SpecificFollowUp followUpAdditionalAction = SpecificFollowUpRepositoryImpl.getInstance().get(10);
        followUpPanel = followUpAdditionalAction.createFollowUpPanel(moAccess, selectionHandler, treatmentDefIds, execId);
    }

    @Override
    public void visitBenchmarkValorisation() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckBenchmarkValorisation() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckBenchmarkConsistency() {
        defaultFollowUp();
    }

    @Override
    public void visitAssimilationInstrument() {
        // Delegates with key 12, while the neighbouring integration callbacks stay on the default
        // panel.
        SpecificFollowUp followUpAdditionalAction = SpecificFollowUpRepositoryImpl.getInstance().get(12);
        followUpPanel = followUpAdditionalAction.createFollowUpPanel(moAccess, selectionHandler, treatmentDefIds, execId);
    }

    @Override
    public void visitIntegrationOption() {
        defaultFollowUp();
    }

    @Override
    public void visitControlNetValue() {
        SpecificFollowUp followUpAdditionalAction = SpecificFollowUpRepositoryImpl.getInstance().get(14);
        // Delegates with key 14; the check callbacks around it use the default panel.
        followUpPanel = followUpAdditionalAction.createFollowUpPanel(moAccess, selectionHandler, treatmentDefIds, execId);
    }

    @Override
    public void visitControlSMS() {
        SpecificFollowUp followUpAdditionalAction = SpecificFollowUpRepositoryImpl.getInstance().get(15);
        followUpPanel = followUpAdditionalAction.createFollowUpPanel(moAccess, selectionHandler, treatmentDefIds, execId);
    }

    @Override
    public void visitIntegrationCashSMSAdjustment() {
        defaultFollowUp();
    }

    @Override
    public void visitIntegrationCashCreate() {
        defaultFollowUp();
    }

    @Override
    public void visitIntegrationCashMissingHolding() {
        defaultFollowUp();
    }

    @Override
    public void visitIntegrationCash() {
        defaultFollowUp();
    }

    @Override
    public void visitRiskExAnte() {
        defaultFollowUp();
    }

    @Override
    public void visitRiskExPost() {
        defaultFollowUp();
    }

    @Override
    public void visitRiskAmpere() {
        defaultFollowUp();
    }

    @Override
    public void visitIntegrationIndexCoefficient() {
        defaultFollowUp();
    }

    @Override
    public void visitFixedIncome() {
        defaultFollowUp();
    }

    @Override
    public void visitIntegrationOstNav100() {
        defaultFollowUp();
    }

    @Override
    public void visitBackfill() {
        defaultFollowUp();
    }

    @Override
    public void visitAssetBreakdown() {
        defaultFollowUp();
    }

    @Override
    public void visitAssetAllocation() {
        defaultFollowUp();
    }

    @Override
    public void visitExternalPerf() {
        defaultFollowUp();
    }

    @Override
    public void visitGeneration() {
        defaultFollowUp();
    }

    @Override
    public void visitDelivery() {
        defaultFollowUp();
    }

    @Override
    public void visitRetryGeneration() {
        defaultFollowUp();
    }

    @Override
    public void visitReportFromTemplate() {
        defaultFollowUp();
    }

    /**
     * The field keeps whatever value it already had, so on a fresh visitor getFollowUpPanel
     * returns null for this type.
     */
    @Override
    public void visitChangeClosePeriod() {
        // no follow-up panel for this treatment
    }

    @Override
    public void visitPortfolioRevaluation() {
        defaultFollowUp();
    }

    @Override
    public void visitHoldingsSimulation() {
        defaultFollowUp();
    }

    @Override
    public void visitPortfolioDoubleCounting() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeCrossHoldings() {
        defaultFollowUp();
    }

    @Override
    public void visitPriceRevaluationPreparation() {
        SpecificFollowUp followUpAdditionalAction = SpecificFollowUpRepositoryImpl.getInstance().get(58);
        followUpPanel = followUpAdditionalAction.createFollowUpPanel(moAccess, selectionHandler, treatmentDefIds, execId);
    }

    @Override
    public void visitComputePortfolioReturns() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeCompositeData() {
        defaultFollowUp();
    }

    @Override
    public void visitComputeResults() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeCompositeResults() {
        defaultFollowUp();
    }

    @Override
    public void visitComputeAUM() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeAUMResults() {
        defaultFollowUp();
    }

    @Override
    public void visitPortfolioReturnsMarketValuesCheck() {
        defaultFollowUp();
    }

    @Override
    public void visitPortfolioReturnsCheck() {
        defaultFollowUp();
    }

    @Override
    public void visitPortfolioReturnsBmkCheck() {
        defaultFollowUp();
    }

    @Override
    public void visitKIID() {
        defaultFollowUp();
    }

    @Override
    public void visitTotalReturnAndKIID() {
        defaultFollowUp();
    }

    @Override
    public void visitRecomputeTotalReturnAfterImpact() {
        defaultFollowUp();
    }

    @Override
    public void visitRiskExAnteMultiFactor() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeRiskExAnteMultiFactor() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckMgtComment() {
        SpecificFollowUp followUpAdditionalAction = SpecificFollowUpRepositoryImpl.getInstance().get(416);
        followUpPanel = followUpAdditionalAction.createFollowUpPanel(moAccess, selectionHandler, treatmentDefIds, execId);
    }

    @Override
    public void visitRunWorkflow() {
        // Runs use a SequenceFollowUpPanel, as visitSequence and visitIaRecomputeValuations do.
        // That panel is built from execId and moAccess only, so the selection handler and the
        // treatment definition ids given to this visitor go unused for these three types.
        followUpPanel = new SequenceFollowUpPanel(execId, moAccess);
    }

    @Override
    public void visitRunAdditionnalProcess() {
        defaultFollowUp();
    }

    @Override
    public void visitGuiseIndicator() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckFilteredIndex() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckClassification() {
        defaultFollowUp();
    }

    @Override
    public void visitDataImport() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeTreatementInfo() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeEquityResults() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeInspectionResults() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeTotalReturnResults() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeFIAResults() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeDataImport() {
        // Unlike the other purge callbacks, this one builds the panel through optimizedFollowUp,
        // which passes the RESTRICTIVE entities loading policy.
        optimizedFollowUp();
    }

    @Override
    public void visitPurgeChecksResults() {
        defaultFollowUp();
    }

    @Override
    public void visitYieldCurveGeneration() {
        defaultFollowUp();
    }

    @Override
    public void visitSequence() {
        // Uses the same sequence panel as visitRunWorkflow; execId passes through unchanged,
        // including when it is null.
        followUpPanel = new SequenceFollowUpPanel(execId, moAccess);
    }

    @Override
    public void visitManualValidation() {
        defaultFollowUp();
    }

    @Override
    public void visitPtfValuationAdjustment() {
        defaultFollowUp();
    }

    @Override
    public void visitDefault() {
        // The fallback callback also gets the generic panel, so a call to visitDefault always
        // leaves a non-null panel behind.
        defaultFollowUp();
    }

    @Override
    public void visitCheckMissingIndexLevel() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckMissingHoldings() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckAssetCashflow() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckClassificationChanges() {
        defaultFollowUp();
    }

    @Override
    public void visitEqaCheckPtfPerfReconciliation() {
        defaultFollowUp();
    }

    @Override
    public void visitFiaCheckPtfPerfReconciliation() {
        defaultFollowUp();
    }

    @Override
    public void visitEqaCheckPtfTotalReturnVsDecomposedReturn() {
        defaultFollowUp();
    }

    @Override
    public void visitFiaCheckPtfTotalReturnVsDecomposedReturn() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckDayByDayPtfReturn() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckPortfolio() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckFirm() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckComposite() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckIndex() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckMissingPtfNav() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckIndexConstituentConsistency() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckIndexAbsoluteReturn() {
        defaultFollowUp();
    }

    @Override
    public void visitIndexReturnReconciliation() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckPortfoliosAssociations() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckUnassignedPtfInFirm() {
        defaultFollowUp();
    }

    @Override
    public void visitDispersionBetweenCompositePortfolios() {
        defaultFollowUp();
    }

    @Override
    public void visitDispersionBetweenBenchmarkPortfolios() {
        defaultFollowUp();
    }

    @Override
    public void visitDispersionBetweenCompositeBenchmarks() {
        defaultFollowUp();
    }

    @Override
    public void visitDispersionSpreadOfReturn() {
        defaultFollowUp();
    }

    @Override
    public void visitMinMaxAccountSize() {
        defaultFollowUp();
    }

    @Override
    public void visitCompositeWithoutBenchmark() {
        defaultFollowUp();
    }

    @Override
    public void visitIaDependencyEntityResolver() {
        defaultFollowUp();
    }

    @Override
    public void visitIaDependencyEntityPurger() {
        defaultFollowUp();
    }

    @Override
    public void visitInstrVolatilityEffect() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeVolatilityDuration() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeVolatilitySurface() {
        defaultFollowUp();
    }

    @Override
    public void visitIaRecomputeValuations() {
        // This is the third callback that builds a SequenceFollowUpPanel instead of the default
        // panel.
        followUpPanel = new SequenceFollowUpPanel(execId, moAccess);
    }

    @Override
    public void visitLinkedFundValuation() {
        defaultFollowUp();
    }

    @Override
    public void visitUnassignedComposite() {
        defaultFollowUp();
    }

    @Override
    public void visitCompositionsChanges() {
        defaultFollowUp();
    }

    @Override
    public void visitTriggerWorkflow() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckWorkflow() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeAssetBreakdown() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeAssetAllocation() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeRiskExPost() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeRiskExAnte() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeRiskAmpere() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeWorkflow() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckAnalyticsRiskExAnteMultiFactor() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckPricesRiskExAnteMultiFactor() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckYieldCurvesRiskExAnteMultiFactor() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckExchangeRatesRiskExAnteMultiFactor() {
        defaultFollowUp();
    }

    @Override
    public void visitRecomputeFirmAUMAfterImpact() {
        defaultFollowUp();
    }

    @Override
    public void visitRecomputePtfReturnAfterImpact() {
        defaultFollowUp();
    }

    @Override
    public void visitRecomputeCompositeResultAfterImpact() {
        defaultFollowUp();
    }

    @Override
    public void visitRimesValidation() {
        defaultFollowUp();
    }

    @Override
    public void visitDataExtract() {
        defaultFollowUp();
    }

    @Override
    public void visitFiaDataControl() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeFiaDataControl() {
        defaultFollowUp();
    }

    @Override
    public void visitIrr() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeIrrResults() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckMissingCompositeBenchmarkValuations() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckMissingFxRates() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckMissingRiskFreeRates() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckPortfolioNotAssignedToFirm() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckPortfolioWithSignificantCashflow() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckCompositeWithoutPortfolio() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckCurrencyMissingFxRates() {
        defaultFollowUp();
    }

    @Override
    public void visitCheckInstrumentData() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeInstrumentDataChecks() {
        defaultFollowUp();
    }

    @Override
    public void visitMixedSourcesAnalyticsGeneration() {
        SpecificFollowUp followUpAdditionalAction = SpecificFollowUpRepositoryImpl.getInstance().get(503);
        // The last of the eight delegating callbacks, using key 503 and the same four values.
        followUpPanel = followUpAdditionalAction.createFollowUpPanel(moAccess, selectionHandler, treatmentDefIds, execId);
    }

    @Override
    public void visitLaunchChaining() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeChainingResults() {
        defaultFollowUp();
    }

    @Override
    public void visitUpdateFactsetPortfolioFlag() {
        defaultFollowUp();
    }

    @Override
    public void visitPortfolioInternalReturns() {
        defaultFollowUp();
    }

    @Override
    public void visitCalendarGeneration() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgePortfolioDecomposedPerformanceResults() {
        defaultFollowUp();
    }

    @Override
    public void visitPurgeCalendarDays() {
        defaultFollowUp();
    }

    /**
     * Builds the generic panel with the four-argument constructor, which passes no entities
     * loading policy. Most visit methods call this.
     */
    private void defaultFollowUp() {
        followUpPanel = new MoFollowUpPanel(moAccess, selectionHandler, treatmentDefIds, execId);
    }

    /**
     * Builds the same panel type from the same values as defaultFollowUp, plus an explicit
     * RESTRICTIVE EntitiesLoadingPolicy. Only visitPurgeDataImport calls it.
     */
    private void optimizedFollowUp() {
        followUpPanel = new MoFollowUpPanel(moAccess, selectionHandler, treatmentDefIds, execId, FollowUpPanel.EntitiesLoadingPolicy.RESTRICTIVE);
    }
}
