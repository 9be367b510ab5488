/*
 * Turns one treatment execution into an action that opens the screen showing its results. The
 * caller dispatches the execution's definition type to one visit method. That method either leaves
 * openResultsFunctor null or stores an OpenResultsFunctor built from a FrameInfo (frame class or
 * builder, unit right, icon, command), a post-process functor, a frame provider and a
 * single-or-many flag. isSupported, getAccess, open and getResultIcon all read that one field, so
 * a visit must run before any of them. Each post-process functor reads the execution's entity
 * columns and numbered parameters, then passes FrameProvider.init a callback that fills the opened
 * frame.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.attrib.client.frames.CheckResultIFrame;
import com.brabetor.attrib.client.frames.portfolio.HoldingMainIFrame;
import com.brabetor.attrib.client.menus.functors.CheckResults;
import com.brabetor.attrib.client.panels.batch.workflow.WorkflowCheckProcessFunctor;
import com.brabetor.attrib.client.panels.batch.workflow.WorkflowPostProcessFunctor;
import com.brabetor.attrib.client.panels.batch.workflow.WorkflowTriggerProcessFunctor;
import com.brabetor.attrib.client.panels.reporting.generation.audit.GenerationAuditIFrame;
import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.panels.restitution.brinson.RestitutionBrinsonMainFrame;
import com.brabetor.attrib.client.panels.workflow.dashboard.ProcessDashBoardIFrame;
import com.brabetor.attribtaux.client.restitution.fixedIncome.mainpanels.RestitutionFIAMainFrame;
import com.brabetor.client.assetallocation.results.AssetAllocationResultsIFrame;
import com.brabetor.client.checks.fiadatacontrol.filter.FilterCriteria;
import com.brabetor.client.checks.fiadatacontrol.results.DataControlResultFrame;
import com.brabetor.client.checks.gips.CompositeCheckResultsIFrame;
import com.brabetor.client.checks.instrument.results.InstrumentCheckResultFrame;
import com.brabetor.client.classification.RestitutionClassificationIFrame;
import com.brabetor.client.composites.gips.crossHoldings.CrossHoldingIFrame;
import com.brabetor.client.composites.gips.portfolioreturns.GipsPortfolioReturnsResultsFrame;
import com.brabetor.client.composites.gips.results.aum.GipsAumResultsFrame;
import com.brabetor.client.composites.gips.results.restitution.historical.GipsHistoricalResultsFrame;
import com.brabetor.client.composites.gips.results.restitution.panel.GipsResultsFrame;
import com.brabetor.client.datamgt.benchmark.valuation.BenchmarkValuationFrame;
import com.brabetor.client.datamgt.curves.display.YieldCurveDisplayIFrame;
import com.brabetor.client.datamgt.index.IndexValorizationIFrame;
import com.brabetor.client.di.audit.DIDashboardAuditFrame;
import com.brabetor.client.eqafia.irr.ResultsIrrFrame;
import com.brabetor.client.framemanager.types.HoldingMainFrameType;
import com.brabetor.client.frames.ResultsFrame;
import com.brabetor.client.internalperf.HistoricalPerfFrame;
import com.brabetor.client.reporting.commentaries.managementcomment.ManagementCommentAssociationFrame;
import com.brabetor.client.risk.ampere.restitution.RiskAmpereRestitutionFrame;
import com.brabetor.client.risk.exante.restitution.RestitutionRiskExAnteFrame;
import com.brabetor.client.risk.expost.RiskExPostRestitutionIFrame;
import com.brabetor.client.risk.multifactor.restitution.RiskMultiFactorRestitutionFrame;
import com.brabetor.client.tech.processes.utils.FrameProvider;
import com.brabetor.client.tech.processes.utils.FrameProviderFactory;
import com.brabetor.client.tech.processes.utils.OpenVisitor;
import com.brabetor.client.totalreturn.assetbreakdown.AssetBreakdownResultsIFrame;
import com.brabetor.client.totalreturn.externalperf.frames.ExternalPerfResultIFrame;
import com.brabetor.client.totalreturn.guise.GuiseRestitutionIFrame;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GuiApplicationMainFrame;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.menus.FrameBuilder;
import com.brabetor.gui.util.SystemPlatformUtil;
import com.brabetor.interfaces.reporting.operations.LoadPdfOperationContext;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.di.audit.DISessionExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentDetailType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.period.PeriodSettingAssocType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.reporting.audit.RepAuditType;
import com.brabetor.metamodel.reporting.generation.RepGenerationType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.entities.EntitySelectionMode;
import com.brabetor.metamodel.typology.entities.EntitySelectionModeUtils;
import com.brabetor.metamodel.typology.utils.FrequencyComparableProvider;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.metamodel.workflow.WFHeaderExecType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.repository.BrabetorTreatmentsTypeRepository;
import com.brabetor.treatments.repository.checks.ControlPhase;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

import java.awt.event.ActionListener;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.ImageIcon;
import javax.swing.JInternalFrame;

import org.apache.commons.io.FileUtils;

/**
 * Visitor pour ouvrir l'écran qui correspond à l'exécution sélectionnées
 */
public class OpenResultsVisitor implements OpenVisitor, TreatmentDefinitionType.Visitor {

    /**
     * Passed to OpenResultsFunctor as its last argument, to allow several frames or only one.
     */
    private static final boolean IS_MANY_FRAME = true;
    /**
     * Every OpenResultsFunctor built in this class receives either this constant or IS_MANY_FRAME
     * as its last argument. The workflow, check, data import, yield curve, external performance
     * and generic screens use the single-frame value. The restitution screens and the generation
     * audit use the many-frame one.
     */
    private static final boolean IS_SINGLE_FRAME = false;
    // functor pour ouvrir le résultat si supporté
    private OpenResultsFunctor openResultsFunctor = null;

    /**
     * The execution being visited. Every visit method reads it, and so do the entity-type helpers
     * such as isPortfolioCentric. This holds even when openCheckResult receives a different
     * execution, because that method still reads the entity type from this field.
     */
    private final ManagedObject execMo;
    /**
     * Used for the queries that run during a visit: the portfolio lot lookup, the validation
     * chain, the child executions and the generation audit. It is also handed to each post-process
     * functor, which runs its own parameter loading with it when the action is opened.
     */
    private final MoAccess moAccess;
    /**
     * Each visit method that sets a functor asks this factory for a fresh FrameProvider. The index
     * coefficient visit also registers a precondition on the factory before asking, so the order
     * of those two calls matters there.
     */
    private final FrameProviderFactory frameProviderFactory;

    /**
     * Only stores the three dependencies. Until a visit method runs, openResultsFunctor stays
     * null, so isSupported is false, getAccess returns Access.NONE, open does nothing and
     * getResultIcon returns null.
     */
    public OpenResultsVisitor(ManagedObject execMo,
                              FrameProviderFactory frameProviderFactory, MoAccess moAccess) {

        this.frameProviderFactory = frameProviderFactory;
        this.execMo = execMo;
        this.moAccess = moAccess;
    }

    @Override
    public void open() throws Exception {
        // Does nothing when the visited treatment has no result screen.
        if (openResultsFunctor != null) {
            openResultsFunctor.run();
        }
    }

    @Override
    public Access getAccess(MoAccess access) {
        // With no functor there is nothing to open, so no access is granted.
        if (openResultsFunctor == null) {
            return Access.NONE;
        }

        // The decision rests only on the unit right held in the functor's FrameInfo. It is
        // evaluated for the MoAccess passed in and that access's locale, not for the MoAccess
        // stored in this visitor. The enabled flag is not consulted here, so a disabled functor
        // can still be reported as accessible.
        return AccessFactory.init(access, access.getLocale()).accessible(openResultsFunctor.getRightMo());
    }

    @Override
    public boolean isSupported() {
        // on autorise si le functor est actif
        return openResultsFunctor != null && openResultsFunctor.isEnabled();
    }

    /**
     * Every empty visit method leaves openResultsFunctor as it was. For these treatment types,
     * isSupported therefore stays false and open has no effect.
     */
    @Override
    public void visitIntegrationFuture() {

    }

    @Override
    public void visitIntegrationInstrument() {

    }

    @Override
    public void visitControlSMSBond() {
        // The check visits that call openCheckResult pass this execution directly. The screen is
        // then chosen from the check phase of its definition and from its entity type. If the
        // phase is unknown or no entity branch matches, the functor stays unset.
        this.openCheckResult(execMo);
    }

    @Override
    public void visitControlSMSShare() {

    }

    @Override
    public void visitBenchmarkValorisation() {
        // Benchmark valuation results are allowed in several frames. Which benchmark is displayed
        // is resolved only when the action runs, inside BenchmarkOpenResultsFunctor, from the
        // entity type and parameter 503.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                BenchmarkValuationFrame.class,
                TechUnitRightType.BENCHMARK_DATA,
                IconsResource.getImageIcon("preview.icon"),
                "BENCH_VALUATION_ACTION");

        FrameProvider frameProvider = frameProviderFactory.get();
        // BenchmarkOpenResultsFunctor takes the frame provider before the MoAccess. Most other
        // functors in this class take the MoAccess first.
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new BenchmarkOpenResultsFunctor(execMo, frameProvider, moAccess), frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitCheckBenchmarkValorisation() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckBenchmarkConsistency() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitAssimilationInstrument() {

    }

    @Override
    public void visitIntegrationOption() {

    }

    @Override
    public void visitControlNetValue() {

    }

    @Override
    public void visitControlSMS() {

    }

    @Override
    public void visitIntegrationCashSMSAdjustment() {

    }

    @Override
    public void visitIntegrationCashCreate() {

    }

    @Override
    public void visitIntegrationCashMissingHolding() {

    }

    @Override
    public void visitIntegrationCash() {

    }

    @Override
    public void visitRiskExAnte() {
        // RISK_EX_ANTE_RESULTS is the right that getAccess evaluates for this action. The functor
        // attached below initialises the frame only when the execution's entity type is 1.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                RestitutionRiskExAnteFrame.class,
                TechUnitRightType.RISK_EX_ANTE_RESULTS,
                IconsResource.getImageIcon("action.restitution-risk-Exante"),
                "RISK_EXANTE_RESTITUTION_MENU_ACTION");

        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new RiskExAntePostProcessFunctor(execMo,
                moAccess, frameProvider), frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitRiskExAnteMultiFactor() {
        // Same arrangement as the ex-ante visit, with the multi-factor frame and right. Its
        // functor passes a single date, parameter 502, to the frame.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                RiskMultiFactorRestitutionFrame.class,
                TechUnitRightType.RISK_EX_ANTE_MULTI_FACTOR_RESULTS,
                IconsResource.getImageIcon("action.restitution-risk-ExanteMultiFactor"),
                "RISK_EXANTE_MULTI_FACTOR_RESTITUTION_MENU_ACTION");

        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new RiskExAnteMultiFactorPostProcessFunctor(execMo,
                moAccess, frameProvider), frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitPurgeRiskExAnteMultiFactor() {

    }

