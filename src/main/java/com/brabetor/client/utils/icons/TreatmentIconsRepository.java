/*
 * Maps each treatment type to two Swing icons: one shown while the treatment runs and one shown
 * for its results. A static initializer fills two static HashMaps once, when the class is
 * initialized, through two private register overloads. One overload writes both maps and the other
 * writes only the execution map. After that the four public static methods only read the maps: two
 * test whether a type has a key, and two return its icon, substituting a default when the key is
 * absent or holds null. All IconsResource lookups in the initializer run once, during class
 * initialization, not on each call.
 */
package com.brabetor.client.utils.icons;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.repository.AdditionalTreatmentsTreatmentType;
import com.brabetor.treatments.repository.BackfillTreatmentType;
import com.brabetor.treatments.repository.BenchmarkValorizationFromPtfTreatmentType;
import com.brabetor.treatments.repository.BenchmarkValorizationTreatmentType;
import com.brabetor.treatments.repository.ChangeClosedPeriodTreatmentType;
import com.brabetor.treatments.repository.GuiseIndicatorsOnPortfolioTreatmentType;
import com.brabetor.treatments.repository.IntegrationOSTVLBase100TreatmentType;
import com.brabetor.treatments.repository.LinkedFundValuationTreatmentType;
import com.brabetor.treatments.repository.ManualValidationTreatmentType;
import com.brabetor.treatments.repository.PriceRevaluationPreparationTreatmentType;
import com.brabetor.treatments.repository.PtfValoAdjustTreatmentType;
import com.brabetor.treatments.repository.TriggerWorkflowTreatmentType;
import com.brabetor.treatments.repository.assetallocation.AssetAllocationTreatmentType;
import com.brabetor.treatments.repository.attrib.EquityAttribTreatmentType;
import com.brabetor.treatments.repository.attrib.FIAttribTreatmentType;
import com.brabetor.treatments.repository.attrib.IrrTreatmentType;
import com.brabetor.treatments.repository.checks.CheckWorkflowTreatmentType;
import com.brabetor.treatments.repository.checks.benchmark.BenchmarkConsistencyTreatmentType;
import com.brabetor.treatments.repository.checks.benchmark.CheckDataBenchmarkValorizationTreatmentType;
import com.brabetor.treatments.repository.checks.classification.CheckClassificationIndexUdSegmentTreatmentType;
import com.brabetor.treatments.repository.checks.classification.CheckClassificationPortfolioTreatmentType;
import com.brabetor.treatments.repository.checks.classification.ClassificationChangesTreatmentType;
import com.brabetor.treatments.repository.checks.exantemultifactor.AnalyticsCheckTreatmentType;
import com.brabetor.treatments.repository.checks.exantemultifactor.ExchangeRatesCheckTreatmentType;
import com.brabetor.treatments.repository.checks.exantemultifactor.PricesCheckTreatmentType;
import com.brabetor.treatments.repository.checks.exantemultifactor.YieldCurvesCheckTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsBenchmarkPortfoliosDispersionTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsCompositeBenchmarkDispersionTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsCompositePortfoliosDispersionTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsCompositeWithoutBenchmarkTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsCompositesWithoutPortfolioTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsCompositionsChangesTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsMinMaxAccountSizeTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsMissingCompositeBenchmarkValuationsTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsMissingFxRatesTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsMissingRiskFreeRatesTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsPortfoliosAssociationsTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsPortfoliosNotAssignedToFirmTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsPortfoliosWithSignificantCashFlowTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsPtfReturnsBmkCheckTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsPtfReturnsCheckTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsPtfReturnsMarketValuesCheckTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsSpreadOfReturnDispersionTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsUnassignedCompositeTreatmentType;
import com.brabetor.treatments.repository.checks.gips.GipsUnassignedPortfoliosInFirmTreatmentType;
import com.brabetor.treatments.repository.checks.index.CheckFilteredIndexCoefTreatmentType;
import com.brabetor.treatments.repository.checks.index.IndexConstituentsTreatmentType;
import com.brabetor.treatments.repository.checks.index.IndexReturnReconciliationTreatmentType;
import com.brabetor.treatments.repository.checks.index.IndexSignificantReturnsTreatmentType;
import com.brabetor.treatments.repository.checks.index.MissingIndexLevelsTreatmentType;
import com.brabetor.treatments.repository.checks.instrument.InstrumentCheckRootTreatmentType;
import com.brabetor.treatments.repository.checks.instrument.InstrumentCheckTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.FIAPortfolioElementaryReturnReconciliationTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.FIAPortfolioSignificantReturnTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.MissingHoldingsTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.MissingPortfolioNAVTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.NetValueControlTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.PortfolioElementaryReturnReconciliationTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.PortfolioSignificantReturnTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.SignificantSubscriptionRedemptionTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.SmsBondControlTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.SmsShareControlTreatmentType;
import com.brabetor.treatments.repository.checks.portfolio.TransactionConsistencyTreatmentType;
import com.brabetor.treatments.repository.dataextract.DataExtractTreatmentType;
import com.brabetor.treatments.repository.di.DataImportTreatmentType;
import com.brabetor.treatments.repository.di.RimesValidationTreatmentType;
import com.brabetor.treatments.repository.gips.ComputeAUMTreatmentType;
import com.brabetor.treatments.repository.gips.ComputeCompositeResultsTreatmentType;
import com.brabetor.treatments.repository.gips.ImpactRecomputeAUMTreatmentType;
import com.brabetor.treatments.repository.gips.ImpactRecomputeCompositeTreatmentType;
import com.brabetor.treatments.repository.gips.ImpactRecomputePortfolioReturnsTreatmentType;
import com.brabetor.treatments.repository.gips.PortfolioReturnsTreatmentType;
import com.brabetor.treatments.repository.integration.IntegrationCashCreateTreatmentType;
import com.brabetor.treatments.repository.integration.IntegrationCashMissingHoldingTreatmentType;
import com.brabetor.treatments.repository.integration.IntegrationCashSmsTreatmentType;
import com.brabetor.treatments.repository.integration.IntegrationFuturTreatmentType;
import com.brabetor.treatments.repository.integration.IntegrationIndexCoefTreatmentType;
import com.brabetor.treatments.repository.integration.instrument.IntegrationInfoCentreTreatmentType;
import com.brabetor.treatments.repository.perf.ImpactRecomputeTRTreatmentType;
import com.brabetor.treatments.repository.perf.KIIDTreatmentType;
import com.brabetor.treatments.repository.perf.TRAndKIIDTreatmentType;
import com.brabetor.treatments.repository.perf.TotalReturnTreatmentType;
import com.brabetor.treatments.repository.reporting.AssetBreakdownPortfolioTreatmentType;
import com.brabetor.treatments.repository.reporting.CheckManagementCommentTreatmentType;
import com.brabetor.treatments.repository.reporting.ReportDeliveryTreatmentType;
import com.brabetor.treatments.repository.reporting.ReportFromTemplateTreatmentType;
import com.brabetor.treatments.repository.reporting.ReportGeneratorTreatmentType;
import com.brabetor.treatments.repository.risk.RiskAmpereTreatmentType;
import com.brabetor.treatments.repository.risk.RiskExAnteMultiFactorTreatmentType;
import com.brabetor.treatments.repository.risk.RiskExAnteTreatmentType;
import com.brabetor.treatments.repository.risk.RiskExPostTreatmentType;
import com.brabetor.treatments.repository.volatilityeffect.InstrVolatilityEffectTreatmentType;

