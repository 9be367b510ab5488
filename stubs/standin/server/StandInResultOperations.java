/*
 * Stand-in of the application server (the client's host, which is not part of this code): its answers
 * to the MoService.run operations of the results (equity and fixed income attribution, total return,
 * asset allocation, IRR) and of the impact analysis.
 */
package standin.server;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.impl.ServicesRepositoryImpl;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.externalperf.TotalReturnResultConstraintsBuilder;
import com.brabetor.externalperf.TotalReturnResultsContainer;
import com.brabetor.functionaltools.BenchmarkManager;
import com.brabetor.functionaltools.BenchmarkManagerImpl;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.functionaltools.PortfolioManagerImpl;
import com.brabetor.functionaltools.classification.services.TypogenForFreeIndicatorManager;
import com.brabetor.functionaltools.classification.services.TypogenForFreeIndicatorManagerImpl;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManagerImpl;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.functionaltools.classification.services.TypologyManagerImpl;
import com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers.FundInFundSettingManagerProvider;
import com.brabetor.functionaltools.fundinfund.fundinfund.settingmanagers.FundInFundSettingManagerProviderImpl;
import com.brabetor.functionaltools.instrument.InstrumentTypeManager;
import com.brabetor.functionaltools.instrument.InstrumentTypeManagerImpl;
import com.brabetor.functionaltools.lotcomposition.BenchmarkLotCompositionService;
import com.brabetor.functionaltools.lotcomposition.BenchmarkLotCompositionServiceImpl;
import com.brabetor.functionaltools.lotcomposition.IndexLotCompositionService;
import com.brabetor.functionaltools.lotcomposition.IndexLotCompositionServiceImpl;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotCompositionService;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotCompositionServiceImpl;
import com.brabetor.functionaltools.tech.ParamManager;
import com.brabetor.functionaltools.tech.ParamManagerImpl;
import com.brabetor.functionaltools.transaction.TransactionCategoryManager;
import com.brabetor.functionaltools.transaction.TransactionCategoryManagerImpl;
import com.brabetor.interfaces.assetallocation.operations.AssetAllocationArguments;
import com.brabetor.interfaces.assetallocation.operations.AssetAllocationOperationContext;
import com.brabetor.interfaces.eqafia.operations.BenchmarkOfficialNumbersOperationContext;
import com.brabetor.interfaces.eqafia.operations.SysInstrFilterOperationContext;
import com.brabetor.interfaces.eqafia.operations.equity.AggregationForSimulationOpeContext;
import com.brabetor.interfaces.eqafia.operations.equity.EquitySimulationOperationContext;
import com.brabetor.interfaces.eqafia.operations.equity.ThirdCurrencyConversionOpeContext;
import com.brabetor.interfaces.eqafia.operations.irr.IrrAuditOperationContext;
import com.brabetor.interfaces.fia.operations.EffectOverrideOperationContext;
import com.brabetor.interfaces.fia.operations.FixedIncomeAggregationOpeContext;
import com.brabetor.interfaces.fia.operations.FixedIncomeSimulationOperationContext;
import com.brabetor.interfaces.fia.operations.OffPortfolioAuditToolOperationContext;
import com.brabetor.interfaces.impact.operations.ImpactAnalysisContext;
import com.brabetor.interfaces.impact.operations.ImpactAnalysisTagDataOperationContext;
import com.brabetor.interfaces.impact.operations.ImpactAnalysisTriggerContext;
import com.brabetor.interfaces.impact.operations.ImpactAnalysisTriggerTagDataOperationContext;
import com.brabetor.interfaces.impact.types.ImpactResultType;
import com.brabetor.interfaces.impact.types.ImpactTriggerResultType;
import com.brabetor.interfaces.totalreturn.operations.DeleteSettingsFromGroupsOperationContext;
import com.brabetor.interfaces.totalreturn.operations.DynamicTotalReturnType;
import com.brabetor.interfaces.totalreturn.operations.ExternalPerfOperationContext;
import com.brabetor.interfaces.totalreturn.operations.ExternalReturnCalculationOpeContext;
import com.brabetor.interfaces.totalreturn.operations.SharePerfSettingCheckOperationContext;
import com.brabetor.interfaces.totalreturn.operations.TRSettingExpertFilterOperationContext;
import com.brabetor.interfaces.totalreturn.operations.TotalReturnResultsDateSelectionMode;
import com.brabetor.interfaces.totalreturn.operations.TotalReturnResultsOperationContext;
import com.brabetor.metamodel.BrabetorTypesRepository;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportIndicatorResultType;
import com.brabetor.metamodel.assetAllocation.result.AssetAllocationReportResultType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.functions.perf.setting.SettingGroupManager;
import com.brabetor.metamodel.functions.rate.EffectOverrideRuleType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.irr.TransactionIrrType;
import com.brabetor.metamodel.lookthrough.FundInFundParenthoodType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.param.IndexLotType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfOverPeriodIndicType;
import com.brabetor.metamodel.portfolio.PortfolioKIIDResultType;
import com.brabetor.metamodel.portfolio.PortfolioPerformancesType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupCompoType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.portfolio.TotalReturnResult;
import com.brabetor.metamodel.results.AttrResult;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Reads the total return results through the code's TotalReturnResultConstraintsBuilder and
 * TotalReturnResultsContainer, the settings an expert filter accepts through SettingGroupManager and
 * the instruments of the result rows of a restitution, the stored result rows already in the currency
 * that a conversion asks for; removes deleted settings from their groups in one transaction. The
 * simulations, aggregations, conversions into another currency, audits, asset allocation
 * reports, external returns and impact analyses are the server's calculation engines, which are not
 * in the code: they answer the empty result of their form (no rows, no message).
 */
