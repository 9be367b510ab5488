/*
 * Fills the client's open-frame repository with one registration per data management screen, each
 * pairing a frame type singleton with the frame class to show for it. The pairs are built by the
 * statically imported factories one and many. Five screens use many: fee characteristics, fee
 * associations, fees by share, index returns and holding classification. All other pairs use one.
 * The benchmark dashboard actions entry is the only registration that passes a ready-made functor
 * instead of a type and class pair. Besides the type and class, the choice between one and many is
 * the only per-entry setting, so adding a screen means choosing the type singleton, the frame
 * class and the factory.
 */
package com.brabetor.client.datamgt;

import static com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor.many;
import static com.brabetor.client.framemanager.genericframefunctor.GenericOpenFrameFunctor.one;

import com.brabetor.client.datamgt.benchmark.BenchmarkDashBoardActionsFrameFunctor;
import com.brabetor.client.datamgt.benchmark.characs.BenchmarkCharacteristicsFrame;
import com.brabetor.client.datamgt.benchmark.valuation.LaunchBmkValuationIFrame;
import com.brabetor.client.datamgt.calendar.LaunchCalendarGenerationIFrame;
import com.brabetor.client.datamgt.calendar.PortfolioCalendarIFrame;
import com.brabetor.client.datamgt.currency.CurrencyFrame;
import com.brabetor.client.datamgt.currency.currencyschema.CurrencySchemaFrame;
import com.brabetor.client.datamgt.curves.YieldCurveAffectFrame;
import com.brabetor.client.datamgt.fees.associations.FeeAssociationsFrame;
import com.brabetor.client.datamgt.fees.associations.entity.PortfolioFeesAssociationsFrame;
import com.brabetor.client.datamgt.fees.byshare.FeesByShareFrame;
import com.brabetor.client.datamgt.fees.characteristics.FeeCharacteristicsFrame;
import com.brabetor.client.datamgt.index.IndexReturnsFrame;
import com.brabetor.client.datamgt.index.IndexValorizationIFrame;
import com.brabetor.client.datamgt.integration.LaunchIndexCoefIntegrationFrame;
import com.brabetor.client.datamgt.lots.AdminLotsFrame;
import com.brabetor.client.datamgt.period.PeriodManagementFrame;
import com.brabetor.client.datamgt.period.simulation.PeriodManagementSimulationFrame;
import com.brabetor.client.datamgt.portfolio.fundinfund.FundInFundSettingFrame;
import com.brabetor.client.datamgt.portfolio.holding.classif.HoldingClassifIFrame;
import com.brabetor.client.datamgt.portfolio.holding.instrument.InstrumentHoldingsFrame;
import com.brabetor.client.datamgt.portfolio.language.PortfolioLanguageIFrame;
import com.brabetor.client.datamgt.portfolio.securitization.SecuritizationSettingsFrame;
import com.brabetor.client.datamgt.purge.attrib.AssetAllocationPurgeIFrame;
import com.brabetor.client.datamgt.purge.attrib.EquityPurgeIFrame;
import com.brabetor.client.datamgt.purge.attrib.FIAPurgeFrame;
import com.brabetor.client.datamgt.purge.attrib.IRRPurgeFrame;
import com.brabetor.client.datamgt.purge.checks.ClassificationInspectionPurgeFrame;
import com.brabetor.client.datamgt.purge.gips.CrossHoldingsPurgeIFrame;
import com.brabetor.client.datamgt.purge.risk.RiskAmperePurgeIFrame;
import com.brabetor.client.datamgt.purge.risk.RiskExAnteMultiFactorPurgeIFrame;
import com.brabetor.client.datamgt.purge.totalreturn.ExternalPerfPurgeIFrame;
import com.brabetor.client.datamgt.thirdparty.ThirdPartyFrame;
import com.brabetor.client.datamgt.typology.FreeTypologiesIFrame;
import com.brabetor.client.datamgt.typology.TypologyIFrame;
import com.brabetor.client.framemanager.FrameAgent;
import com.brabetor.client.framemanager.OpenFrameRepositoryInitializer;
import com.brabetor.client.framemanager.types.AssetAllocationPurgeFrameType;
import com.brabetor.client.framemanager.types.BenchmarkFrameType;
import com.brabetor.client.framemanager.types.ClassificationInspectionPurgeFrameType;
import com.brabetor.client.framemanager.types.CrossHoldingsPurgeFrameType;
import com.brabetor.client.framemanager.types.CurrencyFrameType;
import com.brabetor.client.framemanager.types.CurrencySchemaFrameType;
import com.brabetor.client.framemanager.types.EquityPurgeFrameType;
import com.brabetor.client.framemanager.types.ExternalPerfPurgeFrameType;
import com.brabetor.client.framemanager.types.FIAPurgeFrameType;
import com.brabetor.client.framemanager.types.FeeAssociationsFrameType;
import com.brabetor.client.framemanager.types.FeeCharactericticsFrameType;
import com.brabetor.client.framemanager.types.FeesByShareFrameType;
import com.brabetor.client.framemanager.types.FreeTypologiesFrameType;
import com.brabetor.client.framemanager.types.FundInFundSettingFrameType;
import com.brabetor.client.framemanager.types.GroupManagementFrameType;
import com.brabetor.client.framemanager.types.HoldingClassifFrameType;
import com.brabetor.client.framemanager.types.IndexReturnsFrameType;
import com.brabetor.client.framemanager.types.IndexValorizationFrameType;
import com.brabetor.client.framemanager.types.InstrumentHoldingFrameType;
import com.brabetor.client.framemanager.types.IrrPurgeFrameType;
import com.brabetor.client.framemanager.types.LaunchBenchmarkValuationFrameType;
import com.brabetor.client.framemanager.types.LaunchCalendarGenerationFrameType;
import com.brabetor.client.framemanager.types.LaunchIndexCoefIntegrationFrameType;
import com.brabetor.client.framemanager.types.PeriodSettingFrameType;
import com.brabetor.client.framemanager.types.PeriodSettingSimuFrameType;
import com.brabetor.client.framemanager.types.PortfolioCalendarFrameType;
import com.brabetor.client.framemanager.types.PortfolioFeesAssociationsFrameType;
import com.brabetor.client.framemanager.types.PortfolioLanguageFrameType;
import com.brabetor.client.framemanager.types.RiskAmperePurgeFrameType;
import com.brabetor.client.framemanager.types.RiskExAnteMultiFactorPurgeFrameType;
import com.brabetor.client.framemanager.types.SecuritizationSettingsFrameType;
import com.brabetor.client.framemanager.types.ThirdPartyFrameType;
import com.brabetor.client.framemanager.types.TypologyFrameType;
import com.brabetor.client.framemanager.types.YieldCurveAffectFrameType;
import com.brabetor.client.injection.Agent;

