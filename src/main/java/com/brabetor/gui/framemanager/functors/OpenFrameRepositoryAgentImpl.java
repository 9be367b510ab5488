/*
 * Fills the open-frame repository with one functor per frame or dialog type when the agent's
 * initialize is called with the repository initializer. Most entries come from
 * GenericOpenFrameFunctor factories that pair a type singleton with the frame class to use. The
 * only thing that varies between these entries is which factory is chosen: one, many, oneQualified
 * or manyQualified. Four hand-written singleton functors are registered at the end for types whose
 * opening logic is written out in their own classes. The class keeps no state, so all of its work
 * happens inside that single call.
 */
package com.brabetor.gui.framemanager.functors;

import com.brabetor.attrib.client.frames.DynamicMoIFrame;
import com.brabetor.attrib.client.frames.ExecutionCalculMoIFrame;
import com.brabetor.attrib.client.frames.LaunchCheckIFrame;
import com.brabetor.attrib.client.frames.portfolio.CalculationSettingIFrame;
import com.brabetor.attrib.client.frames.portfolio.HoldingMainIFrame;
import com.brabetor.attrib.client.frames.portfolio.PortfolioIFrame;
import com.brabetor.attrib.client.frames.portfolio.PortfolioShareIFrame;
import com.brabetor.attrib.client.frames.portfolio.linkedfund.LinkedFundConstituentsIFrame;
import com.brabetor.attrib.client.panels.batch.BatchControlFrame;
import com.brabetor.attrib.client.panels.batch.MyProcessControlFrame;
import com.brabetor.attrib.client.panels.portfolio.compositions.CompositionsEditionFrame;
import com.brabetor.attrib.client.panels.portfolio.compositions.PtfCompositionViewFrame;
import com.brabetor.attrib.client.panels.portfolio.compositions.ViewPortfolioCompositeAssignationIFrame;
import com.brabetor.attrib.client.panels.portfolio.compositions.panel.bmkstrategicweights.BmkStrategicWeightsFrame;
import com.brabetor.attrib.client.panels.portfolio.config.mo.ConfigurationAssignmentIFrame;
import com.brabetor.attrib.client.panels.portfolio.lom.characteristics.LOMPortfolioManagerFrame;
import com.brabetor.attrib.client.panels.portfolio.lom.portfoliomanager.ViewPortfolioManagerAssignationIFrame;
import com.brabetor.attrib.client.panels.revaluation.TransactionFrame;
import com.brabetor.attrib.client.panels.workflow.kpi.KpiResultIFrame;
import com.brabetor.attrib.client.panels.workflow.process.ProcessMainIFrame;
import com.brabetor.attrib.client.panels.workflow.tasklist.UserTaskListFrame;
import com.brabetor.client.assetallocation.settings.AssetAllocationSettingFrame;
import com.brabetor.client.datamgt.fia.KeyRatesIFrame;
import com.brabetor.client.datamgt.instrument.ExternalIndicatorsIFrame;
import com.brabetor.client.datamgt.instrument.IndicatorsIFrame;
import com.brabetor.client.datamgt.instrument.QuoteIFrame;
import com.brabetor.client.datamgt.instrument.SecurityCodesIFrame;
import com.brabetor.client.datamgt.instrument.management.InstrumentManagementFrame;
import com.brabetor.client.datamgt.instrument.management.characteristics.InstrumentDetailsFrame;
import com.brabetor.client.datamgt.instrument.management.corporateaction.CorporateActionFrame;
import com.brabetor.client.datamgt.instrument.management.exception.SecurityExceptionFrame;
import com.brabetor.client.datamgt.instrument.proxy.ProxyIFrame;
import com.brabetor.client.datamgt.portfolio.lifeperiod.PortfolioLifePeriodFrame;
import com.brabetor.client.datamgt.portfolio.partialperiods.PartialPeriodFrame;
import com.brabetor.client.datamgt.source.SourceSettingManagementFrame;
import com.brabetor.client.fia.cashflows.CashFlowsFrame;
import com.brabetor.client.framemanager.FrameAgent;
import com.brabetor.client.framemanager.OpenFrameRepositoryInitializer;
import com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor;
import com.brabetor.client.framemanager.types.AssetAllocationSettingFrameType;
import com.brabetor.client.framemanager.types.AuditLogFrameType;
import com.brabetor.client.framemanager.types.BatchControlFrameType;
import com.brabetor.client.framemanager.types.BmkStrategicWeightsFrameType;
import com.brabetor.client.framemanager.types.CalculationSettingFrameType;
import com.brabetor.client.framemanager.types.CashFlowsFrameType;
import com.brabetor.client.framemanager.types.CompositionsEditionFrameType;
import com.brabetor.client.framemanager.types.ConfigurationAssignementFrameType;
import com.brabetor.client.framemanager.types.CorporateActionsFrameType;
import com.brabetor.client.framemanager.types.DynamicMoFrameType;
import com.brabetor.client.framemanager.types.ExecutionCalculFrameType;
import com.brabetor.client.framemanager.types.ExternalIndicatorsFrameType;
import com.brabetor.client.framemanager.types.HoldingMainFrameType;
import com.brabetor.client.framemanager.types.InstrumentDetailsFrameType;
import com.brabetor.client.framemanager.types.InstrumentIndicatorsFrameType;
import com.brabetor.client.framemanager.types.InstrumentManagementFrameType;
import com.brabetor.client.framemanager.types.KeyRatesFrameType;
import com.brabetor.client.framemanager.types.KpiResultFrameType;
import com.brabetor.client.framemanager.types.LOMPortfolioManagerFrameType;
import com.brabetor.client.framemanager.types.LaunchCheckFrameType;
import com.brabetor.client.framemanager.types.LinkedFundConstituentsFrameType;
import com.brabetor.client.framemanager.types.MyProcessControlFrameType;
import com.brabetor.client.framemanager.types.PartialPeriodSettingFrameType;
import com.brabetor.client.framemanager.types.PortfCompositionViewFrameType;
import com.brabetor.client.framemanager.types.PortfolioFrameCompositeType;
import com.brabetor.client.framemanager.types.PortfolioFrameEditionType;
import com.brabetor.client.framemanager.types.PortfolioFrameStandardType;
import com.brabetor.client.framemanager.types.PortfolioLifePeriodFrameType;
import com.brabetor.client.framemanager.types.PortfolioShareFrameType;
import com.brabetor.client.framemanager.types.ProcessMainFrameType;
import com.brabetor.client.framemanager.types.ProxyFrameCreationType;
import com.brabetor.client.framemanager.types.ProxyFrameEditionType;
import com.brabetor.client.framemanager.types.QuotesFrameType;
import com.brabetor.client.framemanager.types.SecurityCodesFrameType;
import com.brabetor.client.framemanager.types.SecurityExceptionFrameType;
import com.brabetor.client.framemanager.types.SourceSettingFrameType;
import com.brabetor.client.framemanager.types.TransactionFrameType;
import com.brabetor.client.framemanager.types.UserTaskListFrameType;
import com.brabetor.client.framemanager.types.ViewPortfolioCompositeAssignationFrameType;
import com.brabetor.client.framemanager.types.ViewPortfolioManagerAssignationFrameType;
import com.brabetor.client.injection.Agent;
import com.brabetor.client.tech.audit.AuditLogIFrame;