final class StandInResultOperations {

	private StandInResultOperations() {
	}

	static void register(Map<OperationConstants, StandInOperation> operations) {
		operations.put(OperationConstants.TOTAL_RETURN_RESULTS, StandInResultOperations::totalReturnResults);
		operations.put(OperationConstants.TOTAL_RETURN_EXPERT_SETTING_FILTER, StandInResultOperations::filterSettings);
		operations.put(OperationConstants.DELETE_TR_SETTINGS_FROM_GROUPS, StandInResultOperations::deleteSettingsFromGroups);
		operations.put(OperationConstants.SYS_INSTR_FILTER, StandInResultOperations::filterInstruments);
		operations.put(OperationConstants.SHARE_PERF_SETTING_CHECK, (data, userId) -> {
			new SharePerfSettingCheckOperationContext.Arguments(data);
			return SharePerfSettingCheckOperationContext.serializeMessages(new ArrayList<>());
		});
		operations.put(OperationConstants.EXTERNAL_PERF_OPERATION, (data, userId) -> {
			new ExternalPerfOperationContext.Arguments(data);
			return SerializationUtils.serializeInByteArray(out -> {
				for (int perf = 0; perf < 5; perf++) {
					out.writeObject(null);
				}
			});
		});
		operations.put(OperationConstants.EXTERNAL_RETURN_CALCULATION_OPERATION, (data, userId) -> {
			new ExternalReturnCalculationOpeContext.Arguments(data);
			return MoSerializer.serialize(Collections.emptyList(), DynamicTotalReturnType.INSTANCE);
		});
		operations.put(OperationConstants.TOTAL_RETURN_SIMULATION_OPERATION, StandInResultOperations::noSimulationResult);
		operations.put(OperationConstants.EQUITY_SIMULATION, (data, userId) -> {
			new EquitySimulationOperationContext.Arguments(data);
			return noSimulationResult(data, userId);
		});
		operations.put(OperationConstants.FIXED_INCOME_SIMULATION, (data, userId) -> {
			new FixedIncomeSimulationOperationContext.Arguments(data);
			return noSimulationResult(data, userId);
		});
		operations.put(OperationConstants.THIRD_CURRENCY_CONVERSION, StandInResultOperations::resultsInCurrency);
		operations.put(OperationConstants.AGGREGATION_EQUITY_SIMULATION, (data, userId) ->
				MoSerializer.serialize(Collections.emptyList(), new AggregationForSimulationOpeContext.Arguments(data).getResultType()));
		operations.put(OperationConstants.FIA_AGGREGATION_OPERATION, (data, userId) ->
				MoSerializer.serialize(Collections.emptyList(), new FixedIncomeAggregationOpeContext.Arguments(data).resultType));
		operations.put(OperationConstants.BMK_OFFICIAL_NUMBERS_CALCULATION, (data, userId) ->
				BenchmarkOfficialNumbersOperationContext.serializeResults(new BenchmarkOfficialNumbersOperationContext.Arguments(data).date, Collections.emptyList()));
		operations.put(OperationConstants.OFF_PORTFOLIO_AUDIT_TOOL, (data, userId) -> {
			String resultTableName = new OffPortfolioAuditToolOperationContext.Arguments(data).getResultTableName();
			return SerializationUtils.serializeInByteArray(out -> {
				StandInOperation.emptyBlock(out, BrabetorTypesRepository.get().findObjectTypeFromTable(resultTableName), true);
				StandInOperation.emptyBlock(out, ATTRInstrRefType.INSTANCE, false);
				out.writeObject(new ArrayList<Message>());
			});
		});
		operations.put(OperationConstants.EFFECT_OVERRIDE, (data, userId) -> {
			new EffectOverrideOperationContext.Arguments(data);
			return SerializationUtils.serializeInByteArray(out -> {
				out.writeObject(null);
				StandInOperation.emptyBlock(out, EffectOverrideRuleType.INSTANCE, false);
			});
		});
		operations.put(OperationConstants.IRR_AUDIT, (data, userId) -> {
			new IrrAuditOperationContext.Arguments(data);
			return MoSerializer.serialize(Collections.emptyList(), TransactionIrrType.INSTANCE);
		});
		operations.put(OperationConstants.ASSET_ALLOCATION, StandInResultOperations::assetAllocation);
		operations.put(OperationConstants.LOAD_IMPACT_ANALYSIS_DATA, (data, userId) -> {
			new ImpactAnalysisContext.Arguments(data);
			return MoSerializer.serialize(Collections.emptyList(), ImpactResultType.INSTANCE);
		});
		operations.put(OperationConstants.LOAD_IMPACT_ANALYSIS_TRIGGER_DATA, (data, userId) -> {
			new ImpactAnalysisTriggerContext.Arguments(data);
			return MoSerializer.serialize(Collections.emptyList(), ImpactTriggerResultType.INSTANCE);
		});
		operations.put(OperationConstants.IMPACT_ANALYSIS_TAG_DATA_OPERATION, (data, userId) -> {
			// The impact results come from LOAD_IMPACT_ANALYSIS_DATA, which finds none: no impact is tagged.
			new ImpactAnalysisTagDataOperationContext.Arguments(data);
			return SerializationUtils.serializeInByteArray(out -> {
				out.writeLong(0L);
				out.writeObject(new int[0]);
			});
		});
		operations.put(OperationConstants.IMPACT_ANALYSIS_TRIGGER_TAG_DATA_OPERATION, (data, userId) -> {
			new ImpactAnalysisTriggerTagDataOperationContext.Arguments(data);
			return new byte[0];
		});
	}