@FrameAgent
public class DataMgtShortcuts implements Agent<OpenFrameRepositoryInitializer> {

    /**
     * Each call adds exactly one functor to the initializer. Registration is the only effect of
     * this method, and it holds no state between calls.
     */
    @Override
    public void initialize(OpenFrameRepositoryInitializer repositoryInitializer) {
        // The INSTANCE singleton on the left is the key the repository pairs with the frame class
        // on the right. A mismatched pair would open the wrong screen for that type without any
        // error here.
        repositoryInitializer.register(one(PortfolioCalendarFrameType.INSTANCE, PortfolioCalendarIFrame.class));
        // many is used here rather than one; the same choice recurs for fee associations, fees by
        // share, index returns and holding classification. Swapping the factory changes only which
        // functor is built for the same type and class.
        repositoryInitializer.register(many(FeeCharactericticsFrameType.INSTANCE, FeeCharacteristicsFrame.class));
        repositoryInitializer.register(many(FeeAssociationsFrameType.INSTANCE, FeeAssociationsFrame.class));
        repositoryInitializer.register(one(PortfolioFeesAssociationsFrameType.INSTANCE, PortfolioFeesAssociationsFrame.class));
        repositoryInitializer.register(many(FeesByShareFrameType.INSTANCE, FeesByShareFrame.class));
        repositoryInitializer.register(one(YieldCurveAffectFrameType.INSTANCE, YieldCurveAffectFrame.class));
        // The type and frame names differ here: BenchmarkFrameType opens the characteristics
        // frame, not a frame named after the type.
        repositoryInitializer.register(one(BenchmarkFrameType.INSTANCE, BenchmarkCharacteristicsFrame.class));
        repositoryInitializer.register(one(LaunchIndexCoefIntegrationFrameType.INSTANCE, LaunchIndexCoefIntegrationFrame.class));
        // Registered as its own singleton functor rather than through one or many. The type and
        // frame it handles are defined inside BenchmarkDashBoardActionsFrameFunctor, not in this
        // method.
        repositoryInitializer.register(BenchmarkDashBoardActionsFrameFunctor.INSTANCE);
        repositoryInitializer.register(one(LaunchBenchmarkValuationFrameType.INSTANCE, LaunchBmkValuationIFrame.class));
        repositoryInitializer.register(one(IndexValorizationFrameType.INSTANCE, IndexValorizationIFrame.class));
        // Index returns uses many, while the neighbouring index valorization screen uses one.
        repositoryInitializer.register(many(IndexReturnsFrameType.INSTANCE, IndexReturnsFrame.class));
        repositoryInitializer.register(one(CurrencySchemaFrameType.INSTANCE, CurrencySchemaFrame.class));
        // The purge screens from here through the risk multi-factor purge, and again for cross
        // holdings and asset allocation, are each registered with one. Their class names mix the
        // Frame and IFrame suffixes, so the class must be matched by its exact name.
        repositoryInitializer.register(one(EquityPurgeFrameType.INSTANCE, EquityPurgeIFrame.class));
        repositoryInitializer.register(one(IrrPurgeFrameType.INSTANCE, IRRPurgeFrame.class));
        repositoryInitializer.register(one(FIAPurgeFrameType.INSTANCE, FIAPurgeFrame.class));
        repositoryInitializer.register(one(ClassificationInspectionPurgeFrameType.INSTANCE, ClassificationInspectionPurgeFrame.class));
        repositoryInitializer.register(one(RiskAmperePurgeFrameType.INSTANCE, RiskAmperePurgeIFrame.class));
        repositoryInitializer.register(one(ExternalPerfPurgeFrameType.INSTANCE, ExternalPerfPurgeIFrame.class));
        repositoryInitializer.register(one(RiskExAnteMultiFactorPurgeFrameType.INSTANCE, RiskExAnteMultiFactorPurgeIFrame.class));
        repositoryInitializer.register(one(TypologyFrameType.INSTANCE, TypologyIFrame.class));
        repositoryInitializer.register(one(FreeTypologiesFrameType.INSTANCE, FreeTypologiesIFrame.class));
        repositoryInitializer.register(one(CrossHoldingsPurgeFrameType.INSTANCE, CrossHoldingsPurgeIFrame.class));
        repositoryInitializer.register(one(PortfolioLanguageFrameType.INSTANCE, PortfolioLanguageIFrame.class));
        repositoryInitializer.register(one(FundInFundSettingFrameType.INSTANCE, FundInFundSettingFrame.class));
        // GroupManagementFrameType is paired with AdminLotsFrame, a class whose name shares
        // nothing with the type, so search by frame class when tracing this screen.
        repositoryInitializer.register(one(GroupManagementFrameType.INSTANCE, AdminLotsFrame.class));
        repositoryInitializer.register(one(SecuritizationSettingsFrameType.INSTANCE, SecuritizationSettingsFrame.class));
        // Holding classification is the last of the five many registrations; the instrument
        // holdings screen below uses one.
        repositoryInitializer.register(many(HoldingClassifFrameType.INSTANCE, HoldingClassifIFrame.class));
        repositoryInitializer.register(one(InstrumentHoldingFrameType.INSTANCE, InstrumentHoldingsFrame.class));
        repositoryInitializer.register(one(PeriodSettingFrameType.INSTANCE, PeriodManagementFrame.class));
        // The simulation variant of period settings has its own type and frame class, separate
        // from the plain period settings pair above it.
        repositoryInitializer.register(one(PeriodSettingSimuFrameType.INSTANCE, PeriodManagementSimulationFrame.class));
        repositoryInitializer.register(one(CurrencyFrameType.INSTANCE, CurrencyFrame.class));
        repositoryInitializer.register(one(ThirdPartyFrameType.INSTANCE, ThirdPartyFrame.class));
        repositoryInitializer.register(one(AssetAllocationPurgeFrameType.INSTANCE, AssetAllocationPurgeIFrame.class));
        // The calendar generation launch screen is a separate pair from the portfolio calendar
        // screen registered first, with a different type and frame class.
        repositoryInitializer.register(one(LaunchCalendarGenerationFrameType.INSTANCE, LaunchCalendarGenerationIFrame.class));
    }
}