/**
 * Marked as a frame agent and typed on OpenFrameRepositoryInitializer, so the initializer passed
 * to initialize is its only contact with the repository. It has no fields and no constructor
 * logic.
 */
@FrameAgent
public class OpenFrameRepositoryAgentImpl implements Agent<OpenFrameRepositoryInitializer> {

    /**
     * Every entry goes through the same register call, whether it comes from a generic factory or
     * is a hand-written INSTANCE, so both kinds are passed as OpenFrameFunctor values. The
     * factories receive only class literals, so no frame object is constructed while registering.
     * To add a frame type, import its type singleton and its frame class, then add one register
     * line using the factory that matches how the frame should be opened.
     */
    @Override
    public void initialize(OpenFrameRepositoryInitializer repositoryInitializer) {
        // declare many...
        repositoryInitializer.register(GenericOpenFrameFunctor.many(InstrumentDetailsFrameType.INSTANCE, InstrumentDetailsFrame.class));

        // declare one...
        repositoryInitializer.register(GenericOpenFrameFunctor.one(InstrumentManagementFrameType.INSTANCE, InstrumentManagementFrame.class));
        // Follows the same pattern as the line above: the type's INSTANCE singleton plus the frame
        // class literal, through the one factory. Every entry in this block down to the audit log
        // frame follows it without variation.
        repositoryInitializer.register(GenericOpenFrameFunctor.one(SourceSettingFrameType.INSTANCE, SourceSettingManagementFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(AssetAllocationSettingFrameType.INSTANCE, AssetAllocationSettingFrame.class));
        // The type and frame class names need not match, as here, where
        // InstrumentIndicatorsFrameType is paired with IndicatorsIFrame. Only the two arguments of
        // this call decide which frame class a type maps to, so look up the pairing here rather
        // than inferring it from names.
        repositoryInitializer.register(GenericOpenFrameFunctor.one(InstrumentIndicatorsFrameType.INSTANCE, IndicatorsIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(KeyRatesFrameType.INSTANCE, KeyRatesIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(QuotesFrameType.INSTANCE, QuoteIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(CorporateActionsFrameType.INSTANCE, CorporateActionFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(SecurityExceptionFrameType.INSTANCE, SecurityExceptionFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(CashFlowsFrameType.INSTANCE, CashFlowsFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(ExternalIndicatorsFrameType.INSTANCE, ExternalIndicatorsIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(MyProcessControlFrameType.INSTANCE, MyProcessControlFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(KpiResultFrameType.INSTANCE, KpiResultIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(ProcessMainFrameType.INSTANCE, ProcessMainIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(SecurityCodesFrameType.INSTANCE, SecurityCodesIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(BmkStrategicWeightsFrameType.INSTANCE, BmkStrategicWeightsFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(ExecutionCalculFrameType.INSTANCE, ExecutionCalculMoIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(ViewPortfolioCompositeAssignationFrameType.INSTANCE, ViewPortfolioCompositeAssignationIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(CompositionsEditionFrameType.INSTANCE, CompositionsEditionFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(BatchControlFrameType.INSTANCE, BatchControlFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(ViewPortfolioManagerAssignationFrameType.INSTANCE, ViewPortfolioManagerAssignationIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.one(AuditLogFrameType.INSTANCE, AuditLogIFrame.class));


        // declare dynamicMO
        repositoryInitializer.register(GenericOpenFrameFunctor.one(DynamicMoFrameType.INSTANCE, DynamicMoIFrame.class));

        // declare UserTaskList
        repositoryInitializer.register(GenericOpenFrameFunctor.one(UserTaskListFrameType.INSTANCE, UserTaskListFrame.class));

        // declare one Qualified
        repositoryInitializer.register(GenericOpenFrameFunctor.oneQualified(ProxyFrameCreationType.INSTANCE, ProxyIFrame.class));
        // ProxyIFrame is registered twice, once for the creation type and once for the edition
        // type. The qualified factories are the only ones used where one frame class is paired
        // with several types, here and for PortfolioIFrame further down. When changing such a
        // class, keep all of its registrations in step.
        repositoryInitializer.register(GenericOpenFrameFunctor.oneQualified(ProxyFrameEditionType.INSTANCE, ProxyIFrame.class));

        // declare more many...
        repositoryInitializer.register(GenericOpenFrameFunctor.many(ConfigurationAssignementFrameType.INSTANCE, ConfigurationAssignmentIFrame.class));
        // The many block resumes here after the qualified proxy entries. As with the first many
        // entry at the top, each line pairs a type used nowhere else in this method with a frame
        // class used nowhere else in this method.
        repositoryInitializer.register(GenericOpenFrameFunctor.many(CalculationSettingFrameType.INSTANCE, CalculationSettingIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.many(LaunchCheckFrameType.INSTANCE, LaunchCheckIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.many(TransactionFrameType.INSTANCE, TransactionFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.many(LOMPortfolioManagerFrameType.INSTANCE, LOMPortfolioManagerFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.many(PortfolioShareFrameType.INSTANCE, PortfolioShareIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.many(PortfCompositionViewFrameType.INSTANCE, PtfCompositionViewFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.many(HoldingMainFrameType.INSTANCE, HoldingMainIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.many(LinkedFundConstituentsFrameType.INSTANCE, LinkedFundConstituentsIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.many(PortfolioLifePeriodFrameType.INSTANCE, PortfolioLifePeriodFrame.class));

        // This partial-period entry sits after the many block but uses the one factory, like the
        // main one block above.
        repositoryInitializer.register(GenericOpenFrameFunctor.one(PartialPeriodSettingFrameType.INSTANCE, PartialPeriodFrame.class));

        // declare MoIFrameQualified
        repositoryInitializer.register(GenericOpenFrameFunctor.manyQualified(PortfolioFrameEditionType.INSTANCE, PortfolioIFrame.class));
        // PortfolioIFrame backs three types, edition, standard and composite, all through
        // manyQualified. The type singleton is the only argument that differs between the three
        // lines.
        repositoryInitializer.register(GenericOpenFrameFunctor.manyQualified(PortfolioFrameStandardType.INSTANCE, PortfolioIFrame.class));
        repositoryInitializer.register(GenericOpenFrameFunctor.manyQualified(PortfolioFrameCompositeType.INSTANCE, PortfolioIFrame.class));

        // non-generic functors
        repositoryInitializer.register(DILaunchFrameFunctor.INSTANCE);
        // Hand-written functors are registered last. DILaunchFrameFunctor,
        // RestitutionBrinsonFrameFunctor and IATriggerDialogFunctor each expose a static INSTANCE
        // behind a private constructor, so the object registered is the only one of its class. The
        // first two open internal frames and throw from showDialog, while IATriggerDialogFunctor
        // only shows a dialog and throws from openFrame.
        repositoryInitializer.register(RestitutionBrinsonFrameFunctor.INSTANCE);
        repositoryInitializer.register(YieldCurveFrameFunctor.INSTANCE);
        repositoryInitializer.register(IATriggerDialogFunctor.INSTANCE);
    }
}