	/**
	 * The stored asset allocation results of the portfolio, configuration and run end date, of the
	 * component setting (of every component when none is given, of none for ManagedObject.NULL), with
	 * their indicator values, instruments, indicator types, rating values and fund in fund
	 * parenthoods, in the order that AssetAllocationOperationContext reads them; the look-through
	 * buckets, which the server's engine builds, stay empty.
	 */
	private static byte[] assetAllocation(byte[] data, int userId) {
		AssetAllocationArguments arguments = new AssetAllocationArguments(data);
		ManagedObject componentMo = arguments.getReportComponentSettingMo();
		Map<ObjectType, MoList> mosByType = StandInRows.read(db -> {
			Map<ObjectType, MoList> mos = new java.util.HashMap<>();
			MoList resultMos = componentMo == ManagedObject.NULL ? new MoList() : StandInRows.rows(db, AssetAllocationReportResultType.INSTANCE,
					Constraints.equal(AssetAllocationReportResultType.PORTF_ID, arguments.getPtfId()),
					Constraints.equal(AssetAllocationReportResultType.PORTF_CONFIG_ID, arguments.getConfigId()),
					Constraints.equal(AssetAllocationReportResultType.END_DATE, arguments.getDate()),
					componentMo == null ? null : Constraints.equal(AssetAllocationReportResultType.REPORT_COMPONENT_SETTING_ID,
							componentMo.get(AssetAllocationReportComponentSettingType.ID)));
			MoList indicatorMos = StandInRows.rowsIn(db, AssetAllocationReportIndicatorResultType.REP_ASSET_ALLOC_RESULT_ID,
					resultMos.getUniqueValues(AssetAllocationReportResultType.ID));
			Set<Integer> ratingIds = new HashSet<>(indicatorMos.getUniqueValues(AssetAllocationReportIndicatorResultType.PTF_RATING_VALUE));
			ratingIds.addAll(indicatorMos.getUniqueValues(AssetAllocationReportIndicatorResultType.BMK_RATING_VALUE));
			mos.put(AssetAllocationReportResultType.INSTANCE, resultMos);
			mos.put(AssetAllocationReportIndicatorResultType.INSTANCE, indicatorMos);
			mos.put(ATTRInstrRefType.INSTANCE, StandInRows.rowsIn(db, ATTRInstrRefType.ID, resultMos.getUniqueValues(AssetAllocationReportResultType.INSTRUMENT_ID)));
			mos.put(TIndicatorTypeType.INSTANCE, StandInRows.rowsIn(db, TIndicatorTypeType.ID, indicatorMos.getUniqueValues(AssetAllocationReportIndicatorResultType.INDICATOR)));
			mos.put(TTypogenValueType.INSTANCE, StandInRows.rowsIn(db, TTypogenValueType.ID, ratingIds));
			mos.put(TTypogenValueLgType.INSTANCE, StandInRows.rowsIn(db, TTypogenValueLgType.TYPOGEN_VALUE_ID, ratingIds));
			mos.put(FundInFundParenthoodType.INSTANCE, StandInRows.rowsIn(db, FundInFundParenthoodType.ID, resultMos.getUniqueValues(AssetAllocationReportResultType.FIF_PARENTHOOD_ID)));
			return mos;
		});
		return SerializationUtils.serializeInByteArray(out -> {
			ObjectType[] objectTypes = AssetAllocationOperationContext.deserializeOrder;
			for (int type = 0; type < objectTypes.length; type++) {
				MoSerializer.serialize(out, objectTypes[type], mosByType.getOrDefault(objectTypes[type], new MoList()), type < objectTypes.length - 1);
			}
			out.writeObject(new ArrayList<Message>());
		});
	}