    @Override
    public void visitCheckMgtComment() {
        // Management comment checks open through GenericProcessFunctor with a single frame. That
        // functor fills the frame only when it is a ResultsFrame, using the entity, the date from
        // parameter 502 (or 504 when 502 is absent) and the execution id.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                ManagementCommentAssociationFrame.class,
                TechUnitRightType.MANAGEMENT_COMMENTS,
                IconsResource.getImageIcon("commentary.assoc.comment"),
                "MANAGEMENT_COMMENTS");
        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new GenericProcessFunctor(execMo, moAccess, frameProvider),
                frameProvider, IS_SINGLE_FRAME);
    }

    @Override
    public void visitRiskExPost() {
        // The ex-post functor passes the entity id, the entity type, parameter 505 as an integer
        // and parameter 504 as a date. Unlike the ex-ante functors, it does not restrict itself to
        // one entity type.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                RiskExPostRestitutionIFrame.class,
                TechUnitRightType.RISK_EX_POST_RESULTS,
                IconsResource.getImageIcon("action.restitution-risk-Expost"),
                "RISK_EXPOST_RESTITUTION_MENU_ACTION");

        FrameProvider frameProvider = frameProviderFactory.get();

        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new RiskExPostPostProcessFunctor(execMo,
                moAccess, frameProvider), frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitIntegrationIndexCoefficient() {
        // The id is read here so the precondition lambda registered below closes over this value.
        // isOneIndexSelected returns false for a null id or for
        // CompositeIndexType.ALL_INDICES_ID_5, and true for any other id.
        Integer indexId = getEntityId(execMo);

        // For entity type 52 the method returns before any functor is set, so isSupported returns
        // false and open does nothing.
        if (Integer.valueOf(52).equals(getEntityTypeId(execMo))) {
            return;
        }

        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                IndexValorizationIFrame.class,
                TechUnitRightType.LAUNCH_INDEX_ADJUST,
                IconsResource.getImageIcon("action_treatment"),
                "INDEX_COEF_MENU_ACTION");

        // The precondition must be registered before frameProviderFactory.get() so that the
        // provider built next picks it up. It is checked against the entity id captured here.
        frameProviderFactory.setPreconditionFunctor(() -> IndexValorizationProcessFunctor.isOneIndexSelected(indexId));

        FrameProvider frameProvider = frameProviderFactory.get();

        // The functor displays valuations for the entity id between the dates in parameters 503
        // and 504.
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new IndexValorizationProcessFunctor(execMo, moAccess,
                frameProvider), frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitFixedIncome() {
        // The fixed income frame is filled only for entity type 1. The period id is resolved
        // through PeriodSettingHelper from the loaded period tables.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                RestitutionFIAMainFrame.class,
                TechUnitRightType.FIA_RESULTS,
                IconsResource.getImageIcon("action.restitution-taux"),
                "RESTITUTION_TAUX_MENU_ACTION");

        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new FixedIncomePostProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitEquity() {
        // The equity frame opens for every entity type. It is filled only for type 1, with the
        // portfolio, the configuration from parameter 532, a resolved period id and the date from
        // parameter 502.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                RestitutionBrinsonMainFrame.class,
                TechUnitRightType.EQUITY_ATTRIBUTION_RESULTS,
                IconsResource.getImageIcon("action.restitution-action"),
                "ATTRIBUTION_RESTITUTION_MENU_ACTION");

        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new EquityPostProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitIrr() {
        // The IRR frame is always filled. It receives the entity id, parameter 532, the date from
        // parameter 502 and a flag from parameter 598.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                ResultsIrrFrame.class,
                TechUnitRightType.IRR_RESULTS,
                IconsResource.getImageIcon("irr.result"),
                "IRR_RESULT_MENU_ACTION");

        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new IrrPostProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitPurgeIrrResults() {

    }

    @Override
    public void visitIntegrationOstNav100() {

    }

    @Override
    public void visitBackfill() {
        // BackfillPostProcessFunctor loads no parameters. It uses only the execution's entity id
        // and entity type to decide how the holdings frame is initialised.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                HoldingMainIFrame.class,
                TechUnitRightType.VL_HOLDINGS,
                IconsResource.getImageIcon("action.vl"),
                "PORTFOLIO_POSITION_ACTION");
        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new BackfillPostProcessFunctor(execMo, frameProvider),
                frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitAssetBreakdown() {
        // Built with the three-argument FrameInfo form, which supplies no icon.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                AssetBreakdownResultsIFrame.class,
                TechUnitRightType.ASSET_BREAKDOWN_RESULT,
                "ASSET_BREAKDOWN_ACTION_RESULT");
        FrameProvider frameProvider = frameProviderFactory.get();
        // Entity types 1 and 13 get a selection initialised from the execution; all others open
        // the frame with no selection.
        if (isPortfolioCentric()) {
            this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                    new GenericProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_SINGLE_FRAME);
        } else {
            this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                    new GenericProcessNoSelectionFunctor(execMo, moAccess, frameProvider), frameProvider, IS_SINGLE_FRAME);
        }
    }

    @Override
    public void visitAssetAllocation() {
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                AssetAllocationResultsIFrame.class,
                TechUnitRightType.ASSET_ALLOCATION_RESULT,
                IconsResource.getImageIcon("help.icon"),
                "ASSET_ALLOCATION_RESULTS_ACTION");
        FrameProvider frameProvider = frameProviderFactory.get();
        // The functor is created before the checks below so that setEnabled can switch it. Both
        // outcomes keep a non-null functor, so only isSupported changes, not getAccess.
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new AssetAllocationPostProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_MANY_FRAME);
        // on calcule si l'action a accessible ou non
        Integer entityId = getEntityId(execMo);
        Integer entityTypeId = getEntityTypeId(execMo);
        ManagedObject portfolioLotMo = null;
        // Only entity type 13 is looked up as a portfolio lot. A null entity type id throws here
        // on unboxing.
        if (13 == entityTypeId.intValue()) {
            // The lot row is used only to test existence. None of its columns is read afterwards.
            portfolioLotMo = moAccess.startQuery(PortfolioLotType.INSTANCE,
                    Constraints.equal(PortfolioLotType.ID, entityId))
                    .execute()
                    .getFirstOrNull();
        }
        // on interdit sur tous les portefeuilles ou sur un lot
        if (PortfolioType.ALL_PORTFOLIOS_ID.equals(entityId) || (portfolioLotMo != null)) {
            // For example, an execution of type 13 whose entity id matches a PortfolioLotType row
            // is disabled. So is any execution whose entity id equals ALL_PORTFOLIOS_ID, whatever
            // its type. Type 1 with an ordinary id stays enabled.
            this.openResultsFunctor.setEnabled(Boolean.FALSE);
        } else {
            this.openResultsFunctor.setEnabled(Boolean.TRUE);
        }
    }

    @Override
    public void visitExternalPerf() {
        // External performance, KIID, total return with KIID, and total return recomputation all
        // go through showExternalPerfResult. They get the same frame and functor.
        showExternalPerfResult();
    }

    @Override
    public void visitDefault() {

    }

    @Override
    public void visitCheckMissingIndexLevel() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckMissingHoldings() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckAssetCashflow() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckClassificationChanges() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitEqaCheckPtfPerfReconciliation() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitFiaCheckPtfPerfReconciliation() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitEqaCheckPtfTotalReturnVsDecomposedReturn() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitFiaCheckPtfTotalReturnVsDecomposedReturn() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckDayByDayPtfReturn() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckPortfolio() {
        // Portfolio and composite checks choose between the two check screens by looking at the
        // first child execution (see openAppropriateCheckResult). With no child, the functor stays
        // unset.
        this.openAppropriateCheckResult(execMo);
    }

    @Override
    public void visitCheckFirm() {
        // Firm-level and composite-style checks go straight to the composite checks screen on this
        // execution, without looking at child executions or at the check phase.
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitCheckComposite() {
        this.openAppropriateCheckResult(execMo);
    }

    @Override
    public void visitCheckIndex() {
        // The phase comes from the first child, while the entity type used in openCheckResult is
        // still read from this visitor's execution.
        this.openCheckResult(findFirstChild(execMo));
    }

    @Override
    public void visitCheckMissingPtfNav() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckIndexConstituentConsistency() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckIndexAbsoluteReturn() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitIndexReturnReconciliation() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckPortfoliosAssociations() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitCheckUnassignedPtfInFirm() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitDispersionBetweenCompositePortfolios() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitDispersionBetweenBenchmarkPortfolios() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitDispersionBetweenCompositeBenchmarks() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitDispersionSpreadOfReturn() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitMinMaxAccountSize() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitCompositeWithoutBenchmark() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitIaDependencyEntityResolver() {

    }

    @Override
    public void visitIaDependencyEntityPurger() {

    }

    @Override
    public void visitInstrVolatilityEffect() {

    }

    @Override
    public void visitPurgeVolatilityDuration() {

    }

    @Override
    public void visitPurgeVolatilitySurface() {

    }

    @Override
    public void visitIaRecomputeValuations() {

    }

    @Override
    public void visitLinkedFundValuation() {

    }

    @Override
    public void visitUnassignedComposite() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCompositionsChanges() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitGeneration() {
        // Generation, delivery and retry all call openGenerationResults on this same execution.
        // That method reaches the report audit through the id held in parameter 513.
        openGenerationResults(execMo);
    }

    @Override
    public void visitDelivery() {
        openGenerationResults(execMo);
    }

    @Override
    public void visitRetryGeneration() {
        openGenerationResults(execMo);
    }

    @Override
    public void visitReportFromTemplate() {
        // Report-from-template executions open PDF files in the platform viewer instead of an
        // internal frame.
        this.openPDFResult();
    }

    @Override
    public void visitChangeClosePeriod() {

    }

    @Override
    public void visitPortfolioRevaluation() {

    }

    @Override
    public void visitHoldingsSimulation() {

    }

    @Override
    public void visitPortfolioInternalReturns() {
        // The internal returns frame receives the entity id, the date from parameter 502 and the
        // date from parameter 503. It is filled only when the opened frame is a
        // HistoricalPerfFrame.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                HistoricalPerfFrame.class,
                TechUnitRightType.LAUNCH_PORTFOLIO_DECOMPOSED_PERFORMANCE,
                IconsResource.getImageIcon("Icon.PerfInterne"),
                "RESTITUTION_PERF_INTERNES");
        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new PortfolioInternalReturnsPostProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitCalendarGeneration() {

    }

    @Override
    public void visitPurgePortfolioDecomposedPerformanceResults() {

    }

    @Override
    public void visitPurgeCalendarDays() {

    }

    @Override
    public void visitPortfolioDoubleCounting() {
        // GIPS_FIRM_DASHBOARD is the right evaluated by getAccess for the cross-holdings frame.
        // Only this visit uses that right.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                CrossHoldingIFrame.class,
                TechUnitRightType.GIPS_FIRM_DASHBOARD,
                IconsResource.getImageIcon("gips.crossHolding"),
                "GIPS_CROSS_HOLDINGS");
        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new CrossHoldingsProcessFunctor(moAccess, frameProvider, execMo), frameProvider, IS_SINGLE_FRAME);
    }

    @Override
    public void visitPurgeCrossHoldings() {

    }

    @Override
    public void visitPriceRevaluationPreparation() {

    }

    @Override
    public void visitComputePortfolioReturns() {
        // The portfolio returns frame is filled from parameter 500 only.
        // visitRecomputePtfReturnAfterImpact uses the same frame but can also show a composite or
        // a group.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                GipsPortfolioReturnsResultsFrame.class,
                TechUnitRightType.GIPS_PORTFOLIO_RETURNS,
                IconsResource.getImageIcon("gips.portfolioReturns.results"),
                "GIPS_PORTFOLIO_RETURNS_DATA");
        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new PortfolioResultsProcessFunctor(moAccess, frameProvider, execMo), frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitPurgeCompositeData() {

    }

    @Override
    public void visitComputeResults() {
        // The provider is fetched first because GipsResultsProcessFunctor needs it in its
        // constructor. That constructor also loads the parameters, which the historical test below
        // relies on.
        FrameProvider frameProvider = frameProviderFactory.get();
        // The functor is built first because its parameters decide which of the two frames and
        // rights apply.
        GipsResultsProcessFunctor processFunctor = new GipsResultsProcessFunctor(moAccess, frameProvider, execMo);
        OpenResultsFunctor.FrameInfo frameInfo;
        // Example: when parameter 503 parses to a date, the historical frame and
        // GIPS_HISTORICAL_RESULTS are used. When 503 is missing or unparsable, the chained
        // GipsResultsFrame and GIPS_RESULTS are used.
        if (!processFunctor.isHistoricalResult()) {
            frameInfo = new OpenResultsFunctor.FrameInfo(
                    GipsResultsFrame.class,
                    TechUnitRightType.GIPS_RESULTS,
                    IconsResource.getImageIcon("gips.results.chained"),
                    "GIPS_RESULTS");
        } else {
            frameInfo = new OpenResultsFunctor.FrameInfo(
                    GipsHistoricalResultsFrame.class,
                    TechUnitRightType.GIPS_HISTORICAL_RESULTS,
                    IconsResource.getImageIcon("gips.results.historical"),
                    "GIPS_HISTORICAL_RESULTS");
        }
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, processFunctor,
                frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitComputeAUM() {
        // AUM results are checked against GIPS_RESULTS, the same right as the chained composite
        // results frame.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                GipsAumResultsFrame.class,
                TechUnitRightType.GIPS_RESULTS,
                IconsResource.getImageIcon("gips.results.aum"),
                "GIPS_AUM_RESULTS");
        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new GipsAUMResultsProcessFunctor(moAccess, frameProvider, execMo), frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitPurgeAUMResults() {

    }

    @Override
    public void visitPortfolioReturnsMarketValuesCheck() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitPortfolioReturnsCheck() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitPortfolioReturnsBmkCheck() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitKIID() {
        this.showExternalPerfResult();
    }

    @Override
    public void visitTotalReturnAndKIID() {
        this.showExternalPerfResult();
    }

    @Override
    public void visitRecomputeTotalReturnAfterImpact() {
        this.showExternalPerfResult();
    }

    /**
     * Shared by four visit methods. It allows a single frame, filled by ExternalPerfProcessFunctor
     * from the entity, parameters 502 to 505, and parameter 530.
     */
    private void showExternalPerfResult() {
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                ExternalPerfResultIFrame.class,
                TechUnitRightType.TOTAL_RETURN_RESULTS,
                IconsResource.getImageIcon("restTotalReturn"),
                "EXTERNAL_PERF_RESULT_MENU_ACTION");
        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new ExternalPerfProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_SINGLE_FRAME);
    }

    @Override
    public void visitPurgeRiskAmpere() {

    }

    @Override
    public void visitRiskAmpere() {
        // The Ampere frame is filled only for entity type 1. Its date is parameter 502, read
        // inside the frame callback.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                RiskAmpereRestitutionFrame.class,
                TechUnitRightType.RISK_AMPERE_RESULTS,
                IconsResource.getImageIcon("action.restitution-risk-Ampere"),
                "RISK_AMPERE_RESTITUTION_MENU_ACTION");

        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new RiskAmperePostProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitRunWorkflow() {
        // The three workflow visits build the same FrameInfo (dashboard frame, AUDIT_WORKFLOW
        // right, follow-up icon, WF_PROCESS_AUDIT command). They differ only in the workflow
        // functor passed below.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(ProcessDashBoardIFrame.class,
                TechUnitRightType.AUDIT_WORKFLOW,
                IconsResource.getImageIcon("action.followup"),
                "WF_PROCESS_AUDIT");

        FrameProvider frameProvider = frameProviderFactory.get();

        // On enregistre le callback à exécuter après l'initialisation de la frame
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new WorkflowPostProcessFunctor(moAccess, frameProvider, execMo), frameProvider, IS_SINGLE_FRAME);
    }

    @Override
    public void visitTriggerWorkflow() {
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(ProcessDashBoardIFrame.class,
                TechUnitRightType.AUDIT_WORKFLOW,
                IconsResource.getImageIcon("action.followup"),
                "WF_PROCESS_AUDIT");

        FrameProvider frameProvider = frameProviderFactory.get();

        // On enregistre le callback à exécuter après l'initialisation de la frame
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new WorkflowTriggerProcessFunctor(moAccess, frameProvider, execMo), frameProvider, IS_SINGLE_FRAME);
    }

    @Override
    public void visitCheckWorkflow() {
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(ProcessDashBoardIFrame.class,
                TechUnitRightType.AUDIT_WORKFLOW,
                IconsResource.getImageIcon("action.followup"),
                "WF_PROCESS_AUDIT");

        FrameProvider frameProvider = frameProviderFactory.get();

        // On enregistre le callback à exécuter après l'initialisation de la frame
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new WorkflowCheckProcessFunctor(moAccess, frameProvider, execMo), frameProvider, IS_SINGLE_FRAME);
    }

    @Override
    public void visitPurgeAssetBreakdown() {

    }

    @Override
    public void visitPurgeAssetAllocation() {

    }

    @Override
    public void visitPurgeRiskExPost() {

    }

    @Override
    public void visitPurgeRiskExAnte() {

    }

    @Override
    public void visitPurgeWorkflow() {

    }

    @Override
    public void visitPurgeChecksResults() {
    }

    @Override
    public void visitPurgeCompositeResults() {

    }

    @Override
    public void visitRunAdditionnalProcess() {

    }

    @Override
    public void visitGuiseIndicator() {
        // Uses the three-argument FrameInfo form with no icon. The generic functor fills the frame
        // only if it is a ResultsFrame.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                GuiseRestitutionIFrame.class,
                TechUnitRightType.GUISE_RESULTS,
                "GUISE_INDICATOR_RESULT_MENU_ACTION");

        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new GenericProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_SINGLE_FRAME);
    }

    @Override
    public void visitCheckFilteredIndex() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckClassification() {
        // Classification check results also go through GenericProcessFunctor, so the frame is
        // filled only when it is a ResultsFrame.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                RestitutionClassificationIFrame.class,
                TechUnitRightType.CHECK_CLASSIFICATION_RESULTS,
                "SEGMENTATION_CHECK_RESTITUTION_MENU_ACTION");

        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new GenericProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_SINGLE_FRAME);
    }

    @Override
    public void visitDataImport() {
        // NO_RIGHT_DEFINED is the unit right that getAccess evaluates for the data import
        // dashboard.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                DIDashboardAuditFrame.class,
                TechUnitRightType.NO_RIGHT_DEFINED,
                IconsResource.getImageIcon("action.followup"),
                "DI_FOLLOW_UP_MENU_ACTION");

        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo, new DataImportProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_SINGLE_FRAME);
    }

    @Override
    public void visitPurgeInspectionResults() {

    }

    @Override
    public void visitPurgeTotalReturnResults() {

    }

    @Override
    public void visitPurgeFIAResults() {

    }

    @Override
    public void visitPurgeDataImport() {

    }

    @Override
    public void visitYieldCurveGeneration() {
        // The yield curve functor shows one curve for an execution without children. For a parent
        // execution, it shows one curve per child, over the dates from parameters 503 and 504.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                YieldCurveDisplayIFrame.class,
                TechUnitRightType.YIELD_CURVE_VIEW,
                IconsResource.getImageIcon("courbe"),
                "YIELD_CURVE_VISUALISATION_ACTION");
        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new YieldCurveResultsFunctor(execMo, moAccess, frameProvider), frameProvider, IS_SINGLE_FRAME);
    }

    @Override
    public void visitSequence() {

    }

    @Override
    public void visitManualValidation() {
        // A manual validation has no results screen of its own. It leads, through the workflow
        // tables, to the generation task run in the same process for the same entity.
        openGenerationResultsFromValidation();
    }

    @Override
    public void visitPtfValuationAdjustment() {

    }

    @Override
    public void visitPurgeEquityResults() {

    }

    @Override
    public void visitPurgeTreatementInfo() {

    }

    @Override
    public void visitCheckAnalyticsRiskExAnteMultiFactor() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckPricesRiskExAnteMultiFactor() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckYieldCurvesRiskExAnteMultiFactor() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckExchangeRatesRiskExAnteMultiFactor() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitRecomputeFirmAUMAfterImpact() {
        // Reuses the AUM frame and functor unchanged.
        this.visitComputeAUM();
    }

    @Override
    public void visitRecomputePtfReturnAfterImpact() {
        // Same frame, right and icon as visitComputePortfolioReturns.
        // GipsPortfolioResultsProcessFunctor, however, chooses between composite, group and
        // portfolio when the frame is filled.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                GipsPortfolioReturnsResultsFrame.class,
                TechUnitRightType.GIPS_PORTFOLIO_RETURNS,
                IconsResource.getImageIcon("gips.portfolioReturns.results"),
                "GIPS_PORTFOLIO_RETURNS_DATA");
        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new GipsPortfolioResultsProcessFunctor(moAccess, frameProvider, execMo), frameProvider, IS_MANY_FRAME);
    }

    @Override
    public void visitRecomputeCompositeResultAfterImpact() {
        // Reuses the composite results logic, including the historical-or-chained choice.
        this.visitComputeResults();
    }

    @Override
    public void visitRimesValidation() {

    }

    @Override
    public void visitDataExtract() {

    }

    @Override
    public void visitFiaDataControl() {
        // The data control frame receives a FilterCriteria built from the entity id and parameters
        // 532, 596, 597 and 504. It does so only for entity type 1.
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                DataControlResultFrame.class,
                TechUnitRightType.FIA_DATA_CONTROL_RESULTS,
                IconsResource.getImageIcon("fiaDataControlResults"),
                "FIA_DATA_CONTROL_RESULTS_MENU_ACTION");

        FrameProvider frameProvider = frameProviderFactory.get();
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new FiaDataControlResultFunctor(execMo, moAccess, frameProvider), frameProvider, IS_SINGLE_FRAME);
    }

    @Override
    public void visitPurgeFiaDataControl() {

    }

    @Override
    public void visitCheckMissingCompositeBenchmarkValuations() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitCheckMissingFxRates() {

    }

    @Override
    public void visitCheckMissingRiskFreeRates() {

    }

    @Override
    public void visitCheckPortfolioNotAssignedToFirm() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitCheckPortfolioWithSignificantCashflow() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitCheckCompositeWithoutPortfolio() {
        this.openCompositeCheckResult(execMo);
    }

    @Override
    public void visitCheckCurrencyMissingFxRates() {
        this.openCheckResult(execMo);
    }

    @Override
    public void visitCheckInstrumentData() {
        final OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(
                InstrumentCheckResultFrame.class,
                TechUnitRightType.INSTRUMENT_DATA_CHECKS_RESULTS,
                IconsResource.getImageIcon("results.check"),
                "ACTION_COMMAND_INSTRUMENTS_CHECK_RESULT_DATA");

        FrameProvider frameProvider = frameProviderFactory.get();
        // Example for the rule on the next line: a root execution (EXEC_ROOT_ID equal to ID) with
        // HAS_CHILDREN true is disabled. The same root without children is enabled, and so is any
        // child execution.
        this.openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new InstrumentCheckResultProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_SINGLE_FRAME);
        /* actif si l'exécution n'est pas la racine, ou si elle n'a pas d'enfant */
        this.openResultsFunctor.setEnabled(!execMo.get(TreatmentExecType.EXEC_ROOT_ID).equals(execMo.get(TreatmentExecType.ID)) || !execMo.get(TreatmentExecType.HAS_CHILDREN));
    }

    @Override
    public void visitPurgeInstrumentDataChecks() {

    }

    @Override
    public void visitMixedSourcesAnalyticsGeneration() {

    }

    @Override
    public void visitLaunchChaining() {

    }

    @Override
    public void visitPurgeChainingResults() {

    }

    @Override
    public void visitUpdateFactsetPortfolioFlag() {

    }

    /**
     * Récuperer la valeur du paramètre de notre execution
     *
     * @param identifier input parameter identifier
     * @param moSet      set of running Mos
     * @return The value defined in the tag
     */
    public static String getParamValue(int identifier, ReadOnlyMoSet moSet, ManagedObject execMo) {
        // A parameter value is identified by this execution's id and the parameter identifier.
        Key key = KeyBuilder.init(TreatmentExecDescriptionType.INSTANCE)
                .set(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, execMo.get(TreatmentExecType.ID))
                .set(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID, identifier).getKey();
        // The key combines this execution's id with the identifier. A value is found only if the
        // caller has already placed that execution's parameter rows in the set passed in.
        ManagedObject managedObject = moSet.findMo(key);
        // A missing parameter gives null, which the date and integer converters downstream pass on
        // as null.
        if (managedObject == null) {
            return null;
        } else {
            return managedObject.get(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE);
        }
    }

    /**
     * Récupere la date depuis un paramètre
     *
     * @param date La date sous forme de chaine de caractère
     * @return La date
     */
    public static Date convertParamToDate(String date) {
        // Any parse failure, including a null input, is turned into null rather than propagated.
        try {
            return DateUtils.parse(date);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * These three readers take the execution as an argument, so the static nested functors can
     * apply them to their own execMo as well as to the visitor's.
     */
    private static Integer getEntityTypeId(ManagedObject treatmentExecMo) {
        return treatmentExecMo.get(TreatmentExecType.ENTITY_TYPE_ID);
    }

    private static Integer getEntityId(ManagedObject treatmentExecMo) {
        return treatmentExecMo.get(TreatmentExecType.EXEC_ENTITY_ID);
    }

    private static Integer getTreatmentDefId(ManagedObject treatmentExecMo) {
        return treatmentExecMo.get(TreatmentExecType.TREATMENT_DEF_ID);
    }

    /**
     * Package-private. It returns null when no visit has set a functor, and otherwise whatever
     * icon the functor reports.
     */
    ImageIcon getResultIcon() {
        if (openResultsFunctor == null) {
            return null;
        }

        return openResultsFunctor.getIcon();
    }

    /**
     * Opens instrument check results for the template held in the execution's entity id, at the
     * date parsed from parameter 502.
     */
    private static class InstrumentCheckResultProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {

        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private InstrumentCheckResultProcessFunctor(
                ManagedObject execMo,
                MoAccess moAccess,
                FrameProvider frameProvider) {
            this.execMo = execMo;
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
        }

        @Override
        public void process(String frameName) throws Exception {

            // Must run before the getParamValue call below, because that lookup reads localMoSet.
            loadParameters(execMo, moAccess);

            final Integer templateId = getEntityId(execMo);
            final Date calculationDate = convertParamToDate(getParamValue(502, localMoSet, execMo));

            frameProvider.init(frameName, iFrame -> {
                InstrumentCheckResultFrame frame = (InstrumentCheckResultFrame) iFrame;
                // The second showResults argument is always passed as null from here.
                frame.showResults(templateId, null, calculationDate);
            });
        }
    }

    /**
     * Builds one FilterCriteria from the entity id and parameters 532, 596, 597 and 504. The frame
     * is filled only for entity type 1.
     */
    private static class FiaDataControlResultFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {

        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private FiaDataControlResultFunctor(ManagedObject execMo, MoAccess moAccess,
                                            FrameProvider frameProvider) {
            this.execMo = execMo;
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
        }

        @Override
        public void process(String frameName) throws Exception {

            loadParameters(execMo, moAccess);

            Integer portfolioId = getEntityId(execMo);
            Integer portfConfigId = IntegerUtils.getInteger(getParamValue(532, localMoSet, execMo));
            Integer genericRuleId = IntegerUtils.getInteger(getParamValue(596, localMoSet, execMo));
            Integer templateId = IntegerUtils.getInteger(getParamValue(597, localMoSet, execMo));
            Date endDate = getEndDate();
            // The sixth constructor argument is fixed to true, and the last four are always null.
            FilterCriteria filterCriteria = new FilterCriteria(
                    portfolioId, portfConfigId, genericRuleId, templateId, endDate, true, null, null, null, null);

            // Read before init so the callback uses the value captured when process ran.
            Integer entityTypeId = getEntityTypeId(execMo);
            frameProvider.init(frameName, iFrame -> {
                DataControlResultFrame frame = (DataControlResultFrame) iFrame;
                // The check runs inside the callback, so the frame opens for every entity type but
                // is filled only for type 1.
                if (!Integer.valueOf(1).equals(entityTypeId)) {
                    return;
                }
                frame.showResults(filterCriteria);
            });
        }

        /**
         * Reads parameter 504 only, with no fallback to 502. A missing or unparsable value gives a
         * null end date.
         */
        private Date getEndDate() {
            String date = getParamValue(504, localMoSet, execMo);
            return convertParamToDate(date);
        }
    }

    private static class ExternalPerfProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject execMo;
        private final MoAccess moAccess;
        final FrameProvider frameProvider;

        private ExternalPerfProcessFunctor(ManagedObject execMo, MoAccess moAccess,
                                           FrameProvider frameProvider) {
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
            this.execMo = execMo;
        }

        @Override
        public void process(String frameName) throws Exception {
            loadParameters(execMo, moAccess);

            Integer entityTypeId = getEntityTypeId(execMo);
            Integer entityId = getEntityId(execMo);
            Date calculDate = getCalculDate();
            Date beginDate = getBeginDate();
            Integer frequencyId = getFrequency();
            Integer periodId = getPeriod();

            // The frame receives the arguments in this order: entity type, entity id, frequency,
            // period, begin date, calculation date. This differs from the order in which they are
            // read above.
            frameProvider.init(frameName, iFrame -> ((ExternalPerfResultIFrame) iFrame).initialiseSelection(entityTypeId, entityId, frequencyId, periodId, beginDate, calculDate));
        }

        /**
         * Parameter 502 takes precedence. Parameter 504 is read only when 502 is absent; an
         * unparsable 502 is not replaced by 504.
         */
        Date getCalculDate() {
            String date = getParamValue(502, localMoSet, execMo);
            if (date == null) {
                date = getParamValue(504, localMoSet, execMo);
            }

            return convertParamToDate(date);
        }

        /**
         * Parameter 503 has no fallback. A missing or unparsable value passes a null begin date to
         * the frame.
         */
        Date getBeginDate() {
            String date = getParamValue(503, localMoSet, execMo);
            return convertParamToDate(date);
        }

        Integer getFrequency() {
            String frequency = getParamValue(505, localMoSet, execMo);
            return IntegerUtils.getInteger(frequency);
        }

        Integer getPeriod() {
            String periods = getParamValue(530, localMoSet, execMo);
            return IntegerUtils.getInteger(periods);
        }
    }

    /**
     * Base class for GenericProcessNoSelectionFunctor. frameProvider is package-visible rather
     * than private so that subclass can call init on it.
     */
    private static class GenericProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {

        private final ManagedObject execMo;
        private final MoAccess moAccess;
        final FrameProvider frameProvider;

        private GenericProcessFunctor(ManagedObject execMo, MoAccess moAccess,
                                      FrameProvider frameProvider) {
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
            this.execMo = execMo;
        }

        @Override
        public void process(String frameName) throws Exception {
            // Loads the parameters before getCalculDate reads 502 and 504 from localMoSet.
            loadParameters(execMo, moAccess);

            Integer entityTypeId = getEntityTypeId(execMo);
            Integer entityId = getEntityId(execMo);
            Date calculDate = getCalculDate();

            // Frames that are not a ResultsFrame open without a selection instead of failing a
            // cast. The execution id is passed as the last selection argument.
            frameProvider.init(frameName, iFrame -> {
                if (iFrame instanceof ResultsFrame) {
                    ((ResultsFrame) iFrame).initialiseSelection(entityTypeId, entityId, calculDate,
                            execMo.get(TreatmentExecType.ID));
                }
            });
        }

        /**
         * Uses the same 502-then-504 fallback as ExternalPerfProcessFunctor.
         */
        Date getCalculDate() {
            String date = getParamValue(502, localMoSet, execMo);
            if (date == null) {
                date = getParamValue(504, localMoSet, execMo);
            }

            return convertParamToDate(date);
        }
    }

    private static class DataImportProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject execMo;
        private final MoAccess moAccess;
        final FrameProvider frameProvider;

        private DataImportProcessFunctor(ManagedObject execMo, MoAccess moAccess,
                                         FrameProvider frameProvider) {

            this.execMo = execMo;
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
        }

        @Override
        public void process(String frameName) throws Exception {

            // The session query is loaded together with the parameters so that the callback can
            // find the session in localMoSet.
            MoQuery diSessionQuery = moAccess.startQuery(DISessionExecType.INSTANCE,
                    Constraints.equal(DISessionExecType.EXEC_ID, execMo.get(TreatmentExecType.ID))).selectAll();
            loadParameters(execMo, moAccess, diSessionQuery);

            // The lookup inside the callback finds the session rows loaded above. When several
            // sessions share the execution id, the first one returned is selected.
            frameProvider.init(frameName, iFrame -> {
                MoList sessionExecMos = localMoSet.find(DISessionExecType.INSTANCE,
                        DISessionExecType.EXEC_ID, execMo.get(TreatmentExecType.ID));
                // When no session is linked to the execution, the dashboard opens without a
                // selection.
                if (sessionExecMos.isNotEmpty()) {
                    ManagedObject sessionExecMo = sessionExecMos.getFirstOrNull();
                    ((DIDashboardAuditFrame) iFrame).initialiseSelection(sessionExecMo.get(DISessionExecType.SESSION_ID));
                }
            });
        }
    }

    private static class GenericProcessNoSelectionFunctor extends GenericProcessFunctor {

        private GenericProcessNoSelectionFunctor(ManagedObject execMo, MoAccess moAccess,
                                                 FrameProvider frameProvider) {
            super(execMo, moAccess, frameProvider);
        }

        /**
         * Parameters are not loaded, and the frame opens without any selection.
         */
        @Override
        public void process(String frameName) throws Exception {
            // The callback is empty, but the call still goes through frameProvider.init, so the
            // frame is opened as usual.
            frameProvider.init(frameName, iFrame -> {
            });
        }
    }

    private static class RiskExPostPostProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private RiskExPostPostProcessFunctor(ManagedObject execMo,
                                             MoAccess moAccess,
                                             FrameProvider frameProvider) {
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
            this.execMo = execMo;
        }

        @Override
        public void process(String frameName) throws Exception {
            loadParameters(execMo, moAccess);

            Integer entityTypeId = getEntityTypeId(execMo);
            Integer entityId = getEntityId(execMo);
            Integer frequencyId = IntegerUtils.getInteger(getParamValue(505, localMoSet, execMo));
            Date date = convertParamToDate(getParamValue(504, localMoSet, execMo));
            // Passes the entity id before the entity type, then parameter 505 as an integer and
            // parameter 504 as a date.
            frameProvider.init(frameName, iFrame -> ((RiskExPostRestitutionIFrame) iFrame).initialiseSelection(entityId, entityTypeId, frequencyId, date));
        }
    }

    private static class IndexValorizationProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private IndexValorizationProcessFunctor(ManagedObject execMo,
                                                MoAccess moAccess,
                                                FrameProvider frameProvider) {
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
            this.execMo = execMo;
        }

        @Override
        public void process(String frameName) throws Exception {
            loadParameters(execMo, moAccess);

            Integer indexId = getEntityId(execMo);
            Date beginDate = convertParamToDate(getParamValue(503, localMoSet, execMo));
            Date endDate = convertParamToDate(getParamValue(504, localMoSet, execMo));
            frameProvider.init(frameName, iFrame -> ((IndexValorizationIFrame) iFrame).displayValorizationBetween(indexId, beginDate, endDate));
        }

        /**
         * Registered as the frame provider precondition by visitIntegrationIndexCoefficient.
         * Example: a null id or ALL_INDICES_ID_5 gives false. Any other id gives true.
         */
        private static boolean isOneIndexSelected(Integer indexId) {
            return indexId != null && !CompositeIndexType.ALL_INDICES_ID_5.equals(indexId);
        }
    }

    private static class RiskExAntePostProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {

        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private RiskExAntePostProcessFunctor(ManagedObject execMo,
                                             MoAccess moAccess,
                                             FrameProvider frameProvider) {
            this.execMo = execMo;
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
        }

        @Override
        public void process(String frameName) throws Exception {

            loadParameters(execMo, moAccess);

            Integer entityTypeId = getEntityTypeId(execMo);
            // For entity types other than 1, process returns before frameProvider.init, so the
            // frame is never initialised.
            if (!Integer.valueOf(1).equals(entityTypeId)) {
                return;
            }

            Integer portfId = getEntityId(execMo);
            Integer configId = IntegerUtils.getInteger(getParamValue(532, localMoSet, execMo));
            // getDate runs inside the callback, so parameters 503 and 502 are read from localMoSet
            // only when the frame is initialised, not when process runs.
            frameProvider.init(frameName, iFrame -> ((RestitutionRiskExAnteFrame) iFrame)
                    .initialiseSelection(portfId, configId, getDate(503),
                            getDate(502)));
        }

        private Date getDate(int dateId) {
            return convertParamToDate(getParamValue(dateId, localMoSet, execMo));
        }
    }

    private static class RiskExAnteMultiFactorPostProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {

        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private RiskExAnteMultiFactorPostProcessFunctor(ManagedObject execMo,
                                                        MoAccess moAccess,
                                                        FrameProvider frameProvider) {
            this.execMo = execMo;
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
        }

        @Override
        public void process(String frameName) throws Exception {

            loadParameters(execMo, moAccess);

            Integer entityTypeId = getEntityTypeId(execMo);
            // Same rule as the ex-ante functor: only entity type 1 initialises the frame.
            if (!Integer.valueOf(1).equals(entityTypeId)) {
                return;
            }

            Integer portfId = getEntityId(execMo);
            Integer configId = IntegerUtils.getInteger(getParamValue(532, localMoSet, execMo));
            // Only parameter 502 is passed as a date, and it is also read inside the callback.
            frameProvider.init(frameName, iFrame -> ((RiskMultiFactorRestitutionFrame) iFrame)
                    .initialiseSelection(portfId, configId, getDate(502)));
        }

        private Date getDate(int dateId) {
            return convertParamToDate(getParamValue(dateId, localMoSet, execMo));
        }
    }

    private static class RiskAmperePostProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {

        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private RiskAmperePostProcessFunctor(ManagedObject execMo,
                                             MoAccess moAccess,
                                             FrameProvider frameProvider) {
            this.execMo = execMo;
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
        }

        @Override
        public void process(String frameName) throws Exception {

            loadParameters(execMo, moAccess);

            Integer entityTypeId = getEntityTypeId(execMo);
            // Same rule: only entity type 1 initialises the frame.
            if (!Integer.valueOf(1).equals(entityTypeId)) {
                return;
            }

            Integer portfId = getEntityId(execMo);
            String paramValue = getParamValue(532, localMoSet, execMo);
            Integer configId = IntegerUtils.getInteger(paramValue);
            // getCalculDate is likewise evaluated inside the callback, reading parameter 502 at
            // that point.
            frameProvider.init(frameName, iFrame -> ((RiskAmpereRestitutionFrame) iFrame)
                    .initialiseSelection(portfId, configId, getCalculDate()));
        }

        private Date getCalculDate() {
            return convertParamToDate(getParamValue(502, localMoSet, execMo));
        }
    }

    private static class BenchmarkOpenResultsFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject execMo;
        private final FrameProvider frameProvider;
        private final MoAccess moAccess;

        private BenchmarkOpenResultsFunctor(
                ManagedObject execMo,
                FrameProvider frameProvider,
                MoAccess moAccess) {
            this.execMo = execMo;
            this.frameProvider = frameProvider;
            this.moAccess = moAccess;
        }

        @Override
        public void process(String frameName) throws Exception {
            loadParameters(execMo, moAccess);

            // The begin date is read before the type test because the type 1 branch uses it to
            // pick the default benchmark link that is valid on that date.
            Date beginDate = convertParamToDate(getParamValue(503, localMoSet, execMo));
            Integer entityTypeId = getEntityTypeId(execMo);

            Integer benchId;
            // For entity type 2, the entity id is used directly as the benchmark id and no link
            // query runs.
            if (Integer.valueOf(2).equals(entityTypeId)) {
                benchId = getEntityId(execMo);
            } else if (Integer.valueOf(1).equals(entityTypeId)) {
                // The link query selects only BENCH_ID. Example: for begin date D, a default link
                // with no end date matches. A link whose END_DATE equals D does not, because the
                // end must be strictly after D.
                MoList configMos = moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.and(
                        Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, getEntityId(execMo)),
                        Constraints.equal(ATTRLinkAttrPtfBenchType.IS_DEFAULT, true),
                        Constraints.lesserThan(ATTRLinkAttrPtfBenchType.BEGIN_DATE, beginDate),
                        Constraints.or(
                                Constraints.isNull(ATTRLinkAttrPtfBenchType.END_DATE),
                                Constraints.strictlyGreaterThan(ATTRLinkAttrPtfBenchType.END_DATE, beginDate)))
                ).select(ATTRLinkAttrPtfBenchType.BENCH_ID)
                        .execute();

                // When no default benchmark link covers the begin date, process returns before
                // frameProvider.init. The query keeps links that start before the begin date and
                // either have no end date or end after it.
                if (!configMos.isNotEmpty()) {
                    return;
                }

                // When several default links match, the first row returned is used.
                benchId = configMos.getFirstOrNull().get(ATTRLinkAttrPtfBenchType.BENCH_ID);
            } else {
                // Entity types other than 1 and 2 have no benchmark to show, so the frame is not
                // initialised.
                return;
            }

            // Only BENCH_NAME is selected on the benchmark row that is handed to the frame.
            ManagedObject benchMo = moAccess.startQuery(BenchmarkType.INSTANCE, Constraints.equal(BenchmarkType.BENCH_ID, benchId))
                    .select(BenchmarkType.BENCH_NAME)
                    .execute()
                    .getFirstOrNull();

            frameProvider.init(frameName, iFrame -> {
                // When the benchmark id has no matching row, the frame still opens but no results
                // are loaded.
                if (benchMo != null) {
                    ((BenchmarkValuationFrame) iFrame).viewBenchmarkValuationResults(benchMo, beginDate, null);
                }
            });
        }
    }

    private static class EquityPostProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private EquityPostProcessFunctor(ManagedObject execMo,
                                         MoAccess moAccess,
                                         FrameProvider frameProvider) {
            this.execMo = execMo;
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
        }

        @Override
        public void process(String frameName) throws Exception {
            // The period tables are loaded with the parameters because PeriodSettingHelper
            // resolves the period from localMoSet.
            loadParameters(execMo, moAccess, getPeriodSettingQueries(moAccess), getPeriodSettingAssocQueries(moAccess), getPeriodLotAssocQueries(moAccess));

            Integer portfolioId = getEntityId(execMo);
            Integer entityTypeId = getEntityTypeId(execMo);
            Date calculDate = convertParamToDate(getParamValue(502, localMoSet, execMo));
            Integer portfConfigId = IntegerUtils.getInteger(getParamValue(532, localMoSet, execMo));
            // PeriodSettingHelper derives the period id from the execution, the portfolio, the
            // configuration from parameter 532 and the date from 502, using the period tables
            // loaded above.
            Integer periodId = PeriodSettingHelper.init(moAccess, localMoSet)
                    .getPeriodId(execMo, portfolioId, portfConfigId, calculDate);

            frameProvider.init(frameName, iFrame -> {
                RestitutionBrinsonMainFrame frame = (RestitutionBrinsonMainFrame) iFrame;
                // As in the data control functor, the frame opens for every entity type and is
                // filled only for entity type 1.
                if (!Integer.valueOf(1).equals(entityTypeId)) {
                    return;
                }
                frame.showResults(portfolioId, portfConfigId, periodId, calculDate);
            });
        }
    }

    /**
     * Each of these three queries selects every row of its table, with no constraint. Only the
     * equity and fixed income functors pass them to loadParameters.
     */
    private static MoQuery getPeriodSettingQueries(MoAccess moAccess) {
        return moAccess.startQuery(PeriodSettingType.INSTANCE).selectAll();
    }

    private static MoQuery getPeriodSettingAssocQueries(MoAccess moAccess) {
        return moAccess.startQuery(PeriodSettingAssocType.INSTANCE).selectAll();
    }

    private static MoQuery getPeriodLotAssocQueries(MoAccess moAccess) {
        return moAccess.startQuery(PeriodLotCompoType.INSTANCE).selectAll();
    }

    /**
     * Implements PostProcessFunctor directly instead of extending AbstractPostProcessFunctor. It
     * holds no MoAccess and loads nothing.
     */
    private static class BackfillPostProcessFunctor implements OpenResultsFunctor.PostProcessFunctor {
        private final ManagedObject execMo;
        private final FrameProvider frameProvider;

        private BackfillPostProcessFunctor(ManagedObject execMo, FrameProvider frameProvider) {
            this.execMo = execMo;
            this.frameProvider = frameProvider;
        }

        @Override
        public void process(String frameName) throws Exception {
            Integer entityId = getEntityId(execMo);
            Integer entityTypeId = getEntityTypeId(execMo);

            frameProvider.init(frameName, iFrame -> {
                HoldingMainIFrame frame = (HoldingMainIFrame) iFrame;

                // For every portfolio, the frame opens with no initial selection.
                if (PortfolioType.ALL_PORTFOLIOS_ID.equals(entityId)) {
                    return;
                }
                // Each entity type 13, 1 and 11 fills a different argument slot and mode. Any
                // other type leaves the frame uninitialised, and a null type throws on unboxing.
                if (13 == entityTypeId.intValue()) {
                    // Example: type 13 puts the id in the first slot with PORTF_GROUP, type 1 in
                    // the second with PORTF_ONLY, and type 11 in the third with SHARE_ONLY. The
                    // tests are separate ifs, but at most one can match.
                    frame.initialise(entityId, null, null, null, null, HoldingMainFrameType.InitialisationMode.PORTF_GROUP);
                }
                // On initialise l'écran sur le périmètre positionné
                if (1 == entityTypeId.intValue()) {
                    frame.initialise(null, entityId, null, null, null, HoldingMainFrameType.InitialisationMode.PORTF_ONLY);
                }
                if (11 == entityTypeId.intValue()) {
                    frame.initialise(null, null, entityId, null, null, HoldingMainFrameType.InitialisationMode.SHARE_ONLY);
                }
            });
        }
    }

    private static class FixedIncomePostProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private FixedIncomePostProcessFunctor(ManagedObject execMo, MoAccess moAccess,
                                              FrameProvider frameProvider) {
            this.execMo = execMo;
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
        }

        @Override
        public void process(String frameName) throws Exception {
            // Same loading as the equity functor, for the period lookup.
            loadParameters(execMo, moAccess, getPeriodSettingQueries(moAccess), getPeriodSettingAssocQueries(moAccess), getPeriodLotAssocQueries(moAccess));

            Integer entityTypeId = getEntityTypeId(execMo);
            Integer portfId = getEntityId(execMo);
            Date calculDate = convertParamToDate(getParamValue(502, localMoSet, execMo));
            Integer portfConfigId = IntegerUtils.getInteger(getParamValue(532, localMoSet, execMo));
            // Same period resolution as the equity functor. The frame receives portfolio, date,
            // period and configuration, in that order.
            Integer periodId = PeriodSettingHelper.init(moAccess, localMoSet)
                    .getPeriodId(execMo, portfId, portfConfigId, calculDate);
            frameProvider.init(frameName, iFrame -> {
                // The frame opens regardless of entity type; selection is set only for type 1.
                if (!Integer.valueOf(1).equals(entityTypeId)) {
                    return;
                }

                ((RestitutionFIAMainFrame) iFrame).initialiseSelection(portfId, calculDate, periodId, portfConfigId);
            });
        }
    }

    private static class YieldCurveResultsFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private YieldCurveResultsFunctor(ManagedObject execMo, MoAccess moAccess,
                                         FrameProvider frameProvider) {
            this.execMo = execMo;
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
        }

        @Override
        public void process(String frameName) throws Exception {

            loadParameters(execMo, moAccess);

            // These are the executions whose father is this one. They are taken from the loaded
            // local set.
            List<ManagedObject> childExecMos = localMoSet.getAll(TreatmentExecType.INSTANCE, mo ->
                    execMo.get(TreatmentExecType.ID).equals(mo.get(TreatmentExecType.EXEC_FATHER_ID)));

            // Parameters 503 and 504 are parsed once here and captured by the callback.
            Date startDate = convertParamToDate(getParamValue(503, localMoSet, execMo));
            Date endDate = convertParamToDate(getParamValue(504, localMoSet, execMo));

            frameProvider.init(frameName, iFrame -> {
                YieldCurveDisplayIFrame curveDisplayIFrame = (YieldCurveDisplayIFrame) iFrame;
                // Without children a single curve, the execution's own entity, is shown. Otherwise
                // one curve is shown per child entity id.
                if (childExecMos.isEmpty()) {
                    // Example: two child executions with entity ids 7 and 9 lead to setCurveIds
                    // with those two ids. A parent with no children leads to setCurveId with its
                    // own entity id.
                    curveDisplayIFrame.setCurveId(getEntityId(execMo));
                } else {
                    curveDisplayIFrame.setCurveIds(MoUtils.getValues(childExecMos, TreatmentExecType.EXEC_ENTITY_ID));
                }
                // The date interval is applied in both branches, after the curve ids have been
                // set.
                curveDisplayIFrame.setDateInterval(startDate, endDate);
            });
        }
    }

    private static class CheckProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private CheckProcessFunctor(ManagedObject execMo,
                                    MoAccess moAccess,
                                    FrameProvider frameProvider) {
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
            this.execMo = execMo;
        }

        @Override
        public void process(String frameName) throws Exception {
            loadParameters(execMo, moAccess);

            Integer entityTypeId = getEntityTypeId(execMo);
            Integer entityId = getEntityId(execMo);
            Date beginDate = convertParamToDate(getParamValue(503, localMoSet, execMo));
            Date endDate = convertParamToDate(getParamValue(504, localMoSet, execMo));
            // This execution's treatment definition id is passed as the last selection argument,
            // after the entity and the dates from parameters 503 and 504.
            Integer treatmentDefId = getTreatmentDefId(execMo);

            frameProvider.init(frameName, iFrame -> ((CheckResultIFrame) iFrame)
                    .initialiseSelection(entityId, entityTypeId, beginDate, endDate, treatmentDefId));
        }
    }

    private static class CompositeCheckProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private CompositeCheckProcessFunctor(ManagedObject execMo,
                                             MoAccess moAccess,
                                             FrameProvider frameProvider) {
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
            this.execMo = execMo;
        }

        @Override
        public void process(String frameName) throws Exception {
            loadParameters(execMo, moAccess);

            EntitySelectionMode[] entitySelectionComboModel = new EntitySelectionMode[] {
                    EntitySelectionMode.FIRM,
                    EntitySelectionMode.COMPOSITE_LOT,
                    EntitySelectionMode.COMPOSITE,
                    EntitySelectionMode.PORTFOLIO_LOT,
                    EntitySelectionMode.PORTFOLIO };

            Integer entityTypeId = getEntityTypeId(execMo);
            Integer entityId = getEntityId(execMo);
            // Both dates come from parameters 503 and 504 and are passed unchanged to the
            // composite check frame.
            Date beginDate = convertParamToDate(getParamValue(503, localMoSet, execMo));
            Date endDate = convertParamToDate(getParamValue(504, localMoSet, execMo));
            // The mode is resolved only among the five modes listed above, in that order.
            EntitySelectionMode entitySelectionMode = EntitySelectionModeUtils.getEntitySelectionMode(entityTypeId, entitySelectionComboModel);

            frameProvider.init(frameName, iFrame -> {
                // Building the key needs a non-null mode. An entity type outside the listed modes
                // would fail here, inside the callback.
                Key key = KeyBuilder.createSingle(entitySelectionMode.getObjectType(), entityId);
                ((CompositeCheckResultsIFrame) iFrame).initialiseSelection(entitySelectionMode, key, beginDate, endDate);
            });
        }
    }

    private static class GipsResultsProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {

        private final FrameProvider frameProvider;
        private final ManagedObject execMo;

        private GipsResultsProcessFunctor(MoAccess moAccess, FrameProvider frameProvider, ManagedObject execMo) {
            this.frameProvider = frameProvider;
            this.execMo = execMo;
            // Parameters are loaded in the constructor, not in process. visitComputeResults calls
            // isHistoricalResult to choose the frame before process ever runs.
            this.loadParameters(execMo, moAccess);
        }

        @Override
        public void process(String frameName) throws Exception {
            // No loadParameters call here. Parameters 562 and 570 are read from the set filled in
            // the constructor.
            Integer compositeId = IntegerUtils.getInteger(getParamValue(562, localMoSet, execMo));
            Integer compositeGroupId = IntegerUtils.getInteger(getParamValue(570, localMoSet, execMo));

            Date endDate = convertParamToDate(getParamValue(504, localMoSet, execMo));
            // isHistoricalResult is evaluated again. It gives the same answer as in
            // visitComputeResults as long as localMoSet has not changed since construction.
            if (!isHistoricalResult()) {
                frameProvider.init(frameName, iFrame -> {
                    GipsResultsFrame frame = (GipsResultsFrame) iFrame;
                    frame.showResults(compositeId, compositeGroupId, endDate);
                });
            } else {
                frameProvider.init(frameName, iFrame -> {
                    GipsHistoricalResultsFrame frame = (GipsHistoricalResultsFrame) iFrame;
                    frame.showResults(compositeId, compositeGroupId, endDate);
                });
            }
        }

        /**
         * An execution counts as historical exactly when parameter 503 parses to a date. If the
         * parameter is missing or unparsable, the chained results frame is used.
         */
        private boolean isHistoricalResult() {
            return convertParamToDate(getParamValue(503, localMoSet, execMo)) != null;
        }
    }

    private static class GipsAUMResultsProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final FrameProvider frameProvider;
        private final ManagedObject execMo;
        private final MoAccess moAccess;

        private GipsAUMResultsProcessFunctor(MoAccess moAccess, FrameProvider frameProvider, ManagedObject execMo) {
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
            this.execMo = execMo;
        }

        @Override
        public void process(String frameName) throws Exception {
            loadParameters(execMo, moAccess);

            // The firm id comes from parameter 561, not from the execution's entity id.
            Integer firmId = IntegerUtils.getInteger(getParamValue(561, localMoSet, execMo));
            Date beginDate = convertParamToDate(getParamValue(503, localMoSet, execMo));
            Date endDate = convertParamToDate(getParamValue(504, localMoSet, execMo));
            frameProvider.init(frameName, iFrame -> {
                GipsAumResultsFrame frame = (GipsAumResultsFrame) iFrame;
                frame.showResults(firmId, beginDate, endDate);
            });
        }
    }


    private static class PortfolioResultsProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;
        private final ManagedObject execMo;

        private PortfolioResultsProcessFunctor(MoAccess moAccess,
                                               FrameProvider frameProvider,
                                               ManagedObject execMo) {
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
            this.execMo = execMo;
        }

        @Override
        public void process(String frameName) throws Exception {
            loadParameters(execMo, moAccess);

            // Here the portfolio id comes from parameter 500, not from the execution's entity id.
            Integer ptfId = IntegerUtils.getInteger(getParamValue(500, localMoSet, execMo));
            Date beginDate = convertParamToDate(getParamValue(503, localMoSet, execMo));
            Date endDate = convertParamToDate(getParamValue(504, localMoSet, execMo));
            frameProvider.init(frameName, iFrame -> {
                GipsPortfolioReturnsResultsFrame frame = (GipsPortfolioReturnsResultsFrame) iFrame;
                frame.showResultsFromPortfolio(ptfId, beginDate, endDate);
            });
        }
    }

    private static class GipsPortfolioResultsProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final FrameProvider frameProvider;
        private final ManagedObject execMo;
        private final MoAccess moAccess;

        private GipsPortfolioResultsProcessFunctor(MoAccess moAccess, FrameProvider frameProvider, ManagedObject execMo) {
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
            this.execMo = execMo;
        }

        @Override
        public void process(String frameName) throws Exception {
            loadParameters(execMo, moAccess);

            Integer compositeId = IntegerUtils.getInteger(getParamValue(562, localMoSet, execMo));
            Integer groupId = IntegerUtils.getInteger(getParamValue(501, localMoSet, execMo));
            Integer ptfId = IntegerUtils.getInteger(getParamValue(500, localMoSet, execMo));
            Date beginDate = convertParamToDate(getParamValue(503, localMoSet, execMo));
            Date endDate = convertParamToDate(getParamValue(504, localMoSet, execMo));
            frameProvider.init(frameName, iFrame -> {
                GipsPortfolioReturnsResultsFrame frame = (GipsPortfolioReturnsResultsFrame) iFrame;
                // Priority order is composite, then group, then portfolio. The first non-null id
                // decides, and when all three are null nothing is shown.
                if (compositeId != null) {
                    // Example: with parameter 562 missing, 501 equal to 8 and 500 equal to 3, the
                    // frame calls showResultsFromGroup with 8 and the two dates.
                    frame.showResultsFromComposite(compositeId, beginDate, endDate);
                } else if (groupId != null) {
                    frame.showResultsFromGroup(groupId, beginDate, endDate);
                } else if (ptfId != null) {
                    frame.showResultsFromPortfolio(ptfId, beginDate, endDate);
                }
            });
        }
    }

    private static class CrossHoldingsProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final FrameProvider frameProvider;
        private final ManagedObject execMo;
        private final MoAccess moAccess;

        private CrossHoldingsProcessFunctor(MoAccess moAccess, FrameProvider frameProvider, ManagedObject execMo) {
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
            this.execMo = execMo;
        }

        @Override
        public void process(String frameName) throws Exception {
            loadParameters(execMo, moAccess);

            // The entity type and id come from parameters 551 and 550, not from the execution's
            // own entity columns.
            Integer entityTypeId = IntegerUtils.getInteger(getParamValue(551, localMoSet, execMo));
            Integer entityId = IntegerUtils.getInteger(getParamValue(550, localMoSet, execMo));
            Date beginDate = convertParamToDate(getParamValue(503, localMoSet, execMo));
            Date endDate = convertParamToDate(getParamValue(504, localMoSet, execMo));

            frameProvider.init(frameName, iFrame -> {
                // Without parameter 550 the frame opens empty. Only entity types 60 and 58 are
                // dispatched, and any other type also leaves it empty.
                if (entityId == null) {
                    return;
                }

                CrossHoldingIFrame frame = (CrossHoldingIFrame) iFrame;
                // Example: parameter 551 equal to 60 and 550 equal to 12 call
                // showResultsFromComposite with 12. If 551 is 58, the same id goes to
                // showResultsFromFirm.
                if (IntegerUtils.equals(Integer.valueOf(60), entityTypeId)) {
                    frame.showResultsFromComposite(entityId, beginDate, endDate);
                } else if (IntegerUtils.equals(Integer.valueOf(58), entityTypeId)) {
                    frame.showResultsFromFirm(entityId, beginDate, endDate);
                }
            });
        }
    }

    private static class PortfolioInternalReturnsPostProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private PortfolioInternalReturnsPostProcessFunctor(ManagedObject execMo,
                                                           MoAccess moAccess,
                                                           FrameProvider frameProvider) {
            this.execMo = execMo;
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
        }

        @Override
        public void process(String frameName) throws Exception {
            loadParameters(execMo, moAccess);

            Integer entityId = getEntityId(execMo);
            Date beginDate = convertParamToDate(getParamValue(503, localMoSet, execMo));
            Date calculDate = convertParamToDate(getParamValue(502, localMoSet, execMo));

            frameProvider.init(frameName, iFrame -> {
                // Any other frame type opens without a selection. Note that the calculation date
                // is passed before the begin date.
                if (iFrame instanceof HistoricalPerfFrame) {
                    ((HistoricalPerfFrame) iFrame).initialiseSelection(entityId, calculDate, beginDate);
                }
            });
        }
    }

    /**
     * Retourne la période la plus longue correspondant au paramètre ou null sinon
     *
     * @param paramValue La valeur du paramètre
     * @return La période ou null
     */
    static Integer convertCalculPeriodToPeriod(String paramValue, ReadOnlyMoSet localMoSet) {
        // A null value, or one with no usable entry, gives null. Otherwise the longest frequency
        // listed is returned.
        if (paramValue == null) {
            return null;
        }

        // Example: "3,5" gives [3, 5], and getMax then returns whichever of the two frequencies
        // compares larger.
        List<Integer> periods = getPeriods(paramValue);

        if (periods.isEmpty()) {
            return null;
        }

        // periods is not empty at this point, which Collections.max in getMax requires.
        return getMax(localMoSet, periods);
    }

    /**
     * retourne la période la plus longue parmis une liste de période
     *
     * @return La période la plus longue
     */
    static Integer getMax(ReadOnlyMoSet localMoSet, List<Integer> periods) {
        // Created once and reused by every comparison that Collections.max makes.
        final FrequencyComparableProvider frequencyComparableProvider = new FrequencyComparableProvider();

        // Two frequencies are compared through the comparable provider only when both are found in
        // the set. If either is missing, the approximate day counts are subtracted, so the
        // ordering can mix both measures across a list. Collections.max returns the first maximal
        // element when values compare equal.
        return Collections.max(periods, (period1, period2) -> {
            // Each frequency is looked up in the set passed in, by a single-column key on its id.
            // The comparable ordering is used only if both are found there.
            ManagedObject freqMo1 = localMoSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, period1));
            ManagedObject freqMo2 = localMoSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, period2));
            if (freqMo1 != null && freqMo2 != null) {
                Comparable comp1 = frequencyComparableProvider.get(freqMo1, localMoSet, null);
                Comparable comp2 = frequencyComparableProvider.get(freqMo2, localMoSet, null);
                return comp1.compareTo(comp2);
            } else {
                // The day-count difference is returned directly as the comparison sign. For
                // example, counts of 30 and 7 give 23, so the first period ranks as longer.
                return TFrequencyUtils.getApproxDayCount(period1) - TFrequencyUtils.getApproxDayCount(period2);
            }
        });
    }

    /**
     * Lets the generation audit frame be built directly from the audit and generation rows found
     * by openGenerationResults. The screen code, context and action listener passed to create are
     * not used.
     */
    private static class ReportingFrameBuilder implements FrameBuilder {

        private final ManagedObject auditMo;
        private final ManagedObject generationMo;

        private ReportingFrameBuilder(ManagedObject auditMo, ManagedObject generationMo) {
            this.auditMo = auditMo;
            this.generationMo = generationMo;
        }

        @Override
        public JInternalFrame create(ManagedObject unitRight, ManagedObject screenCode, Context context, ActionListener actionListener) throws Exception {
            return new GenerationAuditIFrame(generationMo, auditMo, unitRight);
        }

        @Override
        public Context getContext() {
            // Always Context.NULL, so no context is carried from one opening to the next.
            return Context.NULL;
        }

        /**
         * Left empty, so a frame that was opened earlier is not updated.
         */
        @Override
        public void updatePreviouslyOpened(JInternalFrame frame) {
        }
    }

    /**
     * Follows the chain from the validation task execution to its workflow header parameters, then
     * to the generation task in the same process execution and entity, then to its last treatment
     * execution. Its generation results are opened from there. Any missing link leaves the functor
     * unset.
     */
    private void openGenerationResultsFromValidation() {
        Long validationTaskExecId = execMo.get(TreatmentExecType.TASK_EXEC_ID);
        if (validationTaskExecId == null) {
            return;
        }

        // The validation task execution is needed again later, for its process execution, entity
        // id and entity type.
        ManagedObject validationTaskExecMo = moAccess.startQuery(WFTaskExecType.INSTANCE,
                Constraints.equal(WFTaskExecType.ID, validationTaskExecId))
                .selectAll()
                .execute()
                .getFirstOrNull();
        if (validationTaskExecMo == null) {
            return;
        }

        // The three constraints join the task parameter to the workflow header and to the
        // validation task. The row found is therefore the parameter of the header that owns this
        // validation task.
        ManagedObject validationTaskParamMo = moAccess.startQuery(WFTaskParamType.INSTANCE,
                Constraints.and(
                        Constraints.equal(WFTaskParamType.ID, WFHeaderExecType.TASK_PARAM_ID),
                        Constraints.equal(WFHeaderExecType.ID, WFTaskExecType.HEADER_ID),
                        Constraints.equal(WFTaskExecType.ID, validationTaskExecId)
                ))
                .selectAll()
                .execute()
                .getFirstOrNull();

        if (validationTaskParamMo == null) {
            return;
        }

        Integer generationTaskId = validationTaskParamMo.get(WFTaskParamType.GENERATION_TASK_ID);
        if (generationTaskId == null) {
            return;
        }

        // The generation task is matched on the same process execution, entity id and entity type
        // as the validation task, through the header's task id.
        ManagedObject generationTaskExecMo = moAccess.startQuery(WFTaskExecType.INSTANCE,
                Constraints.and(
                        Constraints.equal(WFTaskExecType.PROCESS_EXEC_ID, validationTaskExecMo.get(WFTaskExecType.PROCESS_EXEC_ID)),
                        Constraints.equal(WFTaskExecType.ENTITY_ID, validationTaskExecMo.get(WFTaskExecType.ENTITY_ID)),
                        Constraints.equal(WFTaskExecType.ENTITY_TYPE_ID, validationTaskExecMo.get(WFTaskExecType.ENTITY_TYPE_ID)),
                        Constraints.equal(WFTaskExecType.HEADER_ID, WFHeaderExecType.ID),
                        Constraints.equal(WFHeaderExecType.PROCESS_EXEC_ID, validationTaskExecMo.get(WFTaskExecType.PROCESS_EXEC_ID)),
                        Constraints.equal(WFHeaderExecType.TASK_ID, generationTaskId)
                ))
                .selectAll()
                .execute()
                .getFirstOrNull();

        if (generationTaskExecMo == null) {
            return;
        }

        // Only the generation task's last treatment execution is followed. Earlier runs are not
        // considered.
        Long lastExecId = generationTaskExecMo.get(WFTaskExecType.LAST_EXEC_ID);
        if (lastExecId != null) {
            ManagedObject generationExecMo = moAccess.startQuery(TreatmentExecType.INSTANCE,
                    Constraints.equal(TreatmentExecType.ID, lastExecId))
                    .selectAll()
                    .execute()
                    .getFirstOrNull();

            // openGenerationResults ignores a null execution, so a missing last execution is
            // harmless.
            openGenerationResults(generationExecMo);
        }
    }

    private void openGenerationResults(ManagedObject execMo) {
        // The parameter shadows the field. Everything below uses the execution passed in, which
        // can differ from the visited one.
        if (execMo == null) {
            return;
        }

        MoSet localMoSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(TreatmentExecDescriptionType.INSTANCE,
                                Constraints.equal(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, execMo.get(TreatmentExecType.ID))
                        ).selectAll())).getMoSet();

        // This set is loaded independently of the visitor's state, because the execution passed in
        // can be a different one, as in openGenerationResultsFromValidation.
        String paramValue = getParamValue(513, localMoSet, execMo);
        // With an empty audit parameter no functor is set, so the action stays unsupported.
        if (StringUtils.isEmptyString(paramValue)) {
            return;
        }

        // A non-numeric parameter value throws NumberFormatException here.
        Integer auditId = Integer.valueOf(paramValue);
        // Both queries run in one call: the audit itself and the generation joined to it. The
        // mixed result list is split by type below.
        List<ManagedObject> mos = moAccess.runQueries(
                moAccess.startQuery(RepAuditType.INSTANCE,
                        Constraints.equal(RepAuditType.ID, auditId))
                        .selectAll(),
                moAccess.startQuery(RepGenerationType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(RepGenerationType.ID, RepAuditType.GENERATION_ID),
                                Constraints.equal(RepAuditType.ID, auditId)
                        ))
                        .selectAll()
        );

        // MoUtils.filter separates the combined query result by type, and the first object of each
        // type is kept.
        ManagedObject auditMo = MoUtils.filter(mos, RepAuditType.INSTANCE).getFirstOrNull();
        ManagedObject generationMo = MoUtils.filter(mos, RepGenerationType.INSTANCE).getFirstOrNull();
        // Both objects are required by ReportingFrameBuilder. If either is missing, no functor is
        // set.
        if (auditMo == null || generationMo == null) {
            return;
        }

        // The right is taken from the generation rather than from a fixed unit right.
        TechUnitRightType.MoTechUnitRight rightMo = (TechUnitRightType.MoTechUnitRight) GenerationPanelUtils.extractAuditRight(generationMo);
        // This FrameInfo takes a builder instead of a class, so the frame is created through
        // ReportingFrameBuilder.create. The right is the one extracted from the generation.
        OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo(new ReportingFrameBuilder(auditMo, generationMo),
                rightMo, IconsResource.getImageIcon("action.followup"), "GLOBAL_AUDIT");

        FrameProvider frameProvider = frameProviderFactory.get();
        // No post-processing is needed because ReportingFrameBuilder passes both objects straight
        // to the frame.
        openResultsFunctor = new OpenResultsFunctor(frameInfo, OpenResultsFunctor.PostProcessFunctor.NULL,
                frameProvider, IS_MANY_FRAME);
    }

    /**
     * Returns any execution under this root other than the root itself, or null if there is none.
     * Only TREATMENT_DEF_ID is selected on it.
     */
    private ManagedObject findFirstChild(ManagedObject rootExecMo) {
        // Example: if executions 100, 101 and 102 share EXEC_ROOT_ID 100, this returns 101 or 102
        // for root 100. Which one depends on the order of the query's rows.
        Long rootExecId = rootExecMo.get(TreatmentExecType.ID);
        MoList childrenExecMo = moAccess.startQuery(TreatmentExecType.INSTANCE,
                Constraints.and(
                        Constraints.equal(TreatmentExecType.EXEC_ROOT_ID, rootExecId),
                        Constraints.notEqual(TreatmentExecType.ID, rootExecId))
        ).select(TreatmentExecType.TREATMENT_DEF_ID)
                .execute();

        return childrenExecMo.getFirstOrNull();
    }

    private void openAppropriateCheckResult(ManagedObject execMo) {
        ManagedObject firstChildMo = findFirstChild(execMo);
        // With no child, neither check screen is chosen and the functor stays unset.
        if (firstChildMo == null) {
            return;
        }

        // When the first child is a GIPS check, the composite checks screen opens on the root
        // execution; otherwise the standard check screen opens on the child.
        boolean compositeCheck = TreatmentsUtils.isGipsCheck(firstChildMo.get(TreatmentExecType.TREATMENT_DEF_ID), BrabetorTreatmentsTypeRepository.get());
        if (compositeCheck) {
            openCompositeCheckResult(execMo);
        } else {
            openCheckResult(firstChildMo);
        }
    }

    private void openCheckResult(ManagedObject childMo) {
        if (childMo == null) {
            return;
        }

        // An unknown check phase gives no functor, so the action is unsupported.
        ControlPhase phase = TreatmentsUtils.getCheckPhase(childMo.get(TreatmentExecType.TREATMENT_DEF_ID), BrabetorTreatmentsTypeRepository.get());
        if (phase == null) {
            return;
        }

        // The entity type comes from the visited execution, not from childMo. A child execution
        // contributes only its check phase.
        Integer entityTypeId = getEntityTypeId(execMo);
        OpenResultsFunctor.FrameInfo frameInfo = null;

        // The checks below run in sequence and each later match replaces the frame info chosen by
        // an earlier one. The benchmark and currency builders receive the current value and return
        // it unchanged when their phase does not match. Reordering these blocks therefore changes
        // which screen opens.
        if (isPortfolioCentric()) {
            frameInfo = createFrameInfoForPortfolio(phase);
        }
        // Unboxing throws a NullPointerException when the execution has no entity type id. The
        // same applies to the check for 60 below.
        if (58 == entityTypeId.intValue()) {
            frameInfo = createFrameInfoForFirm();
        }
        if (60 == entityTypeId.intValue()) {
            frameInfo = createFrameInfoForGipsComposite();
        }
        if (isIndexCentric()) {
            frameInfo = createFrameInfoForIndex(phase);
        }
        // Example: entity type 2 with DATA_CONSISTENCY gives the benchmark consistency screen.
        // Type 2 with a phase other than availability or consistency returns the null it received,
        // so no functor is set.
        if (isBenchmarkCentric()) {
            frameInfo = createFrameInfoForBenchmark(phase, frameInfo);
        }
        if (isCurrencyCentric()) {
            frameInfo = createFrameInfoForCurrency(phase, frameInfo);
        }

        // No branch matched, or the phase had no screen for this entity type. The functor stays as
        // it was, so the action is reported as unsupported.
        if (frameInfo == null) {
            return;
        }

        // The functor receives the execMo field, not childMo. The check screen is therefore
        // initialised from the visited execution's entity, dates and definition id.
        FrameProvider frameProvider = frameProviderFactory.get();
        openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new CheckProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_SINGLE_FRAME);
    }

    private void openCompositeCheckResult(ManagedObject execMo) {
        FrameProvider frameProvider = frameProviderFactory.get();

        // The frame info does not depend on the execution. Only the functor receives the execution
        // passed in.
        OpenResultsFunctor.FrameInfo frameInfo = createFrameInfoForCompositeChecks();
        openResultsFunctor = new OpenResultsFunctor(frameInfo,
                new CompositeCheckProcessFunctor(execMo, moAccess, frameProvider), frameProvider, IS_SINGLE_FRAME);
    }

    private OpenResultsFunctor.FrameInfo createFrameInfoForBenchmark(ControlPhase phase,
                                                                     OpenResultsFunctor.FrameInfo frameInfo) {
        TechUnitRightType.MoTechUnitRight unitRight;
        // Both benchmark phases share this right and the same command. They differ only in the
        // frame builder.
        unitRight = TechUnitRightType.REVIEW_BENCHMARK_CHECK;

        // Any other phase returns the frame info passed in, possibly null.
        if (phase == ControlPhase.DATA_AVAILABILITY) {
            FrameBuilder frameBuilder = CheckResults.benchDataAvailability();
            frameInfo = new OpenResultsFunctor.FrameInfo(frameBuilder,
                    unitRight,
                    IconsResource.getImageIcon("action.followup"),
                    "ACTION_COMMAND_RESULT_BENCHMARK_POST_LOAD");
        }

        if (phase == ControlPhase.DATA_CONSISTENCY) {
            FrameBuilder frameBuilder = CheckResults.benchConsistency();
            frameInfo = new OpenResultsFunctor.FrameInfo(frameBuilder,
                    unitRight,
                    IconsResource.getImageIcon("action.followup"),
                    "ACTION_COMMAND_RESULT_BENCHMARK_POST_LOAD");
        }
        return frameInfo;
    }

    private OpenResultsFunctor.FrameInfo createFrameInfoForCurrency(ControlPhase phase,
                                                                    OpenResultsFunctor.FrameInfo frameInfo) {
        TechUnitRightType.MoTechUnitRight unitRight;
        // Currency checks use REVIEW_CURRENCY_CHECK for their single availability screen.
        unitRight = TechUnitRightType.REVIEW_CURRENCY_CHECK;

        // Only data availability has a currency screen; other phases keep the incoming value.
        if (phase == ControlPhase.DATA_AVAILABILITY) {
            FrameBuilder frameBuilder = CheckResults.currencyDataAvailability();
            frameInfo = new OpenResultsFunctor.FrameInfo(frameBuilder,
                    unitRight,
                    IconsResource.getImageIcon("action.followup"),
                    "ACTION_COMMAND_RESULT_CURRENCY_POST_LOAD");
        }
        return frameInfo;
    }

    private OpenResultsFunctor.FrameInfo createFrameInfoForIndex(ControlPhase phase) {
        TechUnitRightType.MoTechUnitRight unitRight;
        CheckResults frameBuilder;
        String command;
        // Example: DATA_CONSISTENCY, and any other phase such as GIPS_CHECK, opens
        // indexDataConsistency with the PRE_CALCUL command.
        unitRight = TechUnitRightType.REVIEW_INDEX_CHECK;

        // Every phase other than data availability uses the consistency screen.
        if (phase == ControlPhase.DATA_AVAILABILITY) {
            frameBuilder = CheckResults.indexDataAvailability();
            command = "ACTION_COMMAND_RESULT_INDEX_POST_LOAD";
        } else {
            frameBuilder = CheckResults.indexDataConsistency();
            command = "ACTION_COMMAND_RESULT_INDEX_PRE_CALCUL";
        }

        return new OpenResultsFunctor.FrameInfo(frameBuilder,
                unitRight,
                IconsResource.getImageIcon("action.followup"),
                command);
    }

    private OpenResultsFunctor.FrameInfo createFrameInfoForGipsComposite() {
        TechUnitRightType.MoTechUnitRight unitRight;
        CheckResults frameBuilder;
        String command;
        // Takes no phase, so every phase for entity type 60 opens the same GIPS composite screen.
        unitRight = TechUnitRightType.REVIEW_GIPS_CHECK;

        frameBuilder = CheckResults.gipsComposite();
        command = "ACTION_COMMAND_RESULT_CHECK_GIPS";

        return new OpenResultsFunctor.FrameInfo(frameBuilder,
                unitRight,
                IconsResource.getImageIcon("action.followup"),
                command);
    }

    private OpenResultsFunctor.FrameInfo createFrameInfoForCompositeChecks() {
        // Uses a frame class rather than a CheckResults builder. The right and command are the
        // same as the firm and GIPS composite builders.
        return new OpenResultsFunctor.FrameInfo(CompositeCheckResultsIFrame.class,
                TechUnitRightType.REVIEW_GIPS_CHECK,
                IconsResource.getImageIcon("action.followup"),
                "ACTION_COMMAND_RESULT_CHECK_GIPS");
    }

    private OpenResultsFunctor.FrameInfo createFrameInfoForFirm() {
        TechUnitRightType.MoTechUnitRight unitRight;
        CheckResults frameBuilder;
        String command;
        // Also independent of the phase. openCheckResult uses it for entity type 58.
        unitRight = TechUnitRightType.REVIEW_GIPS_CHECK;

        frameBuilder = CheckResults.firmGips();
        command = "ACTION_COMMAND_RESULT_CHECK_GIPS";

        return new OpenResultsFunctor.FrameInfo(frameBuilder,
                unitRight,
                IconsResource.getImageIcon("action.followup"),
                command);
    }

    private OpenResultsFunctor.FrameInfo createFrameInfoForPortfolio(ControlPhase phase) {
        TechUnitRightType.MoTechUnitRight unitRight;
        CheckResults frameBuilder;
        String command;
        unitRight = TechUnitRightType.REVIEW_PTF_CHECK;

        // Example: RISK_MULTI_FACTORS gives ptfRiskMultiFactors. Any phase not named in these
        // branches falls through to resultsReconciliation with the POST_CALCUL command.
        if (phase == ControlPhase.DATA_AVAILABILITY) {
            frameBuilder = CheckResults.ptfDataAvailability();
            command = "ACTION_COMMAND_RESULT_PTF_POST_LOAD";
        } else if (phase == ControlPhase.DATA_CONSISTENCY) {
            frameBuilder = CheckResults.ptfDataConsistency();
            command = "ACTION_COMMAND_RESULT_PTF_PRE_CALCUL";
        } else if (phase == ControlPhase.GIPS_CHECK) {
            frameBuilder = CheckResults.ptfGips();
            command = "ACTION_COMMAND_RESULT_CHECK_GIPS";
        } else if (phase == ControlPhase.RISK_MULTI_FACTORS) {
            frameBuilder = CheckResults.ptfRiskMultiFactors();
            command = "RISK_EXANTE_MULTI_FACTOR_CHECK_RESTITUTION_MENU_ACTION";
        } else {
            frameBuilder = CheckResults.resultsReconciliation();
            command = "ACTION_COMMAND_RESULT_PTF_POST_CALCUL";
        }

        return new OpenResultsFunctor.FrameInfo(frameBuilder,
                unitRight,
                IconsResource.getImageIcon("action.followup"),
                command);
    }

    /**
     * The frame class is null because run is overridden and no internal frame is opened. The PDFs
     * are shown through the platform viewer instead.
     */
    private void openPDFResult() {
        // The cast to Class selects the class-based FrameInfo constructor. A bare null would match
        // both that constructor and the FrameBuilder one.
        OpenResultsFunctor.FrameInfo frameInfo = new OpenResultsFunctor.FrameInfo((Class) null,
                TechUnitRightType.REPORTER, IconsResource.getImageIcon("reporter"),
                "REPORTER");

        FrameProvider frameProvider = frameProviderFactory.get();
        // The anonymous subclass replaces run, so the frame provider and the null post-process
        // functor are never used. The detail rows are queried only when the action is opened.
        openResultsFunctor = new OpenResultsFunctor(frameInfo, OpenResultsFunctor.PostProcessFunctor.NULL,
                frameProvider, IS_SINGLE_FRAME) {
            @Override
            public void run() throws Exception {
                // The join keeps detail rows of results belonging to this execution whose
                // DETAIL_STRING_1 is set. Only that column is selected and then treated as a file
                // name.
                List<ManagedObject> detailsMos = moAccess.startQuery(TreatmentDetailType.INSTANCE,
                        Constraints.and(
                                Constraints.equal(TreatmentDetailType.TREATMENT_RESULT_ID, TreatmentResultType.ID),
                                Constraints.equal(TreatmentResultType.EXEC_ID, execMo.get(TreatmentExecType.ID)),
                                Constraints.isNotNull(TreatmentDetailType.DETAIL_STRING_1))
                ).select(TreatmentDetailType.DETAIL_STRING_1)
                .execute();

                // The set removes duplicate file names so that each report is loaded and displayed
                // once.
                Set<String> fileNames = new HashSet<>();
                // Example: two detail rows naming the same file lead to one server load, one
                // temporary file and one viewer call.
                for (ManagedObject detailMo : detailsMos) {
                    fileNames.add(detailMo.get(TreatmentDetailType.DETAIL_STRING_1));
                }

                for (String fileName : fileNames) {
                    // Each file is fetched through a server operation. Errors are reported in a
                    // dialog whose parent is the application's main frame.
                    LoadPdfOperationContext loadPdfOperationContext = new LoadPdfOperationContext(fileName,
                            new MoOperationErrorCallbackDialog(GuiApplicationMainFrame.getMainApplication().getMainFrame())
                    );
                    moAccess.runOperation(loadPdfOperationContext);

                    byte[] pdf = loadPdfOperationContext.getPdf();
                    // A missing or empty PDF is skipped without writing a temporary file.
                    if (pdf == null || pdf.length == 0) {
                        continue;
                    }

                    File tempFile = File.createTempFile("Report", ".pdf");
                    // The temporary file is removed when the JVM exits, after the external viewer
                    // has been given its path.
                    tempFile.deleteOnExit();
                    FileUtils.writeByteArrayToFile(tempFile, pdf);
                    // The absolute path of the temporary file is handed to the platform's display
                    // helper.
                    SystemPlatformUtil.displayURL(tempFile.getAbsolutePath());
                }
            }
        };
    }

    /**
     * Entity types 1 and 13 are treated as portfolio-centric. This also picks the functor in
     * visitAssetBreakdown.
     */
    private boolean isPortfolioCentric() {
        final Integer entityTypeId = getEntityTypeId(execMo);
        return Integer.valueOf(1).equals(entityTypeId) || Integer.valueOf(13).equals(entityTypeId);
    }

    private boolean isIndexCentric() {
        final Integer entityTypeId = getEntityTypeId(execMo);
        // Type 52 is turned away at the start of visitIntegrationIndexCoefficient, but here it
        // selects the index check screens.
        return Integer.valueOf(4).equals(entityTypeId)
                || Integer.valueOf(52).equals(entityTypeId);
    }

    private boolean isBenchmarkCentric() {
        final Integer entityTypeId = getEntityTypeId(execMo);
        // For these types, openCheckResult passes the frame info chosen so far to the benchmark
        // builder, which keeps it when the phase has no benchmark screen.
        return Integer.valueOf(2).equals(entityTypeId)
                || Integer.valueOf(15).equals(entityTypeId);
    }

    private boolean isCurrencyCentric() {
        final Integer entityTypeId = getEntityTypeId(execMo);
        // Checked last in openCheckResult, so a currency match replaces any frame info chosen
        // before it.
        return Integer.valueOf(19).equals(entityTypeId)
                || Integer.valueOf(103).equals(entityTypeId);
    }

    /**
     * Splits a comma-separated list and keeps only the entries that IntegerUtils.getInteger turns
     * into a non-null value. For example, "3,5" gives [3, 5].
     */
    private static List<Integer> getPeriods(String paramValue) {
        // split drops trailing empty entries but keeps inner ones, as in "3,,5". Whether those
        // survive depends on IntegerUtils.getInteger.
        String[] stringPeriods = paramValue.split(",");
        List<Integer> periods = new ArrayList<Integer>();
        for (String stringPeriod : stringPeriods) {
            Integer period = IntegerUtils.getInteger(stringPeriod);
            if (period != null) {
                periods.add(period);
            }
        }
        return periods;
    }

    private static class IrrPostProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private IrrPostProcessFunctor(ManagedObject execMo, MoAccess moAccess,
                                      FrameProvider frameProvider) {
            this.execMo = execMo;
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
        }

        @Override
        public void process(String frameName) throws Exception {
            // Parameters are loaded before 502, 532 and 598 are read from localMoSet.
            loadParameters(execMo, moAccess);

            Integer portfolioId = getEntityId(execMo);
            Date calculDate = convertParamToDate(getParamValue(502, localMoSet, execMo));
            Integer portfConfigId = IntegerUtils.getInteger(getParamValue(532, localMoSet, execMo));
            // Boolean.valueOf is true only for "true" in any case. A missing parameter gives
            // false.
            boolean calculVintage = Boolean.valueOf(getParamValue(598, localMoSet, execMo));
            frameProvider.init(frameName, iFrame -> {
                ResultsIrrFrame frame = (ResultsIrrFrame) iFrame;
                frame.showResults(portfolioId, portfConfigId, calculDate, calculVintage);
            });
        }
    }

    private static class AssetAllocationPostProcessFunctor extends OpenResultsFunctor.AbstractPostProcessFunctor {
        private final ManagedObject execMo;
        private final MoAccess moAccess;
        private final FrameProvider frameProvider;

        private AssetAllocationPostProcessFunctor(ManagedObject execMo, MoAccess moAccess,
                                                  FrameProvider frameProvider) {
            this.execMo = execMo;
            this.moAccess = moAccess;
            this.frameProvider = frameProvider;
        }

        @Override
        public void process(String frameName) throws Exception {
            // The entity id, parameter 532 and the date from parameter 502 give the three
            // selection arguments. Whether the action is enabled was already decided in
            // visitAssetAllocation.
            loadParameters(execMo, moAccess);
            Integer portfolioId = getEntityId(execMo);
            Date calculDate = convertParamToDate(getParamValue(502, localMoSet, execMo));
            Integer portfConfigId = IntegerUtils.getInteger(getParamValue(532, localMoSet, execMo));
            frameProvider.init(frameName, iFrame -> {
                AssetAllocationResultsIFrame frame = (AssetAllocationResultsIFrame) iFrame;
                frame.initialiseSelection(portfolioId, portfConfigId, calculDate);
            });
        }
    }
}
