/*
 * Stand-in of the application server (the client's host, which is not part of this code): its
 * bookkeeping of the treatments that the batch services launch, whose engines are not in the code.
 */
package standin.server;

import static com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances.*;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageSerializer;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.cxf.BoneSession;
import com.brabetor.framework.baas.wservices.impl.SessionRepository;
import com.brabetor.interfaces.eqafia.types.EntitySelectionUtils;
import com.brabetor.interfaces.eqafia.types.SelectedEntities;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownResultType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances.MoTreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.functions.treatment.TreatmentResultType;
import com.brabetor.metamodel.results.AttrskAmpereType;
import com.brabetor.metamodel.results.AttrskExanteIndicType;
import com.brabetor.metamodel.results.AttrskExpostIndicType;
import com.brabetor.metamodel.results.IrrResultType;
import com.brabetor.metamodel.results.RiskMultiFactorResultType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TMsgType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.typology.TStatusType.MoTStatusType;
import com.brabetor.metamodel.typology.internaltypology.TGipsCheckDataTypeType;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiFunction;

import javax.jws.WebParam;

/**
 * Writes the execution (TREATMENT_EXEC) of a launched treatment: the treatment definition that the
 * launch runs (the one the Review screen of its menu lists, as the treatment types of
 * BrabetorTreatmentsTypeRepository register it), the entity its arguments name (by their
 * {@link WebParam} names), the logged-in user, its start and end, and the last execution mark, moved
 * from the earlier executions of the same definition and entity to it. The stand-in computes no
 * treatment: the execution ends at once on error ({@link TStatusType#MO_EXIT_ON_ERROR}, with the return
 * code 0 that the code gives an execution that has started) and has one error result (TREATMENT_RESULT)
 * that says so. The Instrument generation runs the stand-in's plain versioning
 * ({@link StandInInstrumentVersioning}) and ends successfully; a data import runs the code's engine
 * ({@link StandInDataImportBatchService}) and ends with the status of its session.
 */
public final class StandInTreatmentLaunches {

	/** The definition of each launch whose definition does not come from its arguments. */
	private static final Map<String, MoTreatmentDefinitionType> DEFINITIONS = new HashMap<>();

	/** The definition of a purge of the results of a type (launchPurge), by type name; else FIA results. */
	private static final Map<String, MoTreatmentDefinitionType> PURGES = new HashMap<>();

	/** The entity type of the parameters that name an entity (lower case), and of its lot when the launch is on a lot. */
	private static final Map<String, int[]> ENTITY_PARAMETERS = new HashMap<>();

	/** The entity type of the entityId parameter, where no entityTypeId parameter says it. */
	private static final Map<String, int[]> ENTITY_ID_TYPES = new HashMap<>();

