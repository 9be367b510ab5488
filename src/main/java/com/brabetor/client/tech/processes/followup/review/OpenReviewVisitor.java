/*
 * Decides, for one treatment execution, which follow-up frame can be opened for it and under which
 * right. The caller first invokes one visit method. That method may swap the frame icon or turn on
 * the composite entity check, then builds a frame builder from the execution's ids and stores it
 * in an OpenReviewFunctor together with the icon, the right and the frame provider. isSupported,
 * getAccess and open all read that stored functor. Until a visit method has built one, the visitor
 * reports itself unsupported, grants no access and opening does nothing. Visit methods with empty
 * bodies leave it in that state.
 */
package com.brabetor.client.tech.processes.followup.review;

import com.brabetor.client.tech.processes.followup.MoFollowUpFrameBuilder;
import com.brabetor.client.tech.processes.followup.MoFollowUpTabbedFrameBuilder;
import com.brabetor.client.tech.processes.utils.FrameProvider;
import com.brabetor.client.tech.processes.utils.OpenVisitor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.repository.BrabetorTreatmentsTypeRepository;

import javax.swing.ImageIcon;

public class OpenReviewVisitor implements OpenVisitor, TreatmentDefinitionType.Visitor {

    /**
     * Stays null until a visit method gets as far as building a frame, and is overwritten by each
     * later build. Null is the single signal for "no review available", read by open, getAccess
     * and isSupported.
     */
    private OpenReviewFunctor openReviewFunctor = null;

    /**
     * The one source of every id the visitor uses: the treatment definition id, the execution id,
     * the entity type id and the executed entity id.
     */
    private final ManagedObject treatmentExecMo;

    /**
     * Passed unchanged into each OpenReviewFunctor; this class never uses it itself.
     */
    private final FrameProvider frameProvider;

    /**
     * Starts as the generic follow-up icon. Some visit methods replace it before building. Its
     * value is read only when the functor is created, so an icon change must come before the
     * create call to be used.
     */
    private ImageIcon frameIcon;

    // Important indicator used to validate the entity type for
    // verification check
    private boolean compositeCheck = false;    

    /**
     * The default icon is loaded here so that visit methods which set no icon of their own still
     * hand a non-default-free value to the functor.
     */
    public OpenReviewVisitor(ManagedObject treatmentExecMo, FrameProvider frameProvider) {
        this.treatmentExecMo = treatmentExecMo;
        this.frameProvider = frameProvider;
        frameIcon = IconsResource.getImageIcon("action.followup");
    }

    /**
     * Does nothing when no functor was built, for example after visitDefault or visitCheckFirm.
     * Any exception thrown while running the functor reaches the caller.
     */
    public void open() throws Exception {
        if (openReviewFunctor != null) {
            openReviewFunctor.run();
        }
    }

    /**
     * Returns Access.NONE when nothing can be opened. Otherwise it builds an access checker from
     * the caller's MoAccess and that object's own locale, and asks it about the right stored in
     * the functor. For example, visitCheckIndex leads to a check on REVIEW_INDEX_CHECK.
     */
    public Access getAccess(MoAccess moAccess) {
        if (openReviewFunctor == null) {
            return Access.NONE;
        }
        return AccessFactory.init(moAccess, moAccess.getLocale()).accessible(openReviewFunctor.getRightMo());
    }

    /**
     * True only after a visit method has built a functor. Visits with empty bodies, and composite
     * checks whose entity type did not match, leave it false.
     */
    public boolean isSupported() {
        return openReviewFunctor != null;
    }

    /**
     * The Brinson icon is set before the build because the functor takes the icon's value at
     * creation time.
     */
    public void visitEquity() {
        frameIcon = IconsResource.getImageIcon("action.followup.brinson");
        createMoFollowUpIFrame(TechUnitRightType.EQUITY_ATTRIBUTION_FOLLOW_UP);
    }