	/**
	 * The services that the code's result, filter, cash flow, classification and holding classes look up, on the
	 * given database.
	 */
	static ServicesRepository services(Db db) {
		ServicesRepositoryImpl services = new ServicesRepositoryImpl(db);
		services.addImpl(PortfolioLotCompositionService.class, PortfolioLotCompositionServiceImpl.class);
		services.addImpl(IndexLotCompositionService.class, IndexLotCompositionServiceImpl.class);
		services.addImpl(BenchmarkLotCompositionService.class, BenchmarkLotCompositionServiceImpl.class);
		services.addImpl(PortfolioManager.class, PortfolioManagerImpl.class);
		services.addImpl(BenchmarkManager.class, BenchmarkManagerImpl.class);
		services.addImpl(TransactionCategoryManager.class, TransactionCategoryManagerImpl.class);
		services.addImpl(ParamManager.class, ParamManagerImpl.class);
		services.addImpl(TypologyManager.class, TypologyManagerImpl.class);
		services.addImpl(InstrumentTypeManager.class, InstrumentTypeManagerImpl.class);
		services.addImpl(TypologyDescriptorManager.class, TypologyDescriptorManagerImpl.class);
		services.addImpl(TypogenForFreeIndicatorManager.class, TypogenForFreeIndicatorManagerImpl.class);
		services.addImpl(FundInFundSettingManagerProvider.class, FundInFundSettingManagerProviderImpl.class);
		return services;
	}