	static {
		DEFINITIONS.put("launchAssetAllocationMultiDates", MO_ASSET_ALLOCATION);
		DEFINITIONS.put("launchAssetAllocationSingleDate", MO_ASSET_ALLOCATION);
		DEFINITIONS.put("launchAdditionnalProcess", MO_RUN_ADDITIONNAL_PROCESS);
		DEFINITIONS.put("launchAdditionnalProcessFromCode", MO_RUN_ADDITIONNAL_PROCESS);
		DEFINITIONS.put("launchChaining", MO_LAUNCH_CHAINING);
		DEFINITIONS.put("checkClassificationForIndex", MO_CHECK_CLASSIFICATION);
		DEFINITIONS.put("checkClassificationForPortfolio", MO_CHECK_CLASSIFICATION);
		DEFINITIONS.put("checkClassificationForPortfolioWithConfig", MO_CHECK_CLASSIFICATION);
		DEFINITIONS.put("launchCheckFilteredIndexCoef", MO_CHECK_FILTERED_INDEX);
		DEFINITIONS.put("launchFIADataControl", MO_FIA_DATA_CONTROL);
		DEFINITIONS.put("launchGipsCompositesWithoutPortfolio", MO_CHECK_COMPOSITES_WITHOUT_PORTFOLIO);
		DEFINITIONS.put("launchGipsControlCompositeWithoutBenchmarkAssigned", MO_CHECK_COMPOSITE_WITHOUT_BENCHMARK);
		DEFINITIONS.put("launchGipsControlMinMaxAccountSize", MO_CHECK_MIN_MAX_ACCOUNT_SIZE);
		DEFINITIONS.put("launchGipsControlPortfoliosAssociationsToComposite", MO_CHECK_PORTFOLIOS_ASSOCIATIONS);
		DEFINITIONS.put("launchGipsMissingCompositeBenchmarkValuations", MO_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS);
		DEFINITIONS.put("launchGipsPortfoliosNotAssignedToFirm", MO_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM);
		DEFINITIONS.put("launchGipsPortfoliosWithSignificantCashFlow", MO_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW);
		DEFINITIONS.put("launchInstrumentDataChecks", MO_CHECK_INSTRUMENT_DATA);
		DEFINITIONS.put("launchInstrumentDataChecksForInstruments", MO_CHECK_INSTRUMENT_DATA);
		DEFINITIONS.put("launchMissingBenchConstituents", MO_CHECK_BENCH_VALO);
		DEFINITIONS.put("launchMissingFxRates", MO_CHECK_CURRENCY_MISSING_FX_RATES);
		DEFINITIONS.put("launchMissingHoldings", MO_CHECK_MISSING_HOLDINGS);
		DEFINITIONS.put("launchMissingIndexConstituents", MO_CHECK_INDEX_CONSTITUENT_CONSISTENCY);
		DEFINITIONS.put("launchMissingIndexLevels", MO_CHECK_MISSING_INDEX_LEVEL);
		DEFINITIONS.put("launchMissingPortfolioNavs", MO_CHECK_PTF_MISSING_NAV);
		DEFINITIONS.put("launchComputeAUM", MO_COMPUTE_FIRM_AUM);
		DEFINITIONS.put("launchComputeResults", MO_COMPOSITE_COMPUTE_RESULTS);
		DEFINITIONS.put("launchPortfolioReturns", MO_PORTFOLIO_RETURNS);
		DEFINITIONS.put("launchDataExtract", MO_DATA_EXTRACT);
		DEFINITIONS.put("launchAssimilation", MO_ASSIMILATION);
		DEFINITIONS.put("launchBackfill", MO_BACKFILL);
		DEFINITIONS.put("launchBenchmarkValorization", MO_BENCHMARK_VALORISATION);
		DEFINITIONS.put("launchCalendarGeneration", MO_CALENDAR_GENERATION);
		DEFINITIONS.put("launchCurveGenerationOnCurve", MO_YIELD_CURVE_GENERATION);
		DEFINITIONS.put("launchCurveGenerationOnCurveType", MO_YIELD_CURVE_GENERATION);
		DEFINITIONS.put("launchCurveGenerationOnLotCurves", MO_YIELD_CURVE_GENERATION);
		DEFINITIONS.put("launchDoubleCounting", MO_DOUBLE_COUNTING);
		DEFINITIONS.put("launchHoldingsSimulation", MO_HOLDINGS_SIMULATION);
		DEFINITIONS.put("launchInstrExternalCodesUpdater", MO_INSTR_EXTERNAL_CODES_UPDATER);
		DEFINITIONS.put("launchIntegrationFutur", MO_DERIVATIVE_ADJUSTMENT);
		DEFINITIONS.put("launchIntegrationIndexCoef", MO_INTEGRATION_INDEX_COEF);
		DEFINITIONS.put("launchIntegrationInfocentre", MO_INSTRUMENT_INTEGRATION);
		DEFINITIONS.put("launchIntegrationOSTVLBase100", MO_OST_AND_NAV100);
		DEFINITIONS.put("launchLinkedFundValuation", MO_LINKED_FUND_VALUATION);
		DEFINITIONS.put("launchMixedSourcesAnalyticsGeneration", MO_MIXED_SOURCES_ANALYTICS_GENERATION);
		DEFINITIONS.put("launchPriceRevaluationPreparation", MO_PRICE_REVALUATION_PREPARATION);
		DEFINITIONS.put("launchPtfValoAdjust", MO_PTF_VALUATION_ADJUSTMENT);
		DEFINITIONS.put("launchEquitiesAttrib", MO_ATTRIBUTION_EFFECT);
		DEFINITIONS.put("launchEquitiesAttribMultiDates", MO_ATTRIBUTION_EFFECT);
		DEFINITIONS.put("launchEquitiesAttribSingleDate", MO_ATTRIBUTION_EFFECT);
		DEFINITIONS.put("launchIrr", MO_IRR);
		DEFINITIONS.put("launchIrrAttribMultiDates", MO_IRR);
		DEFINITIONS.put("launchIrrAttribSingleDate", MO_IRR);
		DEFINITIONS.put("launchAttributionMultiDates", MO_FIXED_INCOME);
		DEFINITIONS.put("launchAttributionSingleDate", MO_FIXED_INCOME);
		DEFINITIONS.put("launchFixedIncomeAttrib", MO_FIXED_INCOME);
		DEFINITIONS.put("launchVolatilityEffect", MO_INSTR_VOLATILITY_EFFECT);
		DEFINITIONS.put("launchImpactAnalysisDependencyEntityResolver", MO_IA_DEPENDENCY_ENTITY_RESOLVER);
		DEFINITIONS.put("launchImpactRecomputeValuations", MO_IA_RECOMPUTE_VALUATIONS);
		DEFINITIONS.put("launchRecomputeAfterImpactAnalysis", MO_IMPACT_ANALYSIS_RECOMPUTE);
		DEFINITIONS.put("launchRecomputeAfterImpactAnalysisNow", MO_IMPACT_ANALYSIS_RECOMPUTE);
		DEFINITIONS.put("launchPortfolioInternalReturns", MO_PORTFOLIO_DECOMPOSED_PERFORMANCE);
		DEFINITIONS.put("launchPortfolioInternalReturnsForTest", MO_PORTFOLIO_DECOMPOSED_PERFORMANCE);
		DEFINITIONS.put("launchChecksResultsPurge", MO_PURGE_CHECKS_RESULTS);
		DEFINITIONS.put("launchCompositeChecksCompositesWithoutPortfolioPurge", MO_PURGE_CHECK_COMPOSITES_WITHOUT_PORTFOLIO);
		DEFINITIONS.put("launchCompositeChecksMinMaxAccountSizeResultsPurge", MO_PURGE_COMPOSITE_CHECKS_MIN_MAX_ACCOUNT_SIZE_RESULTS);
		DEFINITIONS.put("launchCompositeChecksMissingCompositeBenchmarkValuationsPurge", MO_PURGE_CHECK_MISSING_COMPOSITE_BENCHMARK_VALUATIONS);
		DEFINITIONS.put("launchCompositeChecksMissingRatesPurge", MO_PURGE_CHECK_MISSING_RATES);
		DEFINITIONS.put("launchCompositeChecksMissingResultsPurge", MO_PURGE_COMPOSITE_CHECKS_MISSING_DATA_RESULTS);
		DEFINITIONS.put("launchCompositeChecksPortfoliosAssociationsCompositeResultsPurge", MO_PURGE_COMPOSITE_CHECKS_PORTFOLIOS_ASSOCIATIONS_COMPOSITE_RESULTS);
		DEFINITIONS.put("launchCompositeChecksPortfoliosNotAssignedToFirmPurge", MO_PURGE_CHECK_PORTFOLIOS_NOT_ASSIGNED_TO_FIRM);
		DEFINITIONS.put("launchCompositeChecksPortfoliosWithSignificantCashFlowPurge", MO_PURGE_CHECK_PORTFOLIOS_WITH_SIGNIFICANT_CASHFLOW);
		DEFINITIONS.put("launchCompositeChecksReturnsConsistencyResultsPurge", MO_PURGE_COMPOSITE_CHECKS_RETURN_CONSISTENCY_RESULTS);
		DEFINITIONS.put("launchCompositeChecksWithoutBenchmarkAssignedResultsPurge", MO_PURGE_COMPOSITE_CHECKS_WITHOUT_BENCHMARK_ASSIGNED_RESULTS);
		DEFINITIONS.put("launchDIPurgeFromSession", MO_PURGE_DATA_IMPORT);
		DEFINITIONS.put("launchDIPurgeFromStream", MO_PURGE_DATA_IMPORT);
		DEFINITIONS.put("launchImpactAnalysisDependencyPurger", MO_IA_DEPENDENCY_ENTITY_PURGER);
		DEFINITIONS.put("launchInpectionPurge", MO_PURGE_INSPECTION_RESULTS);
		DEFINITIONS.put("launchPurgeAUM", MO_PURGE_FIRM_AUM_RESULTS);
		DEFINITIONS.put("launchPurgeCalendarDays", MO_PURGE_CALENDAR_DAYS);
		DEFINITIONS.put("launchPurgeChainLinkRepositoryResults", MO_PURGE_CHAINING_RESULTS);
		DEFINITIONS.put("launchPurgeCompositeResults", MO_PURGE_COMPOSITE_RESULTS);
		DEFINITIONS.put("launchPurgeCrossHoldings", MO_PURGE_CROSS_HOLDINGS);
		DEFINITIONS.put("launchPurgeFIADataControl", MO_PURGE_FIA_DATA_CONTROL);
		DEFINITIONS.put("launchPurgeInstrumentCheck", MO_PURGE_INSTRUMENT_DATA_CHECKS);
		DEFINITIONS.put("launchPurgeInstrumentCheckWithCode", MO_PURGE_INSTRUMENT_DATA_CHECKS);
		DEFINITIONS.put("launchPurgePortfolioDecomposedPerformancesResults", MO_PURGE_PORTFOLIO_DECOMPOSED_PERFORMANCE_RESULTS);
		DEFINITIONS.put("launchPurgePortfolioReturns", MO_PURGE_CONSTITUANTS_DATA);
		DEFINITIONS.put("launchPurgeTotalReturn", MO_PURGE_TOTAL_RETURN);
		DEFINITIONS.put("launchPurgeTreatmentInfo", MO_PURGE_TREATMENT_INFO);
		DEFINITIONS.put("launchPurgeVolatilityDuration", MO_PURGE_VOLATILITY_DURATION);
		DEFINITIONS.put("launchPurgeVolatilitySurface", MO_PURGE_VOLATILITY_SURFACE);
		DEFINITIONS.put("launchWorkflowPurge", MO_PURGE_WORKFLOW);
		DEFINITIONS.put("launchWorkflowPurgeWithCode", MO_PURGE_WORKFLOW);
		DEFINITIONS.put("launchOneGeneration", MO_REPORT_GENERATION);
		DEFINITIONS.put("launchReportAllDeliveries", MO_REPORT_DELIVERY);
		DEFINITIONS.put("launchReportOneDelivery", MO_REPORT_DELIVERY);
		DEFINITIONS.put("launchRetryAllGeneration", MO_REPORT_RETRY_GENERATION);
		DEFINITIONS.put("launchRetryOneGeneration", MO_REPORT_RETRY_GENERATION);
		DEFINITIONS.put("launchRiskAmpere", MO_RISK_AMPERE);
		DEFINITIONS.put("launchRiskExAnte", MO_RISK_EX_ANTE);
		DEFINITIONS.put("launchRiskExAnteMultiFactor", MO_RISK_EX_ANTE_MULTI_FACTOR);
		DEFINITIONS.put("launchRiskExPost", MO_RISK_EX_POST);
		DEFINITIONS.put("launchAssetAllocation", MO_ASSET_BREAKDOWN);
		DEFINITIONS.put("launchGuiseIndicatorOnPortfolio", MO_GUISE_INDICATOR);
		DEFINITIONS.put("launchGuiseIndicatorOnShareGroup", MO_GUISE_INDICATOR);
		DEFINITIONS.put("launchTotalReturn", MO_TOTAL_RETURN);
		DEFINITIONS.put("launchTotalReturnMultiDates", MO_TOTAL_RETURN);
		DEFINITIONS.put("launchTotalReturnSingleDate", MO_TOTAL_RETURN);

		PURGES.put(null, MO_PURGE_EQUITY_RESULTS);
		PURGES.put(IrrResultType.INSTANCE.getName(), MO_PURGE_IRR);
		PURGES.put(AssetAllocationReportResultType.INSTANCE.getName(), MO_PURGE_ASSET_ALLOCATION);
		PURGES.put(AssetBreakdownResultType.INSTANCE.getName(), MO_PURGE_ASSET_BREAKDOWN);
		PURGES.put(AttrskExpostIndicType.INSTANCE.getName(), MO_PURGE_RISK_EX_POST);
		PURGES.put(AttrskExanteIndicType.INSTANCE.getName(), MO_PURGE_RISK_EX_ANTE);
		PURGES.put(AttrskAmpereType.INSTANCE.getName(), MO_PURGE_RISK_AMPERE);
		PURGES.put(RiskMultiFactorResultType.INSTANCE.getName(), MO_PURGE_RISK_EX_ANTE_MULTI_FACTOR);

		int[] portfolio = {TEntityTypeType.PORTFOLIO, TEntityTypeType.PORTFOLIO_GROUP};
		for (String name : new String[]{"ptfid", "portfolioid", "portfid", "ptforptflotid", "ptfidorptflotid", "linkedfundid"}) {
			ENTITY_PARAMETERS.put(name, portfolio);
		}
		ENTITY_PARAMETERS.put("indexid", new int[]{TEntityTypeType.INDEX, TEntityTypeType.INDEX_GROUP});
		ENTITY_PARAMETERS.put("indexorindexlotid", new int[]{TEntityTypeType.INDEX, TEntityTypeType.INDEX_GROUP});
		ENTITY_PARAMETERS.put("benchorbenchlotid", new int[]{TEntityTypeType.BENCHMARK, TEntityTypeType.BENCHMARK_GROUP});
		ENTITY_PARAMETERS.put("currencyorcurrencylotid", new int[]{TEntityTypeType.CURRENCY, TEntityTypeType.CURRENCY_GROUP});
		ENTITY_PARAMETERS.put("currencyid", new int[]{TEntityTypeType.CURRENCY});
		ENTITY_PARAMETERS.put("instrumentid", new int[]{TEntityTypeType.INSTRUMENT});
		ENTITY_PARAMETERS.put("instrtargetid", new int[]{TEntityTypeType.INSTRUMENT});
		ENTITY_PARAMETERS.put("sharegroupid", new int[]{TEntityTypeType.SETTING_GROUP});
		ENTITY_PARAMETERS.put("templateid", new int[]{TEntityTypeType.INSTRUMENT_CHECK_TEMPLATE});
		ENTITY_PARAMETERS.put("processid", new int[]{TEntityTypeType.WORKFLOW_PROCESS});
		ENTITY_PARAMETERS.put("sessionid", new int[]{TEntityTypeType.DI_SESSION});
		ENTITY_PARAMETERS.put("stream", new int[]{TEntityTypeType.DI_STREAM});
		ENTITY_PARAMETERS.put("treatmentdefid", new int[]{TEntityTypeType.TREATMENT_DEFINITION});
		ENTITY_PARAMETERS.put("auditid", new int[]{TEntityTypeType.REPORT_AUDIT});

		ENTITY_ID_TYPES.put("launchComputeAUM", new int[]{TEntityTypeType.FIRM});
		ENTITY_ID_TYPES.put("launchPurgeAUM", new int[]{TEntityTypeType.FIRM});
		ENTITY_ID_TYPES.put("launchCurveGenerationOnCurve", new int[]{TEntityTypeType.YIELD_CURVE});
		ENTITY_ID_TYPES.put("launchCurveGenerationOnLotCurves", new int[]{TEntityTypeType.YIELD_CURVE_GROUP});
		ENTITY_ID_TYPES.put("launchRiskAmpere", portfolio);
		ENTITY_ID_TYPES.put("launchRiskExAnteMultiFactor", portfolio);
	}