    public void visitIntegrationFuture() {
        createMoFollowUpIFrame(TechUnitRightType.DERIVATIVES_FOLLOW_UP);
    }

    public void visitIntegrationInstrument() {
        createMoFollowUpIFrame(TechUnitRightType.INFO_CENTRE);
    }

    public void visitBenchmarkValorisation() {
        createMoFollowUpIFrame(TechUnitRightType.BENCHMARK_VALO_FOLLOW_UP);
    }

    /**
     * Opens a grouped frame. It lists every benchmark check definition found in the treatments
     * repository and passes 1100 as the main definition id, instead of the executed definition
     * alone.
     */
    public void visitCheckBenchmarkValorisation() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_BENCHMARK_CHECK, 1100, TreatmentDefinitionType
                .getBenchmarkCheckDefIds(BrabetorTreatmentsTypeRepository.get()));
    }

    /**
     * Uses the same definition list as visitCheckBenchmarkValorisation but passes 1101 as the main
     * definition id, so the two visits differ only in that id and the right.
     */
    public void visitCheckBenchmarkConsistency() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_BENCHMARK_CONSISTENCY_CHECK, 1101, TreatmentDefinitionType
                .getBenchmarkCheckDefIds(BrabetorTreatmentsTypeRepository.get()));
    }

    public void visitAssimilationInstrument() {
        createMoFollowUpIFrame(TechUnitRightType.INSTRUMENT_AGGREGATION);
    }

    /**
     * Has an empty body, so no functor is built and the visitor stays unsupported for this
     * definition type.
     */
    public void visitIntegrationOption() {
    }

    /**
     * This visit, the share and net value controls below, and visitControlSMS all use the
     * AUDIT_SMS right. Only visitControlSMS opens the grouped SMS frame; the others show just
     * their own definition.
     */
    public void visitControlSMSBond() {
        createMoFollowUpIFrame(TechUnitRightType.AUDIT_SMS);
    }

    public void visitControlSMSShare() {
        createMoFollowUpIFrame(TechUnitRightType.AUDIT_SMS);
    }

    public void visitControlNetValue() {
        createMoFollowUpIFrame(TechUnitRightType.AUDIT_SMS);
    }

    /**
     * Grouped frame: main id 15, with definition ids taken from TreatmentDefinitionType without a
     * repository lookup.
     */
    public void visitControlSMS() {
        createMoFollowUpIFrame(TechUnitRightType.AUDIT_SMS, 15, TreatmentDefinitionType.getSmsTreatmentDefIds());
    }

    public void visitIntegrationCashSMSAdjustment() {
        createMoFollowUpIFrame(TechUnitRightType.CASH_FOLLOW_UP);
    }

    public void visitIntegrationCashCreate() {
        createMoFollowUpIFrame(TechUnitRightType.CASH_FOLLOW_UP);
    }

    public void visitIntegrationCashMissingHolding() {
        createMoFollowUpIFrame(TechUnitRightType.CASH_FOLLOW_UP);
    }

    /**
     * Grouped cash frame with main id 22. The three cash visits above share the right but show
     * only their own definition.
     */
    public void visitIntegrationCash() {
        createMoFollowUpIFrame(TechUnitRightType.CASH_FOLLOW_UP, 22, TreatmentDefinitionType.getCashTreatmentDefIds());
    }

    public void visitRiskExAnte() {
        frameIcon = IconsResource.getImageIcon("action.followup.exante");
        createMoFollowUpIFrame(TechUnitRightType.RISK_EX_ANTE_FOLLOW_UP);
    }

    public void visitRiskExAnteMultiFactor() {
        frameIcon = IconsResource.getImageIcon("action.followup.exante");
        createMoFollowUpIFrame(TechUnitRightType.RISK_EX_ANTE_MULTI_FACTOR_FOLLOW_UP);
    }
    
    public void visitPurgeRiskExAnteMultiFactor() {
        frameIcon = IconsResource.getImageIcon("action.followup.exante");
        createMoFollowUpIFrame(TechUnitRightType.PURGE_RISK_EX_ANTE_MULTI_FACTOR);
    }

    /**
     * Builds a frame under the NO_RIGHT_DEFINED right; getAccess still checks that right like any
     * other.
     */
    public void visitCheckMgtComment() {
        createMoFollowUpIFrame(TechUnitRightType.NO_RIGHT_DEFINED);
    }

    public void visitRiskExPost() {
        frameIcon = IconsResource.getImageIcon("action.followup.expost");
        createMoFollowUpIFrame(TechUnitRightType.RISK_EX_POST_FOLLOW_UP);
    }

    public void visitRiskAmpere() {
        frameIcon = IconsResource.getImageIcon("action.followup.ampere");
        createMoFollowUpIFrame(TechUnitRightType.RISK_AMPERE_FOLLOW_UP);
    }

    public void visitIntegrationIndexCoefficient() {
        createMoFollowUpIFrame(TechUnitRightType.INDEX_ADJUST_FOLLOW_UP);
    }

    public void visitFixedIncome() {
        frameIcon = IconsResource.getImageIcon("action.followup.fia");
        createMoFollowUpIFrame(TechUnitRightType.FIA_FOLLOW_UP);
    }

    public void visitIntegrationOstNav100() {
        createMoFollowUpIFrame(TechUnitRightType.VALO_ADJUST_FOLLOW_UP);
    }

    public void visitBackfill() {
        createMoFollowUpIFrame(TechUnitRightType.BACKFILL_FOLLOW_UP);
    }

    public void visitAssetBreakdown() {
        createMoFollowUpIFrame(TechUnitRightType.ASSET_BREAKDOWN_FOLLOW_UP);
    }

    public void visitAssetAllocation() {
        createMoFollowUpIFrame(TechUnitRightType.ASSET_ALLOCATION_FOLLOW_UP);
    }

    public void visitExternalPerf() {
        createMoFollowUpIFrame(TechUnitRightType.TOTAL_RETURN_FOLLOW_UP);
    }

    /**
     * Empty body: no functor is built for a definition type that has no dedicated visit.
     */
    public void visitDefault() {
    }

    public void visitCheckMissingIndexLevel() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_INDEX_CHECK);
    }

    public void visitCheckMissingHoldings() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_PTF_CHECK);
    }

    public void visitCheckAssetCashflow() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_PTF_CHECK);
    }

    public void visitCheckClassificationChanges() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_PTF_CHECK);
    }

    public void visitEqaCheckPtfPerfReconciliation() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_PTF_CHECK);
    }

    public void visitFiaCheckPtfPerfReconciliation() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_PTF_CHECK);
    }

    public void visitEqaCheckPtfTotalReturnVsDecomposedReturn() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_PTF_CHECK);
    }

    public void visitFiaCheckPtfTotalReturnVsDecomposedReturn() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_PTF_CHECK);
    }

    public void visitCheckDayByDayPtfReturn() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_PTF_CHECK);
    }
    
    
    /**
     * Grouped frame with main id 400. The definitions come from the repository's portfolio and
     * classification check list. The single portfolio checks above open only their own definition
     * under the same right.
     */
    public void visitCheckPortfolio() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_PTF_CHECK, 400,
                TreatmentDefinitionType.getPortfolioAndClassificationCheckDefIds(BrabetorTreatmentsTypeRepository.get()));
    }

    /**
     * Empty body, so firm checks have no review frame.
     */
    public void visitCheckFirm() {
    }

    /**
     * Grouped frame with main id 406 over the repository's composite check definitions. The
     * composite flag is raised before the call.
     */
    public void visitCheckComposite() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK, 406,
                TreatmentDefinitionType.getCompositeCheckDefIds(BrabetorTreatmentsTypeRepository.get()));
    }
    
    /**
     * Grouped frame with main id 401 over the repository's index check definitions. The single
     * index checks nearby share REVIEW_INDEX_CHECK but show one definition each.
     */
    public void visitCheckIndex() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_INDEX_CHECK, 401,
                TreatmentDefinitionType.getIndexCheckDefIds(BrabetorTreatmentsTypeRepository.get()));
    }    

    public void visitCheckMissingPtfNav() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_PTF_CHECK);
    }

    public void visitCheckIndexConstituentConsistency() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_INDEX_CHECK);
    }

    public void visitCheckIndexAbsoluteReturn() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_INDEX_CHECK);
    }

    public void visitIndexReturnReconciliation() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_INDEX_CHECK);
    }

    /**
     * Raising compositeCheck first makes the single-definition build verify the entity type. If
     * the check fails, no functor is created and the visitor reports unsupported.
     */
    public void visitCheckPortfoliosAssociations() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    /**
     * Same right as the composite checks around it, but the flag is not raised, so the frame is
     * built without the entity type check.
     */
    public void visitCheckUnassignedPtfInFirm() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }    

    public void visitDispersionBetweenCompositePortfolios() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    public void visitDispersionBetweenBenchmarkPortfolios() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    public void visitDispersionBetweenCompositeBenchmarks() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    public void visitDispersionSpreadOfReturn() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    public void visitMinMaxAccountSize() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    public void visitCompositeWithoutBenchmark() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    /**
     * The resolver and the purger below share one right.
     */
    public void visitIaDependencyEntityResolver() {
        createMoFollowUpIFrame(TechUnitRightType.IA_DEPENDENCY_ENTITY_RESOLVER);
    }

    public void visitIaDependencyEntityPurger() {
        createMoFollowUpIFrame(TechUnitRightType.IA_DEPENDENCY_ENTITY_RESOLVER);
    }

    public void visitInstrVolatilityEffect() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_VOLATILITY_EFFECT);
    }

    public void visitPurgeVolatilityDuration() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_VOLATILITY_DURATION);
    }

    public void visitPurgeVolatilitySurface() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_VOLATILITY_SURFACE);
    }

    public void visitIaRecomputeValuations() {
        createMoFollowUpIFrame(TechUnitRightType.LAUNCH_RECALCULATE_VALUATIONS);
        
    }

    public void visitLinkedFundValuation() {
        createMoFollowUpIFrame(TechUnitRightType.LINKED_FUND_VALUATION_FOLLOW_UP);
    }

    /**
     * Like visitCheckUnassignedPtfInFirm, this leaves compositeCheck false, so it always builds
     * when reached.
     */
    public void visitUnassignedComposite() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    public void visitCompositionsChanges() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    /**
     * These workflow visits, and generation, delivery and retry generation further down, have
     * empty bodies and so yield no review.
     */
    public void visitTriggerWorkflow() {
    }

    public void visitCheckWorkflow() {
    }

    public void visitPurgeAssetBreakdown() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_ASSET_BREAKDOWN_RESULT);
    }

    public void visitPurgeAssetAllocation() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_ASSET_ALLOCATION_RESULT);
    }

    /**
     * Each purge visit for a risk type loads the same icon as its follow-up counterpart before
     * building.
     */
    public void visitPurgeRiskExPost() {
        frameIcon = IconsResource.getImageIcon("action.followup.expost");
        createMoFollowUpIFrame(TechUnitRightType.PURGE_RISK_EX_POST);
    }

    public void visitPurgeRiskExAnte() {
        frameIcon = IconsResource.getImageIcon("action.followup.exante");
        createMoFollowUpIFrame(TechUnitRightType.PURGE_RISK_EX_ANTE);
    }

    public void visitPurgeRiskAmpere() {
        frameIcon = IconsResource.getImageIcon("action.followup.ampere");
        createMoFollowUpIFrame(TechUnitRightType.PURGE_RISK_AMPERE);
    }

    public void visitPurgeWorkflow() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_WORKFLOW);
    }

    public void visitGeneration() {
    }

    public void visitDelivery() {
    }

    public void visitRetryGeneration() {
    }

    public void visitReportFromTemplate() {
        createMoFollowUpIFrame(TechUnitRightType.NO_RIGHT_DEFINED);
    }

    public void visitChangeClosePeriod() {
        createMoFollowUpIFrame(TechUnitRightType.NO_RIGHT_DEFINED);
    }

    public void visitPortfolioRevaluation() {
        createMoFollowUpIFrame(TechUnitRightType.PTF_REVALUATION_FOLLOW_UP);
    }

    public void visitHoldingsSimulation() {
        createMoFollowUpIFrame(TechUnitRightType.HOLDINGS_SIMULATION_FOLLOW_UP);
    }
    
    public void visitPortfolioDoubleCounting() {
        createMoFollowUpIFrame(TechUnitRightType.PTF_DOUBLE_COUNTING_FOLLOW_UP);
    }

    public void visitPurgeCrossHoldings() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_CROSS_HOLDINGS_FOLLOW_UP);
    }

    public void visitPriceRevaluationPreparation() {
        createMoFollowUpIFrame(TechUnitRightType.PRICE_REVALUATION_PREPARATION_FOLLOW_UP);
    }

    /**
     * The GIPS compute visits and their purge counterparts each carry their own right. The
     * recompute-after-impact visits near the end reuse the compute rights.
     */
    public void visitComputePortfolioReturns() {
        createMoFollowUpIFrame(TechUnitRightType.GIPS_PORTFOLIO_RETURNS_FOLLOW_UP);

    }

    public void visitPurgeCompositeData() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_GIPS_PORTFOLIO_RETURNS_RESULT);
    }

    public void visitComputeResults() {
        createMoFollowUpIFrame(TechUnitRightType.GIPS_CALCULATION_FOLLOW_UP);
    }

    public void visitPurgeCompositeResults() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_GIPS_CALCULATION_RESULT);
    }

    public void visitComputeAUM() {
        createMoFollowUpIFrame(TechUnitRightType.GIPS_AUM_CALCULATION_FOLLOW_UP);
    }

    public void visitPurgeAUMResults() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_GIPS_AUM_RESULT);
    }

    /**
     * The three portfolio returns checks raise the composite flag, so each build depends on the
     * GIPS check data entity type matching this execution.
     */
    public void visitPortfolioReturnsMarketValuesCheck() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    public void visitPortfolioReturnsCheck() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    public void visitPortfolioReturnsBmkCheck() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }
    
    public void visitKIID() {
        createMoFollowUpIFrame(TechUnitRightType.TOTAL_RETURN_FOLLOW_UP);
    }
    
    /**
     * Grouped frame with main id 413. Its definitions come straight from TreatmentDefinitionType,
     * while visitKIID and the recompute visit show a single definition under the same right.
     */
    public void visitTotalReturnAndKIID() {
        createMoFollowUpIFrame(TechUnitRightType.TOTAL_RETURN_FOLLOW_UP, 413,
                TreatmentDefinitionType.getTotalReturnTreatmendDefs());
    }

    public void visitRecomputeTotalReturnAfterImpact() {
        createMoFollowUpIFrame(TechUnitRightType.TOTAL_RETURN_FOLLOW_UP);
    }

    public void visitRunWorkflow() {
        createMoFollowUpIFrame(TechUnitRightType.NO_RIGHT_DEFINED);
    }

    public void visitRunAdditionnalProcess() {
        createMoFollowUpIFrame(TechUnitRightType.NO_RIGHT_DEFINED);
    }

    public void visitGuiseIndicator() {
        createMoFollowUpIFrame(TechUnitRightType.GUISE_FOLLOW_UP);
    }

    /**
     * Uses the general INDEX right rather than REVIEW_INDEX_CHECK.
     */
    public void visitCheckFilteredIndex() {
        createMoFollowUpIFrame(TechUnitRightType.INDEX);
    }

    /**
     * Grouped frame with main id 43 over the repository's classification check definitions.
     */
    public void visitCheckClassification() {
        createMoFollowUpIFrame(TechUnitRightType.CHECK_CLASSIFICATION_FOLLOW_UP, 43, TreatmentDefinitionType
                .getClassificationCheckDefIds(BrabetorTreatmentsTypeRepository.get()));
    }

    public void visitDataImport() {
        createMoFollowUpIFrame(TechUnitRightType.LAUNCH_DATA_IMPORT);
    }

    public void visitPurgeInspectionResults() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_INSPECTION_RESULTS_FOLLOW_UP);
    }

    public void visitPurgeTotalReturnResults() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_TREATMENT_FOLLOW_UP);
    }

    public void visitPurgeTreatementInfo() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_TREATMENT_FOLLOW_UP);
    }

    public void visitPurgeEquityResults() {
        frameIcon = IconsResource.getImageIcon("action.followup.brinson");
        createMoFollowUpIFrame(TechUnitRightType.PURGE_EQUITY_RESULTS_FOLLOW_UP);
    }

    public void visitPurgeFIAResults() {
        frameIcon = IconsResource.getImageIcon("action.followup.fia");
        createMoFollowUpIFrame(TechUnitRightType.PURGE_FIA_RESULTS_FOLLOW_UP);
    }

    public void visitPurgeChecksResults() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_CHECKS_RESULTS_FOLLOW_UP);
    }

    public void visitPurgeDataImport() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_DATA_IMPORT);
    }

    /**
     * The only visit that builds a tabbed frame, and its right is fixed inside the helper instead
     * of being passed in.
     */
    public void visitYieldCurveGeneration() {
        createYieldCurveMoFollowUpTabbedIFrame();
    }
    
    public void visitSequence() {
        createMoFollowUpIFrame(TechUnitRightType.NO_RIGHT_DEFINED);
    }

    public void visitManualValidation() {
        createMoFollowUpIFrame(TechUnitRightType.NO_RIGHT_DEFINED);
    }

    public void visitPtfValuationAdjustment() {
        createMoFollowUpIFrame(TechUnitRightType.PTF_VALO_ADJUST_FOLLOW_UP); 
    }

    /**
     * All four multi-factor risk checks share CHECK_RISK_MULTIFACTOR_FOLLOW_UP and show only their
     * own definition.
     */
    public void visitCheckAnalyticsRiskExAnteMultiFactor() {
        createMoFollowUpIFrame(TechUnitRightType.CHECK_RISK_MULTIFACTOR_FOLLOW_UP);        
    }

    public void visitCheckPricesRiskExAnteMultiFactor() {
        createMoFollowUpIFrame(TechUnitRightType.CHECK_RISK_MULTIFACTOR_FOLLOW_UP);        
    }

    public void visitCheckYieldCurvesRiskExAnteMultiFactor() {
        createMoFollowUpIFrame(TechUnitRightType.CHECK_RISK_MULTIFACTOR_FOLLOW_UP);        
    }

    public void visitCheckExchangeRatesRiskExAnteMultiFactor() {
        createMoFollowUpIFrame(TechUnitRightType.CHECK_RISK_MULTIFACTOR_FOLLOW_UP);        
    }

    public void visitRecomputeFirmAUMAfterImpact() {
        createMoFollowUpIFrame(TechUnitRightType.GIPS_AUM_CALCULATION_FOLLOW_UP);        
    }

    public void visitRecomputePtfReturnAfterImpact() {
        createMoFollowUpIFrame(TechUnitRightType.GIPS_PORTFOLIO_RETURNS_FOLLOW_UP);                
    }

    public void visitRecomputeCompositeResultAfterImpact() {
        createMoFollowUpIFrame(TechUnitRightType.GIPS_CALCULATION_FOLLOW_UP);                
    }
    
    public void visitRimesValidation() {
        createMoFollowUpIFrame(TechUnitRightType.LAUNCH_RIMES_VALIDATION);        
    }

    public void visitDataExtract() {
        createMoFollowUpIFrame(TechUnitRightType.DE_FORMAT_VIEWER);
    }
    
    public void visitFiaDataControl() {
        frameIcon = IconsResource.getImageIcon("action.followup.fia");
        createMoFollowUpIFrame(TechUnitRightType.FIA_DATA_CONTROL_FOLLOW_UP);
    }

    public void visitPurgeFiaDataControl() {
        frameIcon = IconsResource.getImageIcon("action.followup.fia");
        createMoFollowUpIFrame(TechUnitRightType.PURGE_FIA_DATA_CONTROL_FOLLOW_UP);
    }

    public void visitIrr() {
        createMoFollowUpIFrame(TechUnitRightType.LAUNCH_IRR);
    }
    
    /**
     * Uses the IRR run icon for the purge, while visitIrr keeps the default icon.
     */
    public void visitPurgeIrrResults() {
        frameIcon = IconsResource.getImageIcon("irr.run");
        createMoFollowUpIFrame(TechUnitRightType.PURGE_IRR_RESULTS);
    }

    /**
     * These GIPS data checks raise the composite flag, so each one opens only when the executed
     * entity type matches and an executed entity id is present.
     */
    public void visitCheckMissingCompositeBenchmarkValuations() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    public void visitCheckMissingFxRates() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    public void visitCheckMissingRiskFreeRates() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    public void visitCheckPortfolioNotAssignedToFirm() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    public void visitCheckPortfolioWithSignificantCashflow() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
    }

    public void visitCheckCompositeWithoutPortfolio() {
        compositeCheck = true;
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_GIPS_CHECK);
        
    }
    
    /**
     * Grouped frame with main id 330 over the repository's currency check definitions.
     */
    public void visitCheckCurrencyMissingFxRates() {
        createMoFollowUpIFrame(TechUnitRightType.REVIEW_CURRENCY_CHECK, 330,
                TreatmentDefinitionType.getCurrencyCheckDefIds(BrabetorTreatmentsTypeRepository.get()));
    }

    public void visitCheckInstrumentData() {
        createMoFollowUpIFrame(TechUnitRightType.INSTRUMENT_DATA_CHECKS_FOLLOW_UP);
    }

    public void visitPurgeInstrumentDataChecks() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_INSTRUMENT_DATA_CHECKS_FOLLOW_UP);
    }

    public void visitMixedSourcesAnalyticsGeneration() {
        createMoFollowUpIFrame(TechUnitRightType.MIXED_SOURCES_ANALYTICS_GENERATION);        
    }

    public void visitLaunchChaining() {
        createMoFollowUpIFrame(TechUnitRightType.LAUNCH_CHAINING);
    }

    public void visitPurgeChainingResults() {
        createMoFollowUpIFrame(TechUnitRightType.PURGE_CHAINING_RESULTS);
    }

    public void visitUpdateFactsetPortfolioFlag() {
        createMoFollowUpIFrame(TechUnitRightType.UPDATE_FACTSET_PORTFOLIO_FLAG);
    }

    public void visitPortfolioInternalReturns() {
        createMoFollowUpIFrame(TechUnitRightType.LAUNCH_PORTFOLIO_DECOMPOSED_PERFORMANCE);
    }

    /**
     * Generating calendars and purging calendar days both use the CALENDAR right.
     */
    public void visitCalendarGeneration() {
        createMoFollowUpIFrame(TechUnitRightType.CALENDAR);
        
    }

    /**
     * The icon is set before building so the functor captures it.
     */
    public void visitPurgePortfolioDecomposedPerformanceResults() {
        frameIcon = IconsResource.getImageIcon("action.followup.decomposed.performances");
        createMoFollowUpIFrame(TechUnitRightType.PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS_FOLLOW_UP);
    }

    public void visitPurgeCalendarDays() {
        createMoFollowUpIFrame(TechUnitRightType.CALENDAR);        
    }

    /**
     * Single-definition path. It reads the executed definition id and, if verification passes,
     * shows that definition alone as both the main id and the only list entry. For example,
     * definition 57 gives a main id of 57 and the list {57}. If verification fails,
     * openReviewFunctor keeps its previous value, which is null on a fresh visitor.
     */
    private void createMoFollowUpIFrame(TechUnitRightType.MoTechUnitRight rightMo) {
        Integer treatmentDefId = treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID);
        if (verifyEntityType(treatmentDefId)) {
            createMoFollowUpIFrame(rightMo, treatmentDefId, new Integer[] { treatmentDefId });
        }
    }

    /**
     * Grouped path and end point of the single path. The execution id comes from the managed
     * object, and the builder receives the list, the main id and that execution id. The functor
     * takes the current frameIcon, so any icon set by the visit method has to be set before this
     * runs.
     */
    private void createMoFollowUpIFrame(TechUnitRightType.MoTechUnitRight rightMo, Integer mainTreatmendDefId,
            Integer[] treatmentDefIds) {
        Long treatmentExecId = treatmentExecMo.get(TreatmentExecType.ID);
        MoFollowUpFrameBuilder builder = MoFollowUpFrameBuilder.init(treatmentDefIds, mainTreatmendDefId,
                treatmentExecId);
        openReviewFunctor = new OpenReviewFunctor(builder, frameIcon, rightMo, frameProvider);

    }

    /**
     * Gives the tabbed builder only the executed definition id and the execution id. There is no
     * id list and no entity type check here, so compositeCheck is never read on this path.
     */
    private void createYieldCurveMoFollowUpTabbedIFrame() {
        Integer treatmentDefId = treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID);
        Long treatmentExecId = treatmentExecMo.get(TreatmentExecType.ID);
        MoFollowUpTabbedFrameBuilder builder = MoFollowUpTabbedFrameBuilder.init(treatmentDefId, treatmentExecId);
        
        openReviewFunctor = new OpenReviewFunctor(builder, frameIcon, TechUnitRightType.YIELD_CURVE_FOLLOW_UP, frameProvider);
        
    }

    /**
     * Passes at once when compositeCheck is off. Otherwise the GIPS check data row for this
     * definition must have an ENTITY_TYPE equal to the execution's entity type id, and the
     * execution must have a non-null executed entity id. For example, row type 4 with execution
     * type 4 and entity 120 passes. Execution type 5, or a null entity id, fails.
     */
    private boolean verifyEntityType(Integer treatmentDefId) {
        boolean goodEntityType = true;

        if (compositeCheck) {
            Integer entityTypeId = getEntityTypeId(treatmentExecMo);
            ManagedObject gipsCheckDataTypeMo = getGipsCheckDataMo(treatmentDefId);
            // Integer.equals returns false when the execution's entity type id is null, so a
            // missing type fails the check rather than matching.
            goodEntityType = gipsCheckDataTypeMo.get(TGipsCheckDataTypeType.ENTITY_TYPE)
                    .equals(entityTypeId)
                    && treatmentExecMo.get(TreatmentExecType.EXEC_ENTITY_ID) != null;
        }
        return goodEntityType;
    }

    /**
     * Searches the initial managed objects of TGipsCheckDataTypeType for the row whose
     * TREATMENT_ID equals the given definition id.
     */
    private ManagedObject getGipsCheckDataMo(Integer treatmentDefId) {
        return TGipsCheckDataTypeType.INSTANCE.getInitialMos().findMo(TGipsCheckDataTypeType.TREATMENT_ID,
                treatmentDefId);
    }

    /**
     * Takes the managed object as a parameter, although it is always called with the
     * treatmentExecMo field.
     */
    private Integer getEntityTypeId(ManagedObject treatmentExecMo) {
        return treatmentExecMo.get(TreatmentExecType.ENTITY_TYPE_ID);
    }

}