	/**
	 * The performances, indicators and KIID results of the selected entity, at the latest calculation
	 * date up to the end date (backward search), over the period, or of the life period, built into
	 * table rows by TotalReturnResultsContainer; no row when there are more than the
	 * TOTAL_RETURN_MAX_RESULTS_DISPLAYED parameter allows.
	 */
	private static byte[] totalReturnResults(byte[] data, int userId) {
		TotalReturnResultsOperationContext.Arguments arguments = new TotalReturnResultsOperationContext.Arguments(data);
		try (Db db = DbFactory.getDb()) {
			TotalReturnResultConstraintsBuilder builder = TotalReturnResultConstraintsBuilder.initialise(userId, services(db), db);
			ManagedObject entityMo = selected(db, arguments);
			Date approvalDate = null;
			Date nearestCalculDate = null;
			if (entityMo != null) {
				approvalDate = selectEntity(db, builder, entityMo, arguments);
				builder.filterByPeriod(arguments.getPeriodId()).filterByCalculationFrequency(arguments.getFrequencyId());
				switch (arguments.getDateSelectionMode()) {
					case FILTER_BACKWARD_SEARCH_FROM_DATE:
						nearestCalculDate = builder.searchNearestCalculDate(arguments.getEndDate());
						if (nearestCalculDate != null) {
							builder.addDateConstraint(nearestCalculDate);
						}
						break;
					case FILTER_LIFE_PERIODS:
						builder.filterByPeriod(TFrequencyType.Period.LIFE_PERIOD).addHistoricalDateConstraint(null, null, true);
						break;
					default:
						builder.addHistoricalDateConstraint(arguments.getBeginDate(), arguments.getEndDate(), false);
				}
			}
			ObjectType extendedType = PortfolioPerformancesType.getExtendedType();
			TotalReturnResultsContainer container = new TotalReturnResultsContainer();
			MoList entityResultMos = new MoList();
			MoList extendedMos = new MoList();
			if (builder.getPerfConstraint() != null) {
				for (ManagedObject indicMo : results(db, PortfOverPeriodIndicType.INSTANCE, builder.getIndicConstraint(), entityResultMos)) {
					container.addIndicatorResult(indicMo);
				}
				for (ManagedObject perfMo : results(db, PortfolioPerformancesType.INSTANCE, builder.getPerfConstraint(), entityResultMos)) {
					container.addPerfResult(perfMo);
				}
				if (extendedType != null) {
					extendedMos = results(db, extendedType, builder.getExtendedPerfConstraint(), new MoList());
					for (ManagedObject extendedMo : extendedMos) {
						container.addExtendedPerfResult(extendedMo, extendedType);
					}
				}
				for (ManagedObject kiidMo : results(db, PortfolioKIIDResultType.INSTANCE, builder.getKiidConstraint(), entityResultMos)) {
					container.addKIIDResult(kiidMo);
				}
			}
			MoList tableMos = container.processResults(resultEntities(db, entityResultMos));
			int maxResults = new ParamManagerImpl(db).getTotalReturnMaxResultsDisplayed();
			boolean maxResultsReached = tableMos.size() > maxResults;
			MoList extendedResultMos = extendedMos;
			Date nearest = nearestCalculDate;
			Date approval = builder.getComputedApprovalDate() != null ? builder.getComputedApprovalDate() : approvalDate;
			return SerializationUtils.serializeInByteArray(out -> {
				MoSerializer.serialize(out, TotalReturnResultsTableType.INSTANCE, maxResultsReached ? new MoList() : tableMos, extendedType != null);
				if (extendedType != null) {
					MoSerializer.serialize(out, extendedType, maxResultsReached ? new MoList() : extendedResultMos, false);
				}
				out.writeBoolean(maxResultsReached);
				out.writeInt(maxResults);
				out.writeObject(nearest);
				out.writeObject(approval);
			});
		}
	}

	/**
	 * Sets the builder's source to the selected entity; gives the portfolio's approval date for a
	 * portfolio.
	 */
	private static Date selectEntity(Db db, TotalReturnResultConstraintsBuilder builder, ManagedObject entityMo,
			TotalReturnResultsOperationContext.Arguments arguments) {
		switch (arguments.getEntitySelectionMode()) {
			case PORTFOLIO:
				builder.byPortfolio(entityMo, false);
				return entityMo.get(PortfolioType.APPROVAL_TO_DATE);
			case SHARE:
				builder.byShare(entityMo, false);
				break;
			case SETTING_GROUP:
				if (SettingGroupManager.isStaticSettingGroup(entityMo)) {
					builder.byStaticSettingGroup(entityMo, false);
				} else {
					builder.byDynamicSettingGroup(entityMo, SettingGroupManager.DynamicGroup.getSettingMosFromDynamicGroup(db, entityMo), false);
				}
				break;
			case PORTFOLIO_LOT:
				builder.byPortfolioLot(entityMo, arguments.getBeginDate(), arguments.getEndDate(),
						arguments.getDateSelectionMode() == TotalReturnResultsDateSelectionMode.FILTER_BACKWARD_SEARCH_FROM_DATE, false);
				break;
			case BENCHMARK:
				builder.byBenchmark(entityMo);
				break;
			case BENCHMARK_LOT:
				builder.byBenchmarkLot(entityMo);
				break;
			case INDEX:
				builder.byIndex(entityMo);
				break;
			default:
				builder.byIndexLot(entityMo);
		}
		return null;
	}