	private StandInTreatmentLaunches() {
	}

	/**
	 * The id of the execution written for the launch, or null when the method launches no treatment
	 * that the stand-in knows.
	 */
	static Long launch(Method method, Object[] args) {
		Map<String, Object> arguments = arguments(method, args);
		Integer definitionId = definitionId(method.getName(), arguments);
		if (definitionId == null) {
			return null;
		}
		BiFunction<Db, Integer, MoTStatusType> versioning = "launchIntegrationInfocentre".equals(method.getName())
				? (db, userId) -> {
					StandInInstrumentVersioning.integrate(db, userId, arguments);
					return TStatusType.MO_EXECUTED_SUCCESSFULLY;
				} : null;
		return launch(definitionId, entity(method.getName(), arguments), "computes no treatment", versioning);
	}

	/**
	 * The id of the execution written for the definition, on the entity (its type and id): ended with the status
	 * that the stand-in's run of it answers (with the Db and the user) where it can, else on error with one result
	 * that says what the stand-in does not do.
	 */
	static long launch(Integer definitionId, Integer[] entity, String notDone, BiFunction<Db, Integer, MoTStatusType> run) {
		Long sessionId = BoneSession.currentSessionId();
		Integer userId = sessionId == null ? null : SessionRepository.getSessionAndTouch(sessionId).getUserId();
		try (Db db = DbFactory.getDb()) {
			Date start = new Date();
			MoTStatusType status = run == null ? TStatusType.MO_EXIT_ON_ERROR : run.apply(db, userId);
			Constraint sameEntity = entity[1] == null ? Constraints.isNull(TreatmentExecType.EXEC_ENTITY_ID)
					: Constraints.equal(TreatmentExecType.EXEC_ENTITY_ID, entity[1]);
			db.getUpdateBuilder(TreatmentExecType.INSTANCE, Constraints.and(Constraints.equal(TreatmentExecType.TREATMENT_DEF_ID, definitionId),
					Constraints.equal(TreatmentExecType.ENTITY_TYPE_ID, entity[0]), sameEntity))
					.update(TreatmentExecType.LAST_TREATMENT, false).getUpdater().update();
			long execId = db.getNextIdLong(TreatmentExecType.INSTANCE, 1L);
			Date now = new Date();
			db.insert(ManagedObjectBuilder.init(TreatmentExecType.INSTANCE)
					.set(TreatmentExecType.ID, execId)
					.set(TreatmentExecType.EXEC_ROOT_ID, execId)
					.set(TreatmentExecType.HAS_CHILDREN, false)
					.set(TreatmentExecType.TREATMENT_DEF_ID, definitionId)
					.set(TreatmentExecType.ENTITY_TYPE_ID, entity[0])
					.set(TreatmentExecType.EXEC_ENTITY_ID, entity[1])
					.set(TreatmentExecType.BRABETOR_USER_ID, userId)
					.set(TreatmentExecType.EXEC_START_DATE, start)
					.set(TreatmentExecType.EXEC_END_DATE, now)
					.set(TreatmentExecType.STATUS_ID, status.getId())
					.set(TreatmentExecType.EXEC_RETURN_CODE, 0)
					.set(TreatmentExecType.LAST_TREATMENT, true)
					.getMo());
			if (run == null) {
				ManagedObject definitionMo = StandInRows.rows(db, TreatmentDefinitionType.INSTANCE, Constraints.equal(TreatmentDefinitionType.ID, definitionId))
						.getFirstOrNull();
				Message message = Message.error("msg.unexpectedError").set("CAUSE", "the stand-in of the application server " + notDone + "; "
						+ (definitionMo == null ? definitionId : definitionMo.get(TreatmentDefinitionType.NAME)) + " was not run");
				db.insert(ManagedObjectBuilder.init(TreatmentResultType.INSTANCE)
						.set(TreatmentResultType.ID, db.getNextIdLong(TreatmentResultType.INSTANCE, 1L))
						.set(TreatmentResultType.EXEC_ID, execId)
						.set(TreatmentResultType.MESSAGE_ID, TMsgType.MO_MESSAGE_ERROR.get(TMsgType.ID))
						.set(TreatmentResultType.MSG_KEY, message.getKey())
						.set(TreatmentResultType.SERIALIZED_MSG, MessageSerializer.writeBASE64(message))
						.set(TreatmentResultType.STATUS_ID, TStatusType.MO_EXIT_ON_ERROR.getId())
						.getMo());
			}
			db.commit();
			return execId;
		}
	}