import java.util.HashMap;
import java.util.Map;

import javax.swing.ImageIcon;

/**
 * Repository des icones a afficher pour chaque type de traitement, et pour les
 * resultats de traitement
 */
public class TreatmentIconsRepository {

	// icones d'execution pour les types de traitements
	private static final Map<ObjectType, ImageIcon> executionIconByTreatmentType = new HashMap<>();
	// icones de resultat pour les types de traitements
	private static final Map<ObjectType, ImageIcon> resultIconByTreatmentType = new HashMap<>();

	static {
		// Checks securite
		register(GipsPortfoliosAssociationsTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		// Most checks in this group register the generic "run.check" and "results.check" pair
		// through the three-argument overload, so each gets a key in both maps and hasResultIcon
		// returns true for it.
		register(SmsBondControlTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(CheckDataBenchmarkValorizationTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(BenchmarkConsistencyTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(CheckClassificationPortfolioTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(CheckClassificationIndexUdSegmentTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(CheckFilteredIndexCoefTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		// The two instrument checks pass the same "instrument.check.run" icon for both roles, so
		// getExecutionIcon and getResultIcon return the same icon for these types.
		register(InstrumentCheckTreatmentType.INSTANCE, IconsResource.getImageIcon("instrument.check.run"),
				IconsResource.getImageIcon("instrument.check.run"));
		register(InstrumentCheckRootTreatmentType.INSTANCE, IconsResource.getImageIcon("instrument.check.run"),
				IconsResource.getImageIcon("instrument.check.run"));
		register(PtfValoAdjustTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(SmsShareControlTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(NetValueControlTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(MissingIndexLevelsTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(SignificantSubscriptionRedemptionTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(ClassificationChangesTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(PortfolioSignificantReturnTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(FIAPortfolioSignificantReturnTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(PortfolioElementaryReturnReconciliationTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(FIAPortfolioElementaryReturnReconciliationTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(TransactionConsistencyTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(MissingPortfolioNAVTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(IndexConstituentsTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(MissingHoldingsTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(IndexReturnReconciliationTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(IndexSignificantReturnsTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		// The two-argument overload leaves the result map without a key for this workflow check.
		// hasResultIcon therefore returns false, and getResultIcon falls back to "result.default",
		// while "traffic" is used only for execution.
		register(CheckWorkflowTreatmentType.INSTANCE, IconsResource.getImageIcon("traffic"));

		// Checks GIPS

		register(GipsUnassignedPortfoliosInFirmTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		// The GIPS checks use the GIPS-specific pair "run.check.gips" and "results.check.gips"
		// instead of the generic check pair used above.
		register(GipsCompositionsChangesTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsUnassignedCompositeTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsPtfReturnsBmkCheckTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsPtfReturnsCheckTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsPtfReturnsMarketValuesCheckTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		// GipsPortfoliosAssociationsTreatmentType was already registered with the generic check
		// pair at the start of the block. HashMap.put replaces both earlier values, so this later
		// call decides its icons and both getters return the GIPS pair. Moving either call changes
		// which icons the type ends up with.
		register(GipsPortfoliosAssociationsTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsCompositePortfoliosDispersionTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsBenchmarkPortfoliosDispersionTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsCompositeBenchmarkDispersionTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsSpreadOfReturnDispersionTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsMinMaxAccountSizeTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsCompositeWithoutBenchmarkTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsMissingCompositeBenchmarkValuationsTreatmentType.INSTANCE,
				IconsResource.getImageIcon("run.check.gips"), IconsResource.getImageIcon("results.check.gips"));
		register(GipsMissingFxRatesTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsMissingRiskFreeRatesTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsPortfoliosNotAssignedToFirmTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsPortfoliosWithSignificantCashFlowTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));
		register(GipsCompositesWithoutPortfolioTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check.gips"),
				IconsResource.getImageIcon("results.check.gips"));

		// Actions sur donnees

		register(IntegrationFuturTreatmentType.INSTANCE, IconsResource.getImageIcon("action_treatment"));
		// Data actions in this group register only an execution icon, "action_treatment". On the
		// result side they have no key, so they reach the default icon.
		register(BenchmarkValorizationFromPtfTreatmentType.INSTANCE, IconsResource.getImageIcon("action_treatment"));
		register(BenchmarkValorizationTreatmentType.INSTANCE, IconsResource.getImageIcon("action_treatment"));
		register(IntegrationIndexCoefTreatmentType.INSTANCE, IconsResource.getImageIcon("action_treatment"));
		register(IntegrationCashMissingHoldingTreatmentType.INSTANCE, IconsResource.getImageIcon("action_treatment"));
		register(IntegrationCashSmsTreatmentType.INSTANCE, IconsResource.getImageIcon("action_treatment"));
		register(IntegrationCashCreateTreatmentType.INSTANCE, IconsResource.getImageIcon("action_treatment"));
		register(IntegrationOSTVLBase100TreatmentType.INSTANCE, IconsResource.getImageIcon("action_treatment"));
		register(BackfillTreatmentType.INSTANCE, IconsResource.getImageIcon("action_treatment"));
		register(PriceRevaluationPreparationTreatmentType.INSTANCE, IconsResource.getImageIcon("action_treatment"));

		// Passing null through the two-argument overload stores a key whose value is null. Traced:
		// hasExecutionIcon returns true, getExecutionIcon sees null and returns "action.running",
		// hasResultIcon returns false and getResultIcon returns "result.default".
		register(GuiseIndicatorsOnPortfolioTreatmentType.INSTANCE, null);

		// Traitements GIPS
		register(PortfolioReturnsTreatmentType.INSTANCE, IconsResource
				.getImageIcon("gips.portfolioReturns.run"),
				IconsResource.getImageIcon("gips.portfolioReturns.results"));
		// Composite results pair their own run icon with the shared "gips.results" icon rather
		// than a composite-specific result icon.
		register(ComputeCompositeResultsTreatmentType.INSTANCE, IconsResource
				.getImageIcon("gips.compositeIndicators.run"),
				IconsResource.getImageIcon("gips.results"));
		// AUM computation gets its own run icon and "gips.results.aum" for results, so it differs
		// from the composite entry just above in both roles.
		register(ComputeAUMTreatmentType.INSTANCE, IconsResource
				.getImageIcon("gips.firmAUM.run"),
				IconsResource.getImageIcon("gips.results.aum"));

		// Traitements Attrib
		register(EquityAttribTreatmentType.INSTANCE, IconsResource
				.getImageIcon("action.running.brinson"),
				IconsResource.getImageIcon("action.restitution-action"));
		// Each attribution type pairs its own running icon with a restitution icon, giving the two
		// attribution types different icons in both maps.
		register(FIAttribTreatmentType.INSTANCE, IconsResource
				.getImageIcon("action.running.fia"),
				IconsResource.getImageIcon("action.restitution-taux"));

		// Traitements risques
		register(RiskExAnteTreatmentType.INSTANCE, IconsResource
				.getImageIcon("action.running.exante"),
				IconsResource.getImageIcon("action.restitution-risk-Exante"));
		// Each risk type registers a distinct running and restitution pair, so none of the four
		// risk types shares an icon with another.
		register(RiskExPostTreatmentType.INSTANCE, IconsResource
				.getImageIcon("action.running.expost"),
				IconsResource.getImageIcon("action.restitution-risk-Expost"));
		register(
				RiskAmpereTreatmentType.INSTANCE,
				IconsResource.getImageIcon("action.running.ampere"),
				IconsResource.getImageIcon("action.restitution-risk-Ampere"));
		register(
				RiskExAnteMultiFactorTreatmentType.INSTANCE,
				IconsResource
						.getImageIcon("action.running.exanteMultiFactor"),
				IconsResource
						.getImageIcon("action.restitution-risk-ExanteMultiFactor"));

		// Same null-value pattern as above: a key exists in the execution map only, and both
		// getters return their defaults.
		register(AssetBreakdownPortfolioTreatmentType.INSTANCE, null);

		// Again only an execution key with a null value, so hasExecutionIcon is true while
		// getExecutionIcon returns "action.running".
		register(AssetAllocationTreatmentType.INSTANCE, null);

		// Total return, TR-and-KIID and KIID share one "runTotalReturn" and "restTotalReturn"
		// pair, so the client cannot tell these three apart by icon.
		register(TotalReturnTreatmentType.INSTANCE, IconsResource
				.getImageIcon("runTotalReturn"), IconsResource
				.getImageIcon("restTotalReturn"));

		register(TRAndKIIDTreatmentType.INSTANCE, IconsResource
				.getImageIcon("runTotalReturn"), IconsResource
				.getImageIcon("restTotalReturn"));

		register(KIIDTreatmentType.INSTANCE, IconsResource
				.getImageIcon("runTotalReturn"), IconsResource
				.getImageIcon("restTotalReturn"));

		// Manual validation has only an execution icon, so its results fall back to
		// "result.default".
		register(ManualValidationTreatmentType.INSTANCE, IconsResource.getImageIcon("validation.manual"));

		// The icon comes from a static field of ReportingIcons rather than an IconsResource
		// lookup. Reading that field here initializes ReportingIcons if it is not yet initialized,
		// before this map is complete.
		register(ReportGeneratorTreatmentType.INSTANCE, ReportingIcons.STANDARD_GENERATION_ICON);

		// Delivery has an execution entry only; no result key is created for it.
		register(ReportDeliveryTreatmentType.INSTANCE, IconsResource.getImageIcon("delivery"));

		// Another ReportingIcons field, used as the execution icon only; results for this type use
		// the default.
		register(ReportFromTemplateTreatmentType.INSTANCE, ReportingIcons.TEMPLATE_BIRT_EMPTY_ICON);

		// Only an execution icon is registered, looked up under the resource key
		// "additionnalTreatment" exactly as spelled there.
		register(AdditionalTreatmentsTreatmentType.INSTANCE, IconsResource.getImageIcon("additionnalTreatment"));

		// Workflow triggering has an execution entry only.
		register(TriggerWorkflowTreatmentType.INSTANCE, IconsResource.getImageIcon("workflowProcess"));

		// Null-value registration: the key makes hasExecutionIcon true, but getExecutionIcon still
		// returns the "action.running" default.
		register(ChangeClosedPeriodTreatmentType.INSTANCE, null);

		// Data import has an execution icon only; traced, getResultIcon for this type misses the
		// result map and returns "result.default".
		register(DataImportTreatmentType.INSTANCE, IconsResource.getImageIcon("dataImport"));

		// The comment check reuses the "category.type.comment" icon as its execution icon and has
		// no result entry.
		register(CheckManagementCommentTreatmentType.INSTANCE, IconsResource.getImageIcon("category.type.comment"));

		// Null-value registration again, with the same outcome as the other null entries: both
		// getters return their defaults.
		register(IntegrationInfoCentreTreatmentType.INSTANCE, null);

		// These multifactor checks reuse the generic check pair, so they behave like the security
		// checks at the top of the block even though they are registered later.
		register(AnalyticsCheckTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		// Same generic pair; the type gets keys in both maps.
		register(ExchangeRatesCheckTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(PricesCheckTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		register(YieldCurvesCheckTreatmentType.INSTANCE, IconsResource.getImageIcon("run.check"),
				IconsResource.getImageIcon("results.check"));
		
		// traitements d'impact recompute
		register(ImpactRecomputeTRTreatmentType.INSTANCE, IconsResource
				.getImageIcon("runTotalReturn"), IconsResource
				.getImageIcon("restTotalReturn"));

		// The impact-recompute types for portfolio returns, composites and AUM pass the
		// "gips.portfolioReturns.results" icon in both roles. As a result, even their running
		// state shows the results icon.
		register(ImpactRecomputePortfolioReturnsTreatmentType.INSTANCE, IconsResource
				.getImageIcon("gips.portfolioReturns.results"), IconsResource
				.getImageIcon("gips.portfolioReturns.results"));

		// Same single icon for both roles as the line above.
		register(ImpactRecomputeCompositeTreatmentType.INSTANCE, IconsResource
				.getImageIcon("gips.portfolioReturns.results"), IconsResource
				.getImageIcon("gips.portfolioReturns.results"));

		// Same single icon for both roles as the two entries above.
		register(ImpactRecomputeAUMTreatmentType.INSTANCE, IconsResource
				.getImageIcon("gips.portfolioReturns.results"), IconsResource
				.getImageIcon("gips.portfolioReturns.results"));
		
		// Volatility effect and linked fund valuation join the data actions: "action_treatment"
		// for execution and no result key.
		register(InstrVolatilityEffectTreatmentType.INSTANCE, IconsResource.getImageIcon("action_treatment"));
		register(LinkedFundValuationTreatmentType.INSTANCE, IconsResource.getImageIcon("action_treatment"));
		
		// Only an execution icon is registered; results for this type reach the default.
		register(RimesValidationTreatmentType.INSTANCE, IconsResource.getImageIcon("rimes"));
		
		// Data extraction has an execution icon only.
		register(DataExtractTreatmentType.INSTANCE, IconsResource.getImageIcon("dataExtract"));
		
		// IRR has its own run and result pair. As the final registration, nothing after it can
		// replace its entries.
		register(IrrTreatmentType.INSTANCE, IconsResource
				.getImageIcon("irr.run"), IconsResource
				.getImageIcon("irr.result"));		
	}

    /**
     * Registers both icons for one type. A later call with the same type replaces both values, and
     * a null icon is stored as a null value that the getters turn into their defaults. Key
     * matching follows HashMap's use of the type's equals and hashCode.
     */
    private static void register(ObjectType treatmentType, ImageIcon execIcon, ImageIcon resultIcon) {
    	executionIconByTreatmentType.put(treatmentType, execIcon);
    	// Both maps are written in the same call, so after it the type has a key in each map and
    	// hasResultIcon returns true for it.
    	resultIconByTreatmentType.put(treatmentType, resultIcon);
    }

    // enregistre seulement une icone d'execution, sans icone de resultat
    private static void register(ObjectType treatmentType, ImageIcon execIcon) {
    	// Only the execution map is written. Any result entry put earlier for the same type stays
    	// in place, and a type registered only through this overload has no result key.
    	executionIconByTreatmentType.put(treatmentType, execIcon);
    }
	
	/**
	 * Returns the registered execution icon, or the "action.running" icon when the type has no key
	 * or its value is null. The maps are filled before any caller can reach this method, because
	 * the JVM finishes static initialization before other threads use the class.
	 */
	public static ImageIcon getExecutionIcon(ObjectType treatmentType) {
		ImageIcon icon = executionIconByTreatmentType
				.get(treatmentType);
		// HashMap.get returns null both for a missing key and for a key stored with null, so this
		// single test covers unregistered types and null registrations alike.
		if (icon == null) {
			// The default is requested from IconsResource on each fallback call; it is never put
			// into the map, so hasExecutionIcon is unaffected.
			return IconsResource.getImageIcon("action.running");
		} else {
			return icon;
		}
	}

	/**
	 * Tests only for the key, not the value. It therefore returns true for types registered with a
	 * null icon, for which getExecutionIcon still gives the default.
	 */
	public static boolean hasExecutionIcon(ObjectType treatmentType) {
		return executionIconByTreatmentType
				.containsKey(treatmentType);
	}
	
	/**
	 * Returns false for every type registered only through the two-argument overload, such as the
	 * data actions and the workflow check. It returns true for each type passed to the
	 * three-argument overload.
	 */
	public static boolean hasResultIcon(ObjectType treatmentType) {
		return resultIconByTreatmentType
				.containsKey(treatmentType);
	}

	/**
	 * Returns the registered result icon, or "result.default" when no result key exists or its
	 * value is null. Example: for DataImportTreatmentType, registered with "dataImport" as its
	 * execution icon only, the lookup misses and "result.default" is returned.
	 */
	public static ImageIcon getResultIcon(ObjectType treatmentType) {
		ImageIcon icon = resultIconByTreatmentType
				.get(treatmentType);
		// As in getExecutionIcon, a missing key and a stored null both reach the default branch.
		if (icon == null) {
			// The fallback icon is fetched on each call and never stored, so hasResultIcon keeps
			// returning false for the type.
			return IconsResource.getImageIcon("result.default");
		} else {
			return icon;
		}
	}
}