	private static ManagedObject selected(Db db, TotalReturnResultsOperationContext.Arguments arguments) {
		Integer entityId = arguments.getSelectedEntityId();
		if (entityId == null) {
			return null;
		}
		switch (arguments.getEntitySelectionMode()) {
			case PORTFOLIO:
				return first(db, PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, entityId));
			case SHARE:
				return first(db, PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, entityId));
			case SETTING_GROUP:
				return first(db, SettingGroupType.INSTANCE, Constraints.equal(SettingGroupType.ID, entityId));
			case PORTFOLIO_LOT:
				return first(db, PortfolioLotType.INSTANCE, Constraints.equal(PortfolioLotType.ID, entityId));
			case BENCHMARK:
				return first(db, BenchmarkType.INSTANCE, Constraints.equal(BenchmarkType.BENCH_ID, entityId));
			case BENCHMARK_LOT:
				return first(db, BenchmarkLotType.INSTANCE, Constraints.equal(BenchmarkLotType.BENCH_LOT_ID, entityId));
			case INDEX:
				return first(db, CompositeIndexType.INSTANCE, Constraints.equal(CompositeIndexType.ID, entityId));
			case INDEX_LOT:
				return first(db, IndexLotType.INSTANCE, Constraints.equal(IndexLotType.ID, entityId));
			default:
				return null;
		}
	}

	private static ManagedObject first(Db db, ObjectType objectType, Constraint constraint) {
		return StandInRows.rows(db, objectType, constraint).getFirstOrNull();
	}

	private static MoList results(Db db, ObjectType resultType, Constraint constraint, MoList allResultMos) {
		MoList resultMos = StandInRows.rows(db, resultType, constraint);
		allResultMos.addAll(resultMos);
		return resultMos;
	}

	/**
	 * The shares, indexes and benchmarks of the results, that the table rows take their portfolio and
	 * currency from.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static MoSet resultEntities(Db db, MoList resultMos) {
		Map<Integer, Set<Integer>> entityIdsByType = new java.util.HashMap<>();
		for (ManagedObject resultMo : resultMos) {
			TotalReturnResult result = resultMo.getObjectType().getAdditionalData(TotalReturnResult.ID);
			Integer entityTypeId = resultMo.get(result.getEntityTypeIdField());
			entityIdsByType.computeIfAbsent(entityTypeId, id -> new HashSet<>()).add(resultMo.get(result.getEntityIdField()));
		}
		MoSetBuilder moSetBuilder = MoSetBuilder.init();
		addEntities(db, moSetBuilder, entityIdsByType.get(TEntityTypeType.PORTF_SHARE), PortfolioShareClassType.INSTANCE, PortfolioShareClassType.PORTF_SHARE_ID);
		addEntities(db, moSetBuilder, entityIdsByType.get(TEntityTypeType.INDEX), CompositeIndexType.INSTANCE, CompositeIndexType.ID);
		addEntities(db, moSetBuilder, entityIdsByType.get(TEntityTypeType.BENCHMARK), BenchmarkType.INSTANCE, BenchmarkType.BENCH_ID);
		return moSetBuilder.getMoSet();
	}

	private static void addEntities(Db db, MoSetBuilder moSetBuilder, Set<Integer> ids, ObjectType objectType, com.brabetor.core.metamodel.Field idField) {
		if (ids != null) {
			moSetBuilder.addAll(StandInRows.rows(db, objectType, Constraints.inOptimized(idField, ids)));
		}
	}

	/**
	 * The settings of shares, or of benchmarks and indexes, that the expert filter accepts, the settings
	 * modified in the client taking the place of the stored ones (SettingGroupManager.DynamicGroup).
	 */
	private static byte[] filterSettings(byte[] data, int userId) {
		TRSettingExpertFilterOperationContext.Arguments arguments = new TRSettingExpertFilterOperationContext.Arguments(data);
		try (Db db = DbFactory.getDb()) {
			Set<Integer> settingIds = arguments.isForShare()
					? SettingGroupManager.DynamicGroup.getSettingIdsForShare(arguments.getModifiedSettingMos(), arguments.getXmlExpertFilter(), db)
					: SettingGroupManager.DynamicGroup.getSettingIdsForOther(arguments.getModifiedSettingMos(), arguments.getXmlExpertFilter(), db);
			return TRSettingExpertFilterOperationContext.serializeSettingsId(new HashSet<>(settingIds));
		}
	}

	private static byte[] deleteSettingsFromGroups(byte[] data, int userId) {
		Set<Integer> settingIds = new DeleteSettingsFromGroupsOperationContext.Arguments(data).deletedSettingIds;
		try (Db db = DbFactory.getDb()) {
			db.getDeleteBuilder(SettingGroupCompoType.INSTANCE, Constraints.inOptimized(SettingGroupCompoType.PERF_SETTING_ID, settingIds))
					.getDeleter().delete();
			db.commit();
		}
		return new byte[0];
	}

	/**
	 * The instruments of the result rows that the constraint selects whose version over the dates is of
	 * one of the instrument types.
	 */
	private static byte[] filterInstruments(byte[] data, int userId) {
		SysInstrFilterOperationContext.Arguments arguments = new SysInstrFilterOperationContext.Arguments(data);
		try (Db db = DbFactory.getDb()) {
			com.brabetor.core.metamodel.fields.LinkField instrumentField = arguments.getInstrumentLinkField();
			Set<Integer> resultInstrumentIds = new HashSet<>(db.getQueryBuilder(instrumentField.getObjectType(), arguments.getResultConstraint())
					.select(instrumentField).getQuery().executeAsMoList().getUniqueValues(instrumentField));
			resultInstrumentIds.remove(null);
			List<Integer> instrumentIds = resultInstrumentIds.isEmpty() || arguments.getInstrTypeIds().isEmpty() ? Collections.emptyList()
					: new ArrayList<>(db.getQueryBuilder(ATTRInstrumentType.INSTANCE, Constraints.and(
									Constraints.inOptimized(ATTRInstrumentType.ID, resultInstrumentIds),
									Constraints.inOptimized(ATTRInstrumentType.INSTR_TYPE_ID, arguments.getInstrTypeIds()),
									Constraints.crossingPeriod(ATTRInstrumentType.EFFECT_DATE, arguments.getBeginDate(),
											ATTRInstrumentType.END_VALID_DATE, arguments.getEndDate())))
							.select(ATTRInstrumentType.ID).getQuery().executeAsMoList().getUniqueValues(ATTRInstrumentType.ID));
			return SerializationUtils.serializeInByteArray(out -> {
				out.writeInt(instrumentIds.size());
				for (Integer instrumentId : instrumentIds) {
					out.writeInt(instrumentId);
				}
			});
		}
	}

	/**
	 * The stored result rows that meet one of the constraints (each a set of rows: a period, its
	 * elementary periods...) and are already in the currency asked, the one of their portfolio's
	 * configuration (all of them when none is asked); converting the others is the server's engine.
	 */
	private static byte[] resultsInCurrency(byte[] data, int userId) {
		ThirdCurrencyConversionOpeContext.Arguments arguments = new ThirdCurrencyConversionOpeContext.Arguments(data);
		ObjectType resultType = arguments.getResultType();
		AttrResult attrResult = resultType.getAdditionalData(AttrResult.ID);
		try (Db db = DbFactory.getDb()) {
			Set<List<Object>> configsInCurrency = new HashSet<>();
			StandInRows.rows(db, ATTRLinkAttrPtfBenchType.INSTANCE, StandInRows.equalIfSet(ATTRLinkAttrPtfBenchType.CURRENCY_ID, arguments.getThirdCurrencyId()))
					.forEach(link -> configsInCurrency.add(Arrays.asList(link.get(ATTRLinkAttrPtfBenchType.ATPTF_ID), link.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID))));
			Map<Key, ManagedObject> results = new LinkedHashMap<>();
			for (Constraint constraint : arguments.getConstraints()) {
				for (ManagedObject resultMo : StandInRows.rows(db, resultType, constraint)) {
					if (arguments.getThirdCurrencyId() == null || configsInCurrency.contains(Arrays.asList(resultMo.get(attrResult.getPortfolioField()),
							resultMo.get(attrResult.getConfigurationField())))) {
						results.putIfAbsent(resultMo.getKey(), resultMo);
					}
				}
			}
			return MoSerializer.serialize(new ArrayList<>(results.values()), resultType);
		}
	}

	/**
	 * No message and no result (the "not empty" flag false), as the simulation contexts read it.
	 */
	private static byte[] noSimulationResult(byte[] data, int userId) {
		return SerializationUtils.serializeInByteArray(out -> {
			out.writeObject(new ArrayList<Message>());
			out.writeBoolean(false);
		});
	}
}