	/** The arguments by the lower case names of their parameters, in the order of the parameters. */
	private static Map<String, Object> arguments(Method method, Object[] args) {
		Map<String, Object> arguments = new LinkedHashMap<>();
		Annotation[][] annotations = method.getParameterAnnotations();
		for (int i = 0; i < annotations.length; i++) {
			for (Annotation annotation : annotations[i]) {
				if (annotation instanceof WebParam) {
					arguments.put(((WebParam) annotation).name().toLowerCase(Locale.ROOT), args[i]);
				}
			}
		}
		return arguments;
	}

	/**
	 * The definition that the launch runs: the treatment asked (launchControl) or the cash integration
	 * asked; the definition of the GIPS check data type asked; for launchPurge, the purge of the type of
	 * results asked; else the launch's own.
	 */
	private static Integer definitionId(String methodName, Map<String, Object> arguments) {
		switch (methodName) {
			case "launchControl":
				return (Integer) arguments.get("treatmentid");
			case "launchIntegrationCash":
				return (Integer) arguments.get("integrtreatment");
			case "launchGipsControlMissingData":
			case "launchGipsControlReturnsConsistency":
			case "launchGipsMissingRates":
				ManagedObject checkDataMo = TGipsCheckDataTypeType.INSTANCE.getInitialMos().findMo(TGipsCheckDataTypeType.ID,
						(Integer) arguments.get("treatmenttype"));
				return checkDataMo == null ? null : checkDataMo.get(TGipsCheckDataTypeType.TREATMENT_ID);
			case "launchPurge":
				return PURGES.getOrDefault(arguments.get("resulttypename"), MO_PURGE_FIA_RESULTS).getId();
			default:
				MoTreatmentDefinitionType definitionMo = DEFINITIONS.get(methodName);
				return definitionMo == null ? null : definitionMo.getId();
		}
	}

