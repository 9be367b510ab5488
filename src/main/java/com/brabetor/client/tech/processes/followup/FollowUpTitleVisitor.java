/*
 * Builds the title text and frame icon shown for the follow-up of one treatment. The constructor
 * seeds a buffer with a review prefix, picked by whether the treatment definition id is a purge
 * treatment, and sets a generic follow-up icon. One visit method for the treatment's type then
 * appends that type's label. The label is either a localized resource string or the stringifier's
 * text for a TreatmentDefinitionInstances constant over the held MoSet, and some visits also swap
 * the icon. getTitleProvider exposes the buffer and icon as they stand at each read, so it
 * reflects visits made after it is created.
 */
package com.brabetor.client.tech.processes.followup;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public class FollowUpTitleVisitor implements TreatmentDefinitionType.Visitor {

    /**
     * Holds the prefix from getReviewTitle, followed by whatever the visit methods append. Nothing
     * here clears it, so two visits on the same instance give a title with both labels run
     * together after a single prefix.
     */
    private final StringBuffer titleBuffer;
    /**
     * Left non-final because some visit methods replace it. Until one of them runs, it holds the
     * generic follow-up icon set by both constructors.
     */
    private ImageIcon frameIcon;
    /**
     * Turns a TreatmentDefinitionInstances constant plus the MoSet into label text for most visit
     * methods. It comes either from a description handler or is MoStringifier.NULL, depending on
     * the constructor used.
     */
    private final MoStringifier stringifier;
    /**
     * Passed unchanged to every stringifier call. This instance never reads or changes it itself.
     */
    private final MoSet moSet;

    /**
     * Package-level constructor that asks the description handler for the stringifier registered
     * for TreatmentDefinitionType.INSTANCE. Labels from stringifier-based visits therefore come
     * from that handler's description rules.
     */
    FollowUpTitleVisitor(int treatmentDefId, MoDescriptionHandler descriptionHandler, MoSet moSet) {
        this.moSet = moSet;
        // getReviewTitle reads only the id and static resources, so building the prefix before
        // stringifier is assigned does not depend on field order.
        titleBuffer = new StringBuffer(getReviewTitle(treatmentDefId));
        stringifier = descriptionHandler.getStringifier(TreatmentDefinitionType.INSTANCE);
        frameIcon = IconsResource.getImageIcon("action.followup");
    }

    /**
     * Public constructor without a description handler. Every stringifier-based visit appends
     * whatever MoStringifier.NULL produces, while visits that use ATRResource strings or swap
     * icons behave the same as with the other constructor.
     */
    public FollowUpTitleVisitor(int treatmentDefId, MoSet moSet) {
        this.moSet = moSet;
        titleBuffer = new StringBuffer(getReviewTitle(treatmentDefId));
        stringifier = MoStringifier.NULL;
        frameIcon = IconsResource.getImageIcon("action.followup");
    }


    /**
     * Returns a view rather than a copy. Each getTitle call converts the buffer at that moment,
     * and getFrameIcon returns the current field value. For example, a non-purge id followed by
     * visitEquity yields the Review text, then " - ", then the menu.attrib_action text, together
     * with the brinson icon, even if the provider was obtained before the visit.
     */
    FollowUpTitleProvider getTitleProvider() {
        return new FollowUpTitleProvider() {
            public String getTitle() {
                return titleBuffer.toString();
            }

            public ImageIcon getFrameIcon() {
                return frameIcon;
            }
        };
    }

    /**
     * Equity attribution is one of the few types that both appends a resource label and replaces
     * the frame icon. visitPurgeEquityResults reuses the same brinson icon.
     */
    public void visitEquity() {
        titleBuffer.append(ATRResource.getString("menu.attrib_action"));
        frameIcon = IconsResource.getImageIcon("action.followup.brinson");
    }

    /**
     * Uses a fixed localized label, so the MoSet and stringifier play no part in this title.
     */
    public void visitIntegrationFuture() {
        titleBuffer.append(ATRResource.getString("menu.Derivates"));
    }

    /**
     * Appends the stringifier's text for the instrument-integration instance. With
     * MoStringifier.NULL, the text depends entirely on what that stringifier returns.
     */
    public void visitIntegrationInstrument() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_INSTRUMENT_INTEGRATION, moSet));
    }

    /**
     * Leaves the buffer and icon untouched. The title stays as the bare prefix with its trailing "
     * - " separator, and the icon stays generic.
     */
    public void visitControlSMSBond() {
    }

    public void visitControlSMSShare() {
    }

    /**
     * The benchmark valorisation visit and its two check variants each pass a distinct
     * TreatmentDefinitionInstances constant. This lets the stringifier tell them apart.
     */
    public void visitBenchmarkValorisation() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_BENCHMARK_VALORISATION, moSet));
    }
    
    public void visitCheckBenchmarkValorisation() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_BENCH_VALO, moSet));       
    }
    
    public void visitCheckBenchmarkConsistency() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_BENCH_CONSISTENCY, moSet));       
    }

    public void visitAssimilationInstrument() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_ASSIMILATION, moSet));
    }

    /**
     * Like the other empty visits, this adds no label, so the resulting title ends with the
     * separator.
     */
    public void visitIntegrationOption() {
    }

    public void visitControlNetValue() {
    }

    public void visitControlSMS() {
    }

    /**
     * All four cash-integration visits append the same CashCreation resource string. Their titles
     * are therefore identical and only the review prefix can differ.
     */
    public void visitIntegrationCashSMSAdjustment() {
        titleBuffer.append(ATRResource.getString("CashCreation"));
    }

    public void visitIntegrationCashCreate() {
        titleBuffer.append(ATRResource.getString("CashCreation"));
    }

    public void visitIntegrationCashMissingHolding() {
        titleBuffer.append(ATRResource.getString("CashCreation"));
    }

    public void visitIntegrationCash() {
        titleBuffer.append(ATRResource.getString("CashCreation"));
    }


    /**
     * Appends the ex-ante risk instance label and switches to the ex-ante icon.
     * visitPurgeRiskExAnte uses the same icon, so compute and purge windows look alike apart from
     * the prefix and label.
     */
    public void visitRiskExAnte() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_RISK_EX_ANTE, moSet));
        frameIcon = IconsResource.getImageIcon("action.followup.exante");
    }

    /**
     * Same pattern as ex-ante: stringifier label plus a dedicated icon, which visitPurgeRiskAmpere
     * also reuses.
     */
    public void visitRiskAmpere() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_RISK_AMPERE, moSet));
        frameIcon = IconsResource.getImageIcon("action.followup.ampere");
    }

    /**
     * Unlike ex-ante and ampere, the label here comes from a resource key rather than the
     * stringifier. The expost icon set here is shared with visitPurgeRiskExPost.
     */
    public void visitRiskExPost() {
        titleBuffer.append(ATRResource.getString("RiskExpostCalcul"));
        frameIcon = IconsResource.getImageIcon("action.followup.expost");
    }

    /**
     * Fixed localized label with the default icon left in place.
     */
    public void visitIntegrationIndexCoefficient() {
        titleBuffer.append(ATRResource.getString("menu.integration.indexCoef"));
    }


    /**
     * Fixed-income attribution sets the fia icon, which visitPurgeFIAResults reuses alongside its
     * own purge label.
     */
    public void visitFixedIncome() {
        titleBuffer.append(ATRResource.getString("menu.attrib_taux"));
        frameIcon = IconsResource.getImageIcon("action.followup.fia");
    }

    /**
     * Resource-based label, independent of the MoSet.
     */
    public void visitIntegrationOstNav100() {
        titleBuffer.append(ATRResource.getString("menu.integration.positionAjustment"));
    }

    public void visitBackfill() {
        titleBuffer.append(ATRResource.getString("menu.backfill"));
    }

    public void visitAssetBreakdown() {
        titleBuffer.append(ATRResource.getString("assetBreakdown"));
    }

    public void visitAssetAllocation() {
        titleBuffer.append(ATRResource.getString("assetAllocation"));
    }

    public void visitExternalPerf() {
        titleBuffer.append(ATRResource.getString("External.Performances"));
    }

    /**
     * The fallback visit appends nothing. A type routed here gets only the review prefix and the
     * generic icon.
     */
    public void visitDefault() {
    }

    /**
     * From here on, most check visits append the stringifier text for their own instance constant
     * and keep the default icon.
     */
    public void visitCheckMissingIndexLevel() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_MISSING_INDEX_LEVEL, moSet));
    }

    public void visitCheckMissingHoldings() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_MISSING_HOLDINGS, moSet));
    }

    /**
     * Appends the label of the significant subscription/redemption check instance, exactly as
     * named in the constant.
     */
    public void visitCheckAssetCashflow() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_SIGNIFICANT_SUBSCRIPTION_REDEMPTION, moSet));
    }

    public void visitCheckClassificationChanges() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_CLASSIFICATION_CHANGES, moSet));
    }

    /**
     * The EQA and FIA variants below pass separate constants, so their titles can differ even
     * though the methods are shaped alike.
     */
    public void visitEqaCheckPtfPerfReconciliation() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_EQA_CHECK_PTF_SIGNIFICANT_RETURN, moSet));
    }

    public void visitFiaCheckPtfPerfReconciliation() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_FIA_CHECK_PTF_SIGNIFICANT_RETURN, moSet));
    }

    public void visitEqaCheckPtfTotalReturnVsDecomposedReturn() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_EQA_ELEMENTARY_RETURN_RECONCILIATION_CHECK, moSet));
    }
    public void visitFiaCheckPtfTotalReturnVsDecomposedReturn() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_FIA_ELEMENTARY_RETURN_RECONCILIATION_CHECK, moSet));
    }
    /**
     * Appends the transaction-consistency instance label. That is the constant this visit passes
     * to the stringifier.
     */
    public void visitCheckDayByDayPtfReturn() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_TRANSACTION_CONSISTENCY, moSet));
    }

    public void visitCheckPortfolio() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_PORTFOLIO, moSet));
    }

    public void visitCheckFirm() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_FIRM, moSet));
    }

    public void visitCheckComposite() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_COMPOSITE, moSet));
    }

    public void visitCheckIndex() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_INDEX, moSet));
    }

    public void visitCheckMissingPtfNav() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_PTF_MISSING_NAV, moSet));
    }

    public void visitCheckIndexConstituentConsistency() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_INDEX_CONSTITUENT_CONSISTENCY, moSet));
    }

    public void visitCheckIndexAbsoluteReturn() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_INDEX_SIGNIFICANT_RETURNS, moSet));
    }

    public void visitIndexReturnReconciliation() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_INDEX_RETURN_RECONCILIATION, moSet));
    }

    public void visitCheckPortfoliosAssociations() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_PORTFOLIOS_ASSOCIATIONS, moSet));
    }

    public void visitCheckUnassignedPtfInFirm() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_UNASSIGNED_PTF_IN_FIRM, moSet));
    }

    /**
     * The four dispersion checks each map to their own dispersion instance constant.
     */
    public void visitDispersionBetweenCompositePortfolios(){
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_DISPERSION_BETWEEN_COMPOSITE_PORTFOLIOS, moSet));
    }

    public void visitDispersionBetweenBenchmarkPortfolios(){
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_DISPERSION_BETWEEN_BENCHMARK_PORTFOLIOS, moSet));
    }

    public void visitDispersionBetweenCompositeBenchmarks(){
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_DISPERSION_BETWEEN_COMPOSITE_BENCHMARKS, moSet));
    }

    public void visitDispersionSpreadOfReturn(){
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_DISPERSION_SPREAD_OF_RETURN, moSet));
    }

    public void visitMinMaxAccountSize(){
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_MIN_MAX_ACCOUNT_SIZE, moSet));
    }
    
    public void visitCompositeWithoutBenchmark(){
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_COMPOSITE_WITHOUT_BENCHMARK, moSet));
    }

    /**
     * The entity resolver and entity purger visits use separate constants, so each gets its own
     * stringifier label.
     */
    public void visitIaDependencyEntityResolver() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_IA_DEPENDENCY_ENTITY_RESOLVER, moSet));
    }

    public void visitIaDependencyEntityPurger() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_IA_DEPENDENCY_ENTITY_PURGER, moSet));
    }

    public void visitInstrVolatilityEffect() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_INSTR_VOLATILITY_EFFECT, moSet));
    }

    public void visitPurgeVolatilityDuration() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_VOLATILITY_DURATION, moSet));
    }

    public void visitIaRecomputeValuations() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_IA_RECOMPUTE_VALUATIONS, moSet));
    }

    /**
     * Resource-based label, unlike the neighbouring stringifier-based purge and recompute visits.
     */
    public void visitLinkedFundValuation() {
        titleBuffer.append(ATRResource.getString("menu.integration.linkedFundValuation"));
    }

    public void visitPurgeVolatilitySurface() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_VOLATILITY_SURFACE, moSet));
    }

    public void visitUnassignedComposite() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_UNASSIGNED_COMPOSITE, moSet));
    }

    public void visitCompositionsChanges() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_COMPOSITE_MEMBERSHIPS_CHANGES, moSet));
    }

    /**
     * Generation, delivery and retry-generation visits add no label, leaving the title as the
     * prefix alone.
     */
    public void visitGeneration() {
    }

    public void visitDelivery() {
    }

    public void visitRetryGeneration() {
    }

    /**
     * Report-from-template is the only report-related visit here that appends a label.
     */
    public void visitReportFromTemplate() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_REPORT_FROM_TEMPLATE, moSet));
    }

    public void visitChangeClosePeriod() {
    }

    /**
     * The three portfolio integration visits below use fixed resource labels, not the stringifier.
     */
    public void visitPortfolioRevaluation(){
        titleBuffer.append(ATRResource.getString("menu.integration.ptfRevaluation"));
    }

    public void visitHoldingsSimulation(){
        titleBuffer.append(ATRResource.getString("menu.integration.holdingsSimulation"));
    }

    public void visitPortfolioDoubleCounting(){
        titleBuffer.append(ATRResource.getString("menu.integration.doubleCounting"));
    }

    public void visitPurgeCrossHoldings() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_CROSS_HOLDINGS, moSet));
    }

    public void visitPriceRevaluationPreparation(){
        titleBuffer.append(ATRResource.getString("menu.integration.priceRevaluationPreparation"));
    }

    /**
     * Also used by visitRecomputePtfReturnAfterImpact, which passes the same MO_PORTFOLIO_RETURNS
     * constant. The two therefore produce the same label.
     */
    public void visitComputePortfolioReturns(){
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PORTFOLIO_RETURNS, moSet));
    }

    public void visitPurgeCompositeData(){
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_CONSTITUANTS_DATA, moSet));
    }

    /**
     * Shares MO_COMPOSITE_COMPUTE_RESULTS with visitRecomputeCompositeResultAfterImpact.
     */
    public void visitComputeResults(){
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_COMPOSITE_COMPUTE_RESULTS, moSet));
    }

    public void visitPurgeCompositeResults()        {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_COMPOSITE_RESULTS, moSet));
    }

    /**
     * Shares MO_COMPUTE_FIRM_AUM with visitRecomputeFirmAUMAfterImpact, so both appear with the
     * same title text.
     */
    public void visitComputeAUM(){
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_COMPUTE_FIRM_AUM, moSet));
    }

    public void visitPurgeAUMResults() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_FIRM_AUM_RESULTS, moSet));
    }

    public void visitPortfolioReturnsMarketValuesCheck() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PORTFOLIO_RETURNS_MARKET_VALUES_CHECK, moSet));
    }

    public void visitPortfolioReturnsCheck() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PORTFOLIO_RETURNS_CHECK, moSet));
    }

    public void visitPortfolioReturnsBmkCheck() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PORTFOLIO_RETURNS_BMK_CHECK, moSet));
    }

    public void visitKIID() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_KIID, moSet));
    }

    public void visitTotalReturnAndKIID() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_TOTAL_RETURN_AND_KIID, moSet));
    }

    /**
     * Unlike the other after-impact recompute visits, this one passes its own
     * MO_IMPACT_TOTAL_RETURN constant.
     */
    public void visitRecomputeTotalReturnAfterImpact() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_IMPACT_TOTAL_RETURN, moSet));
    }

    /**
     * The multi-factor ex-ante visit and its purge keep the default icon, unlike the plain ex-ante
     * visits that switch to the ex-ante icon.
     */
    public void visitRiskExAnteMultiFactor() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_RISK_EX_ANTE_MULTI_FACTOR, moSet));
    }

    public void visitPurgeRiskExAnteMultiFactor() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_RISK_EX_ANTE_MULTI_FACTOR, moSet));
    }

    public void visitCheckMgtComment() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_MGT_COMMENT, moSet));
    }

    /**
     * The workflow run, trigger and check visits append nothing, while visitPurgeWorkflow does
     * append a label.
     */
    public void visitRunWorkflow() {
    }

    public void visitTriggerWorkflow() {
    }

    public void visitCheckWorkflow() {
    }

    public void visitPurgeAssetBreakdown() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_ASSET_BREAKDOWN, moSet));
    }

    public void visitPurgeAssetAllocation() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_ASSET_ALLOCATION, moSet));
    }

    /**
     * Purge visits for risk types pair a purge label with the same icon as the matching compute
     * visit. The purge-or-not difference in wording comes mainly from the prefix chosen by
     * getReviewTitle.
     */
    public void visitPurgeRiskExPost() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_RISK_EX_POST, moSet));
        frameIcon = IconsResource.getImageIcon("action.followup.expost");
    }

    public void visitPurgeRiskExAnte() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_RISK_EX_ANTE, moSet));
        frameIcon = IconsResource.getImageIcon("action.followup.exante");
    }

    public void visitPurgeRiskAmpere() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_RISK_AMPERE, moSet));
        frameIcon = IconsResource.getImageIcon("action.followup.ampere");
    }

    public void visitPurgeWorkflow() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_WORKFLOW, moSet));
    }

    public void visitPurgeChecksResults() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_CHECKS_RESULTS, moSet));
    }

    /**
     * No label is added for the additional-process type.
     */
    public void visitRunAdditionnalProcess() {
    }

    public void visitGuiseIndicator() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_GUISE_INDICATOR, moSet));
    }

    public void visitCheckFilteredIndex() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_FILTERED_INDEX, moSet));
    }

    /**
     * Fixed localized label for the classification check, separate from the stringifier-based
     * classification-changes visit.
     */
    public void visitCheckClassification() {
        titleBuffer.append(ATRResource.getString("classification.check"));
    }

    /**
     * The data import visit appends nothing, whereas visitPurgeDataImport appends its own purge
     * title.
     */
    public void visitDataImport() {
    }

    /**
     * Purge titles for equity and FIA results come from resource keys and reuse the icons of their
     * compute counterparts.
     */
    public void visitPurgeEquityResults() {
        titleBuffer.append(ATRResource.getString("purge.equity.title"));
        frameIcon = IconsResource.getImageIcon("action.followup.brinson");
    }

    public void visitPurgeFIAResults() {
        titleBuffer.append(ATRResource.getString("purge.fia.title"));
        frameIcon = IconsResource.getImageIcon("action.followup.fia");
    }

    public void visitPurgeDataImport() {
        titleBuffer.append(ATRResource.getString("purge.di.title"));
    }

    public void visitYieldCurveGeneration() {
        titleBuffer.append(ATRResource.getString("yieldCurve"));
    }

    /**
     * A sequence gets no label of its own here.
     */
    public void visitSequence() {
    }

    public void visitManualValidation() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_MANUAL_VALIDATION, moSet));
    }

    public void visitPtfValuationAdjustment() {
        titleBuffer.append(ATRResource.getString("menu.integration.ptfValuationAdjustment"));
    }

    /**
     * The three purge visits below use the followUp variants of their purge title keys.
     */
    public void visitPurgeTreatementInfo() {
        titleBuffer.append(ATRResource.getString("purge.treatment.info.title.followUp"));
    }

    public void visitPurgeInspectionResults() {
        titleBuffer.append(ATRResource.getString("inspection.purge.title.followUp"));
    }

    public void visitPurgeTotalReturnResults() {
        titleBuffer.append(ATRResource.getString("external.perf.purge.title.followUp"));
    }

    /**
     * The four multi-factor ex-ante check visits map to generic analytics, prices, yield curves
     * and exchange-rate check constants.
     */
    public void visitCheckAnalyticsRiskExAnteMultiFactor() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_ANALYTICS, moSet));
    }

    public void visitCheckPricesRiskExAnteMultiFactor() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_PRICES, moSet));
    }

    public void visitCheckYieldCurvesRiskExAnteMultiFactor() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_YIELD_CURVES, moSet));
    }

    public void visitCheckExchangeRatesRiskExAnteMultiFactor() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_EXCHANGE_RATES, moSet));
    }

    /**
     * Reuses the firm AUM compute constant, so the title matches visitComputeAUM apart from any
     * prefix difference.
     */
    public void visitRecomputeFirmAUMAfterImpact() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_COMPUTE_FIRM_AUM, moSet));
    }

    public void visitRecomputePtfReturnAfterImpact() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PORTFOLIO_RETURNS, moSet));
    }

    public void visitRecomputeCompositeResultAfterImpact() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_COMPOSITE_COMPUTE_RESULTS, moSet));
    }

    public void visitRimesValidation() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_RIMES_VALIDATION, moSet));
    }

    public void visitDataExtract() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_DATA_EXTRACT, moSet));
    }

    public void visitFiaDataControl() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_FIA_DATA_CONTROL, moSet));
    }

    public void visitPurgeFiaDataControl() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_FIA_DATA_CONTROL, moSet));
    }

    public void visitIrr() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_IRR, moSet));
    }

    public void visitPurgeIrrResults() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_IRR, moSet));
    }

  /**
   * The missing-data and assignment checks from here follow the usual pattern: one instance
   * constant per visit, default icon.
   */
  public void visitCheckMissingCompositeBenchmarkValuations() {
    titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS, moSet));
  }

  public void visitCheckMissingFxRates() {
    titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_MISSING_FX_RATES, moSet));
  }

  public void visitCheckMissingRiskFreeRates() {
    titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_MISSING_RISK_FREE_RATES, moSet));
  }

  public void visitCheckPortfolioNotAssignedToFirm() {
    titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM, moSet));
  }

  public void visitCheckPortfolioWithSignificantCashflow() {
    titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW, moSet));
  }

  public void visitCheckCompositeWithoutPortfolio() {
    titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_COMPOSITES_WITHOUT_PORTFOLIO, moSet));
  }

  public void visitCheckCurrencyMissingFxRates() {
    titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_CURRENCY_MISSING_FX_RATES, moSet));
  }

  public void visitCheckInstrumentData() {
    titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CHECK_INSTRUMENT_DATA, moSet));
  }

  public void visitPurgeInstrumentDataChecks() {
    titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_INSTRUMENT_DATA_CHECKS, moSet));
  }

    public void visitMixedSourcesAnalyticsGeneration() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_MIXED_SOURCES_ANALYTICS_GENERATION, moSet));
    }

    /**
     * Launching a chaining and purging its results use separate instance constants.
     */
    public void visitLaunchChaining() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_LAUNCH_CHAINING, moSet));
    }

    public void visitPurgeChainingResults() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_CHAINING_RESULTS, moSet));
    }

    public void visitUpdateFactsetPortfolioFlag() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_UPDATE_FACTSET_PORTFOLIO_FLAG, moSet));
    }

    /**
     * Appends the label of the decomposed-performance instance. Its purge counterpart,
     * visitPurgePortfolioDecomposedPerformanceResults, instead uses a resource string and a
     * dedicated icon.
     */
    public void visitPortfolioInternalReturns() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PORTFOLIO_DECOMPOSED_PERFORMANCE, moSet));
    }

    public void visitCalendarGeneration() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_CALENDAR_GENERATION, moSet));
    }

    /**
     * One of the few purge visits with an icon of its own rather than one shared with a compute
     * visit.
     */
    public void visitPurgePortfolioDecomposedPerformanceResults() {
        titleBuffer.append(ATRResource.getString("purge.portfolio.decomposed.performances.title"));
        frameIcon = IconsResource.getImageIcon("action.followup.decomposed.performances");
    }

    public void visitPurgeCalendarDays() {
        titleBuffer.append(stringifier.toString(TreatmentDefinitionInstances.MO_PURGE_CALENDAR_DAYS, moSet));
    }

    /**
     * Decides the prefix from the id alone, by asking TreatmentDefinitionType whether it names a
     * purge treatment. For a purge id the result is the Review.purge text plus " - "; otherwise it
     * is the Review text plus " - ". The separator is always added, so the appended label reads
     * after it, and visits that add nothing leave it dangling at the end.
     */
    private String getReviewTitle(int treatmentDefId) {
        if (TreatmentDefinitionType.isPurgeTreatment(treatmentDefId)) {
            return ATRResource.getString("Review.purge") + " - ";
        }
        else  {
            return ATRResource.getString("Review") + " - ";
        }

    }


}