	/**
	 * The entity type and id of the launch: a portfolio or portfolio group of its selected entities, the
	 * entity type and entity given, or the first parameter that names an entity (its lot when the launch
	 * is on a lot); else none ({@link TEntityTypeType#UNDEFINED}).
	 */
	private static Integer[] entity(String methodName, Map<String, Object> arguments) {
		for (Object value : arguments.values()) {
			if (value instanceof SelectedEntities) {
				SelectedEntities entities = (SelectedEntities) value;
				return new Integer[]{EntitySelectionUtils.isPortfolioGroup(entities) ? TEntityTypeType.PORTFOLIO_GROUP : TEntityTypeType.PORTFOLIO,
						entities.getEntityId()};
			}
		}
		if (arguments.get("entitytypeid") != null) {
			return new Integer[]{(Integer) arguments.get("entitytypeid"), (Integer) arguments.get("entityid")};
		}
		boolean lot = Boolean.TRUE.equals(arguments.get("isalot")) || Boolean.TRUE.equals(arguments.get("islot"));
		for (Map.Entry<String, Object> argument : arguments.entrySet()) {
			int[] entityTypes = "entityid".equals(argument.getKey()) ? ENTITY_ID_TYPES.get(methodName) : ENTITY_PARAMETERS.get(argument.getKey());
			if (entityTypes != null) {
				return new Integer[]{entityTypes[lot && entityTypes.length > 1 ? 1 : 0], (Integer) argument.getValue()};
			}
		}
		return new Integer[]{TEntityTypeType.UNDEFINED, null};
	}
}
