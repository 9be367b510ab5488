/*
 * Stand-in of the application server (the client's host, which is not part of this code): the
 * MoService.run operations of data management (portfolios, holdings, transactions, benchmarks,
 * indexes, instruments, curves, lots, fees).
 */
package standin.server;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.checks.benchmark.BenchmarkConstituentCheckUtil;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.stream.MoStreamFromMos;
import com.brabetor.core.mo.utils.serializer.MoSerializer;
import com.brabetor.core.operations.OperationConstants;
import com.brabetor.core.operations.utils.SerializationUtils;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.update.UpdateBuilder;
import com.brabetor.core.util.DateUtils;
import com.brabetor.externalperf.filters.xml.FilterContext;
import com.brabetor.externalperf.filters.xml.XmlFilterParser;
import com.brabetor.functionaltools.FrequencyManagerImpl;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.classification.SegmentationEngine;
import com.brabetor.functionaltools.classification.loader.DefaultSegmentationLoader;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManagerImpl;
import com.brabetor.functionaltools.instrument.InstrumentExternalCodeManager;
import com.brabetor.functionaltools.lotcomposition.BenchmarkLotCompositionServiceImpl;
import com.brabetor.functionaltools.lotcomposition.IndexLotCompositionServiceImpl;
import com.brabetor.functionaltools.lotcomposition.PortfolioLotCompositionServiceImpl;
import com.brabetor.functionaltools.periodsetting.PeriodsSettingServiceImpl;
import com.brabetor.functionaltools.sources.ShareSourceHoldingRetriever;
import com.brabetor.functionaltools.sources.ShareSourceHoldingRetrieverImpl;
import com.brabetor.functionaltools.tech.ParamManagerImpl;
import com.brabetor.functionaltools.transaction.TransactionCategoryManagerImpl;
import com.brabetor.functionaltools.transaction.TransactionCategoryProviderBasedOnDb;
import com.brabetor.functionaltools.yieldcurve.YieldCurveHelpers;
import com.brabetor.interfaces.datamgt.operations.LoadIndexWeightingOperationContext;
import com.brabetor.interfaces.datamgt.operations.benchmark.BenchmarkConstituentCheckOperationContext;
import com.brabetor.interfaces.datamgt.operations.benchmark.BenchmarkValorizationDetailsOperationContext;
import com.brabetor.interfaces.datamgt.operations.benchmark.BenchmarkValorizationObjectTypeManager;
import com.brabetor.interfaces.datamgt.operations.benchmark.DeleteBenchmarkValuesContext;
import com.brabetor.interfaces.datamgt.operations.classification.FlatClassificationOperationContext;
import com.brabetor.interfaces.datamgt.operations.classification.PortfolioClassificationOperationContext;
import com.brabetor.interfaces.datamgt.operations.curves.YieldCurveInterpolationOperationContext;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentAllCharacteristicsAndExceptionsOperationContext;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentDynamicCharacteristicsOperationContext;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentHoldingsOperationContext;
import com.brabetor.interfaces.datamgt.operations.instrument.InstrumentTypogenViewOperationContext;
import com.brabetor.interfaces.datamgt.operations.instrument.OneInstrExternalCodeUpdaterOperationContext;
import com.brabetor.interfaces.datamgt.operations.instrument.SecurityCodesOperationContext;
import com.brabetor.interfaces.datamgt.operations.linkedfund.DeleteLinkedFundValuesContext;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.BenchmarkLotCompositionOperationContext;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.IndexLotCompositionOperationContext;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.LotCompositionPreviewOperationContext;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.PortfolioLotCompositionOperationContext;
import com.brabetor.interfaces.datamgt.operations.lotcomposition.ResolutionMethod;
import com.brabetor.interfaces.datamgt.operations.periodsetting.PeriodsSettingOperationContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.DeleteLifePeriodTotalReturnResultsContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.DeleteShareNetValuesContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.InstrumentsFromPortfolioOperationContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.LoadHoldingsOperationContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.PortfolioCompositionSynchroniserOperationContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.PortfolioHierarchyCheckOperationContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.RealCalculationDateOperationContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.aggregatedholdings.AggregatedHoldingArguments;
import com.brabetor.interfaces.datamgt.operations.portfolio.nav.ShareNetValueOperationContext;
import com.brabetor.interfaces.datamgt.operations.portfolio.transaction.LoadTransactionsOperationContext;
import com.brabetor.interfaces.datamgt.operations.smsresult.SmsResultOperationContext;
import com.brabetor.interfaces.datamgt.operations.sources.ShareSourceHoldingRetrieverContext;
import com.brabetor.metamodel.ExtendedModel;
import com.brabetor.metamodel.audit.AuditType;
import com.brabetor.metamodel.benchmark.BenchmarkValueType;
import com.brabetor.metamodel.benchmark.BenchmarkWeightingsType;
import com.brabetor.metamodel.fee.FeeVersionType;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;
import com.brabetor.metamodel.functions.treatment.TreatmentDetailType;
import com.brabetor.metamodel.index.AttrAuditWeightingsType;
import com.brabetor.metamodel.index.IndexWeightingsType;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.instrument.AttrInstrumentTypogenType;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;
import com.brabetor.metamodel.instrument.InstrumentType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.ATTRTransactionType;
import com.brabetor.metamodel.portfolio.AggregatedHoldingType;
import com.brabetor.metamodel.portfolio.ClassifiedAggregatIndicatorType;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.portfolio.ShareSourceHoldingType;
import com.brabetor.metamodel.portfolio.TotalReturnElementaryResultType;
import com.brabetor.metamodel.segmentation.PortfolioClassificationType;
import com.brabetor.metamodel.segmentation.PtfClassificationOverrideType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.segmentation.flat.FlatClassificationUpdater;
import com.brabetor.metamodel.source.rules.InstrumentGroup;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.portfolio.composition.PortfolioCompositionSynchroniser;
import com.brabetor.segmentation.ClassificationOperationUtils;
import com.brabetor.segmentation.FilteredAccessorToPortfolioImpl;
import com.brabetor.segmentation.PortfolioEntityClassification;
import com.brabetor.tablemodel.data.instruments.InstrumentHoldingType;
import com.brabetor.tablemodel.data.transaction.TransactionConverter;
import com.brabetor.tablemodel.data.transaction.TransactionFieldMapperImpl;
import com.brabetor.tablemodel.data.transaction.TransactionType;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Each handler decodes the arguments as the operation's context writes them and answers what its
 * processOperationResult reads: stored rows read through the code's core.sql layer and filtered by
 * the arguments, deletions written in one transaction, or the code's own checks, services and engines
 * where the code holds them (constituent check, lot compositions, curve interpolation, portfolio
 * composition synchroniser, period settings, segmentation engine, share source holdings). The
 * operations whose server work the code does not hold (curve generation,
 * the workflow impact of a locking date, net value reference
 * levels...) have no handler: the stand-in's empty answer is what their contexts read as no result. The
 * instrument versioning is {@link StandInInstrumentVersioning}'s.
 */
public class StandInDataManagementOperations {

	public static void register(Map<OperationConstants, StandInOperation> operations) {
		operations.put(OperationConstants.FEES_NAME_OPERATION, (arguments, userId) -> feeVersionValues(true));
		operations.put(OperationConstants.FEES_FIRST_DATE_OPERATION, (arguments, userId) -> feeVersionValues(false));
		operations.put(OperationConstants.BENCHMARK_CONSTITUENT_CHECK, StandInDataManagementOperations::checkBenchmarkConstituents);
		operations.put(OperationConstants.DELETE_BENCHMARK_VALUES, StandInDataManagementOperations::deleteBenchmarkValues);
		operations.put(OperationConstants.BENCHMARK_VALO_DETAILS, StandInDataManagementOperations::benchmarkValorizationDetails);
		operations.put(OperationConstants.DELETE_SHARE_NET_VALUES, StandInDataManagementOperations::deleteShareNetValues);
		operations.put(OperationConstants.DELETE_LINKEDFUND_VALUES, StandInDataManagementOperations::deleteLinkedFundValues);
		operations.put(OperationConstants.DELETE_TR_LIFE_PERIOD_RESULTS, StandInDataManagementOperations::deleteResultsOutOfLifePeriods);
		operations.put(OperationConstants.YIELD_CURVE_INTERPOL_OPERATION, StandInDataManagementOperations::interpolateYield);
		operations.put(OperationConstants.PORTFOLIO_LOT_COMPOSITION, StandInDataManagementOperations::portfolioLotComposition);
		operations.put(OperationConstants.BENCHMARK_LOT_COMPOSITION, (arguments, userId) -> BenchmarkLotCompositionOperationContext.serializeResults(
				withDb(db -> new BenchmarkLotCompositionServiceImpl(db).resolve(new BenchmarkLotCompositionOperationContext.Arguments(arguments).benchmarkLotId, userId))));
		operations.put(OperationConstants.INDEX_LOT_COMPOSITION, (arguments, userId) -> IndexLotCompositionOperationContext.serializeResults(
				withDb(db -> new IndexLotCompositionServiceImpl(db).resolve(new IndexLotCompositionOperationContext.Arguments(arguments).indexLotId, userId))));
		operations.put(OperationConstants.LOT_COMPOSITION_PREVIEW, StandInDataManagementOperations::lotCompositionPreview);
		operations.put(OperationConstants.SECURITY_CODES, StandInDataManagementOperations::securityCodes);
		operations.put(OperationConstants.INSTRUMENT_TYPOGEN_VIEW, StandInDataManagementOperations::instrumentTypogens);
		operations.put(OperationConstants.INSTRUMENT_DYNAMIC_CHARACTERISTICS, StandInDataManagementOperations::instrumentDynamicCharacteristics);
		operations.put(OperationConstants.INSTRUMENT_HOLDINGS, StandInDataManagementOperations::instrumentHoldings);
		operations.put(OperationConstants.INSTRUMENTS_FROM_HOLDINGS, StandInDataManagementOperations::instrumentsFromHoldings);
		operations.put(OperationConstants.LOAD_HOLDINGS, StandInDataManagementOperations::loadHoldings);
		operations.put(OperationConstants.REAL_CALCULATION_DATE_OPERATION, StandInDataManagementOperations::realCalculationDate);
		operations.put(OperationConstants.LOAD_INDEX_WEIGHTING, StandInDataManagementOperations::loadIndexWeightings);
		operations.put(OperationConstants.SHARE_NET_VALUE, StandInDataManagementOperations::shareNetValues);
		operations.put(OperationConstants.SMS_RESULT, StandInDataManagementOperations::smsResult);
		operations.put(OperationConstants.LOAD_TRANSACTIONS, StandInDataManagementOperations::loadTransactions);
		operations.put(OperationConstants.PORTFOLIO_HIERARCHY_CHECK, StandInDataManagementOperations::checkPortfolioHierarchy);
		operations.put(OperationConstants.PORTFOLIO_COMPOSITION_SYNCHRONIZER, (arguments, userId) -> withDb(db -> {
			for (Integer portfolioId : new PortfolioCompositionSynchroniserOperationContext.Arguments(arguments).getPortfolioIds()) {
				new PortfolioCompositionSynchroniser(db).synchronise(portfolioId);
			}
			return new byte[0];
		}));
		operations.put(OperationConstants.PERIODS_SETTING_SIMU, StandInDataManagementOperations::simulatePeriods);
		operations.put(OperationConstants.PORTFOLIO_CLASSIFICATION, StandInDataManagementOperations::classifyPortfolios);
		operations.put(OperationConstants.SHARE_SOURCE_HOLDING_RETRIEVER, StandInDataManagementOperations::shareSourceHolding);
		operations.put(OperationConstants.YIELD_CURVE_ZC_OPERATION, StandInDataManagementOperations::computeZeroCoupons);
		operations.put(OperationConstants.LOAD_AGGREGATED_HOLDINGS, StandInDataManagementOperations::aggregatedHoldings);
		operations.put(OperationConstants.FLAT_CLASSIF, (arguments, userId) -> withDb(db -> {
			FlatClassificationUpdater.run(new FlatClassificationOperationContext.Arguments(arguments).udSegmentId, db);
			return new byte[0];
		}));
		operations.put(OperationConstants.INSTRUMENT_EXTERNAL_CODES_UPDATER, StandInDataManagementOperations::updateExternalCodes);
		operations.put(OperationConstants.INSTRUMENT_ALL_CHARACTERISTICS_AND_EXCEPTIONS, StandInDataManagementOperations::instrumentsAndExceptions);
	}

	/**
	 * The code's services that the handlers call, on the handler's database.
	 */
	@FunctionalInterface
	private interface DbWork<T> {
		T run(Db db) throws Exception;
	}

	/**
	 * Runs the work on the current client's database and commits what it wrote, in one transaction.
	 */
	private static <T> T withDb(DbWork<T> work) throws Exception {
		try (Db db = DbFactory.getDb()) {
			T result = work.run(db);
			db.commit();
			return result;
		}
	}


	private static int delete(Db db, ObjectType objectType, Constraint constraint) {
		return db.getDeleteBuilder(objectType, constraint).getDeleter().delete();
	}

	/** One MoSerializer stream of the given rows, as MoSerializer.deserialize(byte[]...) reads it. */
	private static byte[] mos(ObjectType objectType, Collection<ManagedObject> mos) {
		return MoSerializer.serialize(mos, objectType);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	private static void write(ObjectOutputStream out, ObjectType objectType, Collection<ManagedObject> mos, boolean more) throws java.io.IOException {
		MoSerializer.serialize(out, objectType, mos, more);
	}

	/** The stream of the type's extension in the extended model, where it has one; its rows are not read (none). */
	private static void writeExtended(ObjectOutputStream out, ObjectType objectType) throws java.io.IOException {
		ObjectType extendedType = ExtendedModel.getExtendedType(objectType);
		if (extendedType != null) {
			write(out, extendedType, new MoList(), false);
		}
	}

	/** The instrument rows valid at the date (all versions when no date). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static MoList instrumentsAtDate(Db db, Collection<Integer> instrumentIds, Date date) {
		return instrumentIds.isEmpty() ? new MoList() : StandInRows.rows(db, ATTRInstrumentType.INSTANCE, Constraints.in(ATTRInstrumentType.ID, instrumentIds),
				date == null ? null : Constraints.validAtDate(ATTRInstrumentType.EFFECT_DATE, ATTRInstrumentType.END_VALID_DATE, date));
	}

	/** The typologies of the instruments valid at the date (all versions when no date). */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static MoList typogensAtDate(Db db, Collection<Integer> instrumentIds, Date date) {
		return instrumentIds.isEmpty() ? new MoList() : StandInRows.rows(db, AttrInstrumentTypogenType.INSTANCE, Constraints.in(AttrInstrumentTypogenType.ATINS_ID, instrumentIds),
				date == null ? null : Constraints.validAtDate(AttrInstrumentTypogenType.BEGIN_DATE, AttrInstrumentTypogenType.END_DATE, date));
	}

	private static Constraint from(DateField field, Date date) {
		return date == null ? null : Constraints.greaterThan(field, date);
	}

	private static Constraint until(DateField field, Date date) {
		return date == null ? null : Constraints.lesserThan(field, date);
	}

	// Fees

	/**
	 * By fee id: the name of its last version (true), or the date of its first version (false).
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static byte[] feeVersionValues(boolean lastName) throws Exception {
		MoList versionMos = withDb(db -> db.getQueryBuilder(FeeVersionType.INSTANCE, null).selectAll()
				.orderBy(FeeVersionType.FEE_DATE).getQuery().executeAsMoList());
		HashMap values = new HashMap<>();
		for (ManagedObject versionMo : versionMos) {
			Integer feeId = versionMo.get(FeeVersionType.FEE_ID);
			if (lastName) {
				values.put(feeId, versionMo.get(FeeVersionType.NAME));
			} else {
				values.putIfAbsent(feeId, versionMo.get(FeeVersionType.FEE_DATE));
			}
		}
		return SerializationUtils.serializeInByteArray(values);
	}

	// Benchmarks

	/**
	 * The code's constituent check on each constituent sent; the failing ones with their message.
	 */
	private static byte[] checkBenchmarkConstituents(byte[] arguments, int userId) throws Exception {
		BenchmarkConstituentCheckOperationContext.Arguments args = new BenchmarkConstituentCheckOperationContext.Arguments(arguments);
		Map<Key, Message> messages = new LinkedHashMap<>();
		withDb(db -> {
			for (Key constituentKey : args.getBenchmarkConstituentsKeys()) {
				Message message = BenchmarkConstituentCheckUtil.check(ManagedObjectBuilder.init(constituentKey).getMo(), db);
				if (message != null) {
					messages.put(constituentKey, message);
				}
			}
			return null;
		});
		return BenchmarkConstituentCheckOperationContext.serializeMessages(messages);
	}

	/**
	 * The benchmark's values and weightings from the date on (all of them without a date).
	 */
	private static byte[] deleteBenchmarkValues(byte[] arguments, int userId) throws Exception {
		DeleteBenchmarkValuesContext.Arguments args = new DeleteBenchmarkValuesContext.Arguments(arguments);
		int[] counts = withDb(db -> new int[]{
				delete(db, BenchmarkValueType.INSTANCE, Constraints.and(Constraints.equal(BenchmarkValueType.BENCHMARK_ID, args.benchId),
						from(BenchmarkValueType.VALUE_DATE, args.date))),
				delete(db, BenchmarkWeightingsType.INSTANCE, Constraints.and(Constraints.equal(BenchmarkWeightingsType.BENCHMARK_ID, args.benchId),
						from(BenchmarkWeightingsType.BWEI_DATE, args.date)))});
		return DeleteBenchmarkValuesContext.serializeResults(counts[0], counts[1]);
	}

	/**
	 * The stored valuation of the benchmark between the dates: by date, the benchmark value and, per
	 * constituent of its weightings, the constituent's quote, quote date and weight; then the
	 * constituents' rows.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static byte[] benchmarkValorizationDetails(byte[] arguments, int userId) throws Exception {
		BenchmarkValorizationDetailsOperationContext.Arguments args = new BenchmarkValorizationDetailsOperationContext.Arguments(arguments);
		return withDb(db -> {
			MoList valueMos = StandInRows.rows(db, BenchmarkValueType.INSTANCE, Constraints.and(Constraints.equal(BenchmarkValueType.BENCHMARK_ID, args.benchId),
					from(BenchmarkValueType.VALUE_DATE, args.beginDate), until(BenchmarkValueType.VALUE_DATE, args.endDate)));
			MoList weightingMos = StandInRows.rows(db, BenchmarkWeightingsType.INSTANCE, Constraints.and(Constraints.equal(BenchmarkWeightingsType.BENCHMARK_ID, args.benchId),
					from(BenchmarkWeightingsType.BWEI_DATE, args.beginDate), until(BenchmarkWeightingsType.BWEI_DATE, args.endDate)));
			Set<Key> constituentKeys = new LinkedHashSet<>();
			for (ManagedObject weightingMo : weightingMos) {
				constituentKeys.add(constituentKey(weightingMo));
			}
			BenchmarkValorizationObjectTypeManager manager = BenchmarkValorizationObjectTypeManager.init(new ArrayList<>(constituentKeys));
			Map<Date, ManagedObjectBuilder> rowByDate = new TreeMap<>();
			for (ManagedObject valueMo : valueMos) {
				row(manager, rowByDate, valueMo.get(BenchmarkValueType.VALUE_DATE)).set(manager.getBenchmarkValueField(), valueMo.get(BenchmarkValueType.VALUE));
			}
			for (ManagedObject weightingMo : weightingMos) {
				ManagedObjectBuilder row = row(manager, rowByDate, weightingMo.get(BenchmarkWeightingsType.BWEI_DATE));
				BenchmarkValorizationObjectTypeManager.Fields fields = manager.getConstituentsFields().get(constituentKey(weightingMo));
				row.set((Field) fields.getConstituentIdField(), weightingMo.get(BenchmarkWeightingsType.ENTITY_ID))
						.set((Field) fields.getConstituentValueField(), weightingMo.get(BenchmarkWeightingsType.BWEI_INDEX_QUOTE))
						.set((Field) fields.getConstituentRealDateField(), weightingMo.get(BenchmarkWeightingsType.INDEX_QUOTE_DATE))
						.set((Field) fields.getConstituentWeightField(), weightingMo.get(BenchmarkWeightingsType.WEIGHT));
				if (Boolean.TRUE.equals(weightingMo.get(BenchmarkWeightingsType.REBAL_DATE_FLAG))) {
					row.set(manager.getRebalDateFlagField(), Boolean.TRUE);
				}
			}
			MoList rows = new MoList();
			for (ManagedObjectBuilder row : rowByDate.values()) {
				rows.add(row.getMo());
			}
			MoList entityMos = new MoList();
			for (Key constituentKey : constituentKeys) {
				ObjectType entityType = constituentKey.getObjectType();
				entityMos.addAll(StandInRows.rows(db, entityType, Constraints.getConstraintFromKey(constituentKey)));
			}
			return BenchmarkValorizationDetailsOperationContext.serializeOperationResult(manager, rows, entityMos);
		});
	}

	private static Key constituentKey(ManagedObject weightingMo) {
		ObjectType entityType = TEntityTypeType.getObjectTypeFromEntityType(weightingMo.get(BenchmarkWeightingsType.ENTITY_TYPE_ID));
		return KeyBuilder.createSingle(entityType, weightingMo.get(BenchmarkWeightingsType.ENTITY_ID));
	}

	private static ManagedObjectBuilder row(BenchmarkValorizationObjectTypeManager manager, Map<Date, ManagedObjectBuilder> rowByDate, Date date) {
		return rowByDate.computeIfAbsent(date, valorizationDate -> ManagedObjectBuilder.init(manager.getObjectType()).set(manager.getValorizationDateField(), valorizationDate));
	}

	// Portfolios, shares and their values

	/**
	 * The net values of each share computed from a source holding whose settings changed.
	 */
	private static byte[] deleteShareNetValues(byte[] arguments, int userId) throws Exception {
		DeleteShareNetValuesContext.Arguments args = new DeleteShareNetValuesContext.Arguments(arguments);
		int count = args.updatedSourceIdsByShareId == null ? 0 : withDb(db -> {
			int deleted = 0;
			for (Integer shareId : args.updatedSourceIdsByShareId.keySet()) {
				deleted += delete(db, ShareNetValueType.INSTANCE, Constraints.and(Constraints.equal(ShareNetValueType.PORTF_SHARE_ID, shareId),
						Constraints.inOptimized(ShareNetValueType.SOURCE_HOLDING_ID, args.updatedSourceIdsByShareId.get(shareId))));
			}
			return deleted;
		});
		return DeleteShareNetValuesContext.serializeResults(count);
	}

	/**
	 * The linked fund's net values before its first constituent's begin date.
	 */
	private static byte[] deleteLinkedFundValues(byte[] arguments, int userId) throws Exception {
		DeleteLinkedFundValuesContext.Arguments args = new DeleteLinkedFundValuesContext.Arguments(arguments);
		int count = withDb(db -> delete(db, ShareNetValueType.INSTANCE, Constraints.and(Constraints.equal(ShareNetValueType.PORTF_ID, args.linkedFundId),
				args.linkedFundBeginDate == null ? null : Constraints.strictlyLesserThan(ShareNetValueType.DATE, args.linkedFundBeginDate))));
		return DeleteLinkedFundValuesContext.serializeResults(count);
	}

	/**
	 * The total return results of the portfolio and of its shares whose period is not within one of
	 * the portfolio's life periods.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static byte[] deleteResultsOutOfLifePeriods(byte[] arguments, int userId) throws Exception {
		Integer portfolioId = new DeleteLifePeriodTotalReturnResultsContext.Arguments(arguments).portfolioId;
		withDb(db -> {
			MoList lifePeriodMos = StandInRows.rows(db, PortfolioLifePeriodType.INSTANCE, Constraints.equal(PortfolioLifePeriodType.PORTFOLIO_ID, portfolioId));
			if (lifePeriodMos.isEmpty()) {
				return null;
			}
			List<Integer> shareIds = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.PORTF_ID, portfolioId))
					.select(PortfolioShareClassType.PORTF_SHARE_ID).getQuery().executeAsMoList().getValues(PortfolioShareClassType.PORTF_SHARE_ID);
			Constraint entity = Constraints.and(Constraints.equal(TotalReturnElementaryResultType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO),
					Constraints.equal(TotalReturnElementaryResultType.ENTITY_ID, portfolioId));
			if (!shareIds.isEmpty()) {
				entity = Constraints.or(entity, Constraints.and(Constraints.equal(TotalReturnElementaryResultType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE),
						Constraints.in(TotalReturnElementaryResultType.ENTITY_ID, shareIds)));
			}
			for (ManagedObject resultMo : StandInRows.rows(db, TotalReturnElementaryResultType.INSTANCE, entity)) {
				if (!withinLifePeriod(lifePeriodMos, resultMo.get(TotalReturnElementaryResultType.BEGIN_DATE), resultMo.get(TotalReturnElementaryResultType.END_DATE))) {
					StandInRows.delete(db, resultMo);
				}
			}
			return null;
		});
		return new byte[0];
	}

	private static boolean withinLifePeriod(MoList lifePeriodMos, Date beginDate, Date endDate) {
		for (ManagedObject lifePeriodMo : lifePeriodMos) {
			Date periodBegin = lifePeriodMo.get(PortfolioLifePeriodType.BEGIN_DATE);
			Date periodEnd = lifePeriodMo.get(PortfolioLifePeriodType.END_DATE);
			if ((periodBegin == null || !DateUtils.isBefore(beginDate, periodBegin)) && (periodEnd == null || !DateUtils.isAfter(endDate, periodEnd))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The net values of the share between the dates, the portfolio's configurations, the share's
	 * source holdings, then the first net value date.
	 */
	private static byte[] shareNetValues(byte[] arguments, int userId) throws Exception {
		ShareNetValueOperationContext.Arguments args = new ShareNetValueOperationContext.Arguments(arguments);
		return withDb(db -> {
			MoList navMos = db.getQueryBuilder(ShareNetValueType.INSTANCE, Constraints.and(Constraints.equal(ShareNetValueType.PORTF_SHARE_ID, args.getPtfShareId()),
					from(ShareNetValueType.DATE, args.getFromDate()), until(ShareNetValueType.DATE, args.getToDate()))).selectAll().orderBy(ShareNetValueType.DATE)
					.getQuery().executeAsMoList();
			ManagedObject shareMo = StandInRows.rows(db, PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, args.getPtfShareId())).getFirstOrNull();
			MoList configurationMos = shareMo == null ? new MoList()
					: StandInRows.rows(db, ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.equal(ATTRLinkAttrPtfBenchType.ATPTF_ID, shareMo.get(PortfolioShareClassType.PORTF_ID)));
			MoList sourceMos = StandInRows.rows(db, ShareSourceHoldingType.INSTANCE, Constraints.equal(ShareSourceHoldingType.PORTF_SHARE_ID, args.getPtfShareId()));
			Date firstNavDate = db.getAggregateBuilder(ShareNetValueType.INSTANCE, Constraints.equal(ShareNetValueType.PORTF_SHARE_ID, args.getPtfShareId()))
					.getMinQuery(ShareNetValueType.DATE).getUniqueValue();
			return SerializationUtils.serializeInByteArray(out -> {
				write(out, ShareNetValueType.INSTANCE, navMos, true);
				write(out, ATTRLinkAttrPtfBenchType.INSTANCE, configurationMos, true);
				write(out, ShareSourceHoldingType.INSTANCE, sourceMos, false);
				writeExtended(out, ShareNetValueType.INSTANCE);
				out.writeObject(firstNavDate);
			});
		});
	}

	/**
	 * The holdings of the portfolio at the date, their instruments and typologies at that date, no
	 * message.
	 */
	private static byte[] loadHoldings(byte[] arguments, int userId) throws Exception {
		LoadHoldingsOperationContext.Arguments args = new LoadHoldingsOperationContext.Arguments(arguments);
		return withDb(db -> {
			MoList holdingMos = StandInRows.rows(db, ATTRHoldingType.INSTANCE, Constraints.and(Constraints.equal(ATTRHoldingType.PORTFOLIO_ID, args.getPtfId()),
					Constraints.equal(ATTRHoldingType.DATE, args.getDate())));
			Set<Integer> instrumentIds = holdingMos.getUniqueValues(ATTRHoldingType.INSTR_ID);
			MoList instrumentMos = instrumentsAtDate(db, instrumentIds, args.getDate());
			MoList typogenMos = typogensAtDate(db, instrumentIds, args.getDate());
			return SerializationUtils.serializeInByteArray(out -> {
				write(out, ATTRHoldingType.INSTANCE, holdingMos, true);
				write(out, ATTRInstrumentType.INSTANCE, instrumentMos, true);
				write(out, AttrInstrumentTypogenType.INSTANCE, typogenMos, false);
				writeExtended(out, ATTRHoldingType.INSTANCE);
				out.writeObject(new ArrayList<Message>());
			});
		});
	}

	/**
	 * The last date on or before the date where the portfolio has holdings; the default date when it
	 * has none.
	 */
	private static byte[] realCalculationDate(byte[] arguments, int userId) throws Exception {
		RealCalculationDateOperationContext.Arguments args = new RealCalculationDateOperationContext.Arguments(arguments);
		Date date = withDb(db -> db.getAggregateBuilder(ATTRHoldingType.INSTANCE, Constraints.and(Constraints.equal(ATTRHoldingType.PORTFOLIO_ID, args.getPtfId()),
				until(ATTRHoldingType.DATE, args.getDate()))).getMaxQuery(ATTRHoldingType.DATE).getUniqueValue());
		return SerializationUtils.serializeInByteArray(date == null ? args.getDefaultDate() : date);
	}

	/**
	 * The instruments held by the portfolio between the dates.
	 */
	private static byte[] instrumentsFromHoldings(byte[] arguments, int userId) throws Exception {
		InstrumentsFromPortfolioOperationContext.Arguments args = new InstrumentsFromPortfolioOperationContext.Arguments(arguments);
		return mos(InstrumentType.INSTANCE, withDb(db -> {
			Collection<Integer> instrumentIds = db.getQueryBuilder(ATTRHoldingType.INSTANCE, Constraints.and(Constraints.equal(ATTRHoldingType.PORTFOLIO_ID, args.getPortfolioId()),
					from(ATTRHoldingType.DATE, args.getBeginDate()), until(ATTRHoldingType.DATE, args.getEndDate()))).select(ATTRHoldingType.INSTR_ID)
					.getQuery().executeAsMoList().getUniqueValues(ATTRHoldingType.INSTR_ID);
			return instrumentIds.isEmpty() ? new MoList() : StandInRows.rows(db, InstrumentType.INSTANCE, Constraints.in(InstrumentType.ID, instrumentIds));
		}));
	}

	/**
	 * The holdings of the instrument between the dates, in the portfolio given (all portfolios when
	 * the entity is not a portfolio), with their share of the portfolio's value at that date.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static byte[] instrumentHoldings(byte[] arguments, int userId) throws Exception {
		InstrumentHoldingsOperationContext.Arguments args = new InstrumentHoldingsOperationContext.Arguments(arguments);
		return mos(InstrumentHoldingType.INSTANCE, withDb(db -> {
			Constraint portfolio = args.getEntityId() != null && Integer.valueOf(TEntityTypeType.PORTFOLIO).equals(args.getEntityTypeId())
					? Constraints.equal(ATTRHoldingType.PORTFOLIO_ID, args.getEntityId()) : null;
			MoList holdingMos = StandInRows.rows(db, ATTRHoldingType.INSTANCE, Constraints.and(Constraints.equal(ATTRHoldingType.INSTR_ID, args.getInstrId()), portfolio,
					from(ATTRHoldingType.DATE, args.getBeginDate()), until(ATTRHoldingType.DATE, args.getEndDate())));
			MoList rows = new MoList();
			for (ManagedObject holdingMo : holdingMos) {
				Integer portfolioId = holdingMo.get(ATTRHoldingType.PORTFOLIO_ID);
				Date date = holdingMo.get(ATTRHoldingType.DATE);
				Double value = holdingMo.get(ATTRHoldingType.VALUE_IN_PORTF_CUR);
				Double nav = db.getAggregateBuilder(ATTRHoldingType.INSTANCE, Constraints.and(Constraints.equal(ATTRHoldingType.PORTFOLIO_ID, portfolioId),
						Constraints.equal(ATTRHoldingType.DATE, date))).getSumQuery(ATTRHoldingType.VALUE_IN_PORTF_CUR).getUniqueValue();
				rows.add(ManagedObjectBuilder.init(InstrumentHoldingType.INSTANCE)
						.set((Field) InstrumentHoldingType.DATE, date)
						.set((Field) InstrumentHoldingType.INSTR_ID, holdingMo.get(ATTRHoldingType.INSTR_ID))
						.set((Field) InstrumentHoldingType.PORTF_ID, portfolioId)
						.set((Field) InstrumentHoldingType.HOLDING_TYPE_ID, holdingMo.get(ATTRHoldingType.HOLD_TYPE_ID))
						.set((Field) InstrumentHoldingType.INSTR_CURRENCY_ID, holdingMo.get(ATTRHoldingType.INSTR_CUR_ID))
						.set((Field) InstrumentHoldingType.NAV, nav)
						.set((Field) InstrumentHoldingType.PERCENT_NAV, value == null || nav == null || nav == 0d ? null : value / nav)
						.set((Field) InstrumentHoldingType.QUANTITY, holdingMo.get(ATTRHoldingType.QUANTITY))
						.set((Field) InstrumentHoldingType.VALUATION_IN_INSTR_CUR, holdingMo.get(ATTRHoldingType.VALUE_IN_INSTR_CUR))
						.set((Field) InstrumentHoldingType.VALUATION_IN_PORTF_CUR, value)
						.set((Field) InstrumentHoldingType.CROSS_CURRENCY, holdingMo.get(ATTRHoldingType.CROSS_CUR))
						.getMo());
			}
			return rows;
		}));
	}

	// Indexes

	/**
	 * The weightings of the index (of its underlying index when it has one) at the date, their
	 * audit rows, and their instruments and typologies at that date.
	 */
	private static byte[] loadIndexWeightings(byte[] arguments, int userId) throws Exception {
		LoadIndexWeightingOperationContext.Arguments args = new LoadIndexWeightingOperationContext.Arguments(arguments);
		Integer indexId = args.getUnderlyingIndexId() != null ? args.getUnderlyingIndexId() : args.getIndexId();
		return withDb(db -> {
			MoList weightingMos = StandInRows.rows(db, IndexWeightingsType.INSTANCE, Constraints.and(Constraints.equal(IndexWeightingsType.INDEX_ID, indexId),
					Constraints.equal(IndexWeightingsType.IDXW_DATE, args.getDate())));
			MoList auditMos = StandInRows.rows(db, AttrAuditWeightingsType.INSTANCE, Constraints.and(Constraints.equal(AttrAuditWeightingsType.INDEX_ID, indexId),
					Constraints.equal(AttrAuditWeightingsType.IDXW_DATE, args.getDate())));
			Set<Integer> instrumentIds = weightingMos.getUniqueValues(IndexWeightingsType.INSTRUMENT_ID);
			return LoadIndexWeightingOperationContext.serializeResults(weightingMos, auditMos, instrumentsAtDate(db, instrumentIds, args.getDate()),
					typogensAtDate(db, instrumentIds, args.getDate()), new MoList());
		});
	}

	// Instruments

	/**
	 * The external codes matching the constraint, at most max of them, and whether there are more.
	 */
	private static byte[] securityCodes(byte[] arguments, int userId) throws Exception {
		SecurityCodesOperationContext.Arguments args = new SecurityCodesOperationContext.Arguments(arguments);
		MoList codeMos = withDb(db -> db.getQueryBuilder(InstrExternalCodeType.INSTANCE, args.getConstraint()).selectAll()
				.setMaxRowCount(args.getMax() + 1).getQuery().executeAsMoList());
		boolean hasMore = codeMos.size() > args.getMax();
		return SecurityCodesOperationContext.serializeResults(hasMore ? codeMos.subList(0, args.getMax()) : codeMos, hasMore);
	}

	/**
	 * The typologies of the instrument, all versions of all sources: the view's data source setting,
	 * which mixes the sources, is not applied.
	 */
	private static byte[] instrumentTypogens(byte[] arguments, int userId) throws Exception {
		InstrumentTypogenViewOperationContext.Arguments args = new InstrumentTypogenViewOperationContext.Arguments(arguments);
		return mos(AttrInstrumentTypogenType.INSTANCE, withDb(db -> StandInRows.rows(db, AttrInstrumentTypogenType.INSTANCE,
				Constraints.equal(AttrInstrumentTypogenType.ATINS_ID, args.getInstrId()))));
	}

	/**
	 * The typologies and the external codes of the instruments valid at the date.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static byte[] instrumentDynamicCharacteristics(byte[] arguments, int userId) throws Exception {
		InstrumentDynamicCharacteristicsOperationContext.Arguments args = new InstrumentDynamicCharacteristicsOperationContext.Arguments(arguments);
		List<Integer> instrumentIds = args.getInstrumentIds() == null ? Collections.emptyList() : java.util.Arrays.asList(args.getInstrumentIds());
		return withDb(db -> {
			MoList typogenMos = typogensAtDate(db, instrumentIds, args.getDate());
			MoList codeMos = instrumentIds.isEmpty() ? new MoList() : StandInRows.rows(db, InstrExternalCodeType.INSTANCE, Constraints.and(
					Constraints.in(InstrExternalCodeType.INSTR_ID, instrumentIds),
					args.getDate() == null ? null : Constraints.validAtDate(InstrExternalCodeType.BEGIN_DATE, InstrExternalCodeType.END_DATE, args.getDate())));
			return SerializationUtils.serializeInByteArray(out -> {
				write(out, AttrInstrumentTypogenType.INSTANCE, typogenMos, true);
				write(out, InstrExternalCodeType.INSTANCE, codeMos, false);
			});
		});
	}

	/**
	 * The details of the treatment result on the portfolio, the instruments they name and the
	 * instruments' references.
	 */
	private static byte[] smsResult(byte[] arguments, int userId) throws Exception {
		SmsResultOperationContext.Arguments args = new SmsResultOperationContext.Arguments(arguments);
		return withDb(db -> {
			MoList detailMos = StandInRows.rows(db, TreatmentDetailType.INSTANCE, Constraints.and(Constraints.equal(TreatmentDetailType.TREATMENT_RESULT_ID, args.getTreatmentResultId()),
					Constraints.equal(TreatmentDetailType.DETAIL_ID_2, args.getPortfolioId())));
			Collection<Integer> instrumentIds = new TreeSet<>();
			for (ManagedObject detailMo : detailMos) {
				if (detailMo.get(TreatmentDetailType.DETAIL_ID_1) != null) {
					instrumentIds.add(detailMo.get(TreatmentDetailType.DETAIL_ID_1));
				}
			}
			MoList instrumentMos = instrumentsAtDate(db, instrumentIds, null);
			MoList referenceMos = instrumentIds.isEmpty() ? new MoList() : StandInRows.rows(db, ATTRInstrRefType.INSTANCE, Constraints.in(ATTRInstrRefType.ID, instrumentIds));
			return SerializationUtils.serializeInByteArray(out -> {
				write(out, TreatmentDetailType.INSTANCE, detailMos, true);
				write(out, ATTRInstrumentType.INSTANCE, instrumentMos, true);
				write(out, ATTRInstrRefType.INSTANCE, referenceMos, false);
			});
		});
	}

	// Yield curves

	/**
	 * The yield at the maturity, interpolated by the code's curve helper between the curve's other
	 * points at the date.
	 */
	private static byte[] interpolateYield(byte[] arguments, int userId) throws Exception {
		YieldCurveInterpolationOperationContext.Arguments args = new YieldCurveInterpolationOperationContext.Arguments(arguments);
		MoList pointMos = withDb(db -> StandInRows.rows(db, YieldCurvePointType.INSTANCE, Constraints.and(Constraints.equal(YieldCurvePointType.CURVE_ID, args.getCurveId()),
				Constraints.equal(YieldCurvePointType.DATE, args.getDate()))));
		List<ManagedObject> otherPointMos = new ArrayList<>();
		for (ManagedObject pointMo : pointMos) {
			if (!args.getMaturity().equals(pointMo.get(YieldCurvePointType.MATURITY)) && YieldCurveHelpers.getYieldValue(pointMo) != null) {
				otherPointMos.add(pointMo);
			}
		}
		double yield = YieldCurveHelpers.interpolateValue(args.getMaturity(), otherPointMos, null);
		return SerializationUtils.serializeInByteArray(out -> out.writeDouble(yield));
	}

	// Transactions, compositions, periods, classifications

	/**
	 * The transactions of the instruments of each portfolio between the dates, as the client's
	 * transaction rows (the code's converter).
	 */
	private static byte[] loadTransactions(byte[] arguments, int userId) throws Exception {
		LoadTransactionsOperationContext.Arguments args = new LoadTransactionsOperationContext.Arguments(arguments);
		return mos(TransactionType.INSTANCE, withDb(db -> {
			MoList transactionMos = new MoList();
			for (Integer portfolioId : args.getInstrumentsByPortfolios().keySet()) {
				transactionMos.addAll(StandInRows.rows(db, ATTRTransactionType.INSTANCE, Constraints.and(Constraints.equal(ATTRTransactionType.PORTFOLIO_ID, portfolioId),
						Constraints.in(ATTRTransactionType.INSTRUMENT_ID, args.getInstrumentsByPortfolios().get(portfolioId)),
						from(ATTRTransactionType.DATE, args.getBegindate()), until(ATTRTransactionType.DATE, args.getEndDate()))));
			}
			int[] lastId = {0};
			TransactionConverter.ToLocalModel converter = new TransactionConverter.ToLocalModel(() -> ++lastId[0]);
			converter.convertToTransactionMos(transactionMos, new MoList(), new TransactionFieldMapperImpl(),
					new TransactionCategoryProviderBasedOnDb(new TransactionCategoryManagerImpl(db)));
			return converter.getConvertedTransactionMos();
		}));
	}

	/**
	 * The code's cycle check of the portfolio hierarchy with the new direct sons; its message, or
	 * none.
	 */
	private static byte[] checkPortfolioHierarchy(byte[] arguments, int userId) throws Exception {
		PortfolioHierarchyCheckOperationContext.Arguments args = new PortfolioHierarchyCheckOperationContext.Arguments(arguments);
		Message message = withDb(db -> {
			try {
				new PortfolioCompositionSynchroniser(db).assertNoCycle(args.getPortfolioId(), args.getDirectSonIds());
				return null;
			} catch (InvalidDataException e) {
				return e.getFunctionalMessage();
			}
		});
		return PortfolioHierarchyCheckOperationContext.serializeMessage(message);
	}

	/**
	 * The periods of the setting (as edited) at each date from the end date back to the begin date,
	 * a step of the frequency apart, by the code's period setting service.
	 */
	private static byte[] simulatePeriods(byte[] arguments, int userId) throws Exception {
		PeriodsSettingOperationContext args = PeriodsSettingOperationContext.deserializeArguments(arguments);
		Map<Date, int[]> periodsByDate = new HashMap<>();
		Set<Integer> encounteredPeriods = new TreeSet<>();
		withDb(db -> {
			PeriodsSettingServiceImpl service = new PeriodsSettingServiceImpl(ServicesRepository.NULL, db);
			FrequencyManagerImpl frequencies = new FrequencyManagerImpl(db);
			Integer months = args.getFrequencyId() == null ? null : frequencies.getMonthCount(args.getFrequencyId());
			Integer days = args.getFrequencyId() == null ? null : frequencies.getDayCount(args.getFrequencyId(), 1);
			Date end = args.getEndDate() == null ? DateUtils.removeTimeFromDate(new Date()) : args.getEndDate();
			Date begin = args.getBeginDate() == null ? end : args.getBeginDate();
			int done = 0;
			for (Date date = end; !DateUtils.isBefore(date, begin); done++) {
				int[] periodIds = service.retievePeriodIdsInSetting(args.getPeriodSettingId(), args.getMoSet(), date, end, done);
				periodsByDate.put(date, periodIds);
				for (int periodId : periodIds) {
					encounteredPeriods.add(periodId);
				}
				java.util.Calendar calendar = java.util.Calendar.getInstance();
				calendar.setTime(date);
				if (months != null && months > 0) {
					calendar.add(java.util.Calendar.MONTH, -months);
				} else {
					calendar.add(java.util.Calendar.DAY_OF_MONTH, -Math.max(1, days == null ? 1 : days));
				}
				date = calendar.getTime();
			}
			return null;
		});
		return SerializationUtils.serializeInByteArray(new PeriodsSettingOperationContext.Result(periodsByDate, new java.util.HashSet<>(encounteredPeriods)));
	}

	/**
	 * The portfolios the mode names (all, one, a lot's, the given ones; the perimeter of a workflow
	 * execution or production date is not resolved here, so none), classified in the segment by the
	 * code's segmentation engine, with the segment, its groups and their labels.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static byte[] classifyPortfolios(byte[] arguments, int userId) throws Exception {
		PortfolioClassificationOperationContext.Arguments args = new PortfolioClassificationOperationContext.Arguments(arguments);
		return withDb(db -> {
			ManagedObject segmentMo = StandInRows.rows(db, UdSegmentType.INSTANCE, Constraints.equal(UdSegmentType.ID, args.getSegmentId())).getFirstOrNull();
			if (segmentMo == null) {
				return new byte[0];
			}
			Constraint portfolios;
			switch (args.getClassificationModeType()) {
				case ALL:
					portfolios = null;
					break;
				case ONE_PORTFOLIO:
					portfolios = Constraints.equal(PortfolioType.ID, args.getId());
					break;
				case PORTFOLIO_LOT:
					portfolios = Constraints.inOptimized(PortfolioType.ID, new PortfolioLotCompositionServiceImpl(db).resolveNoDate(args.getId(), userId));
					break;
				case PORTFOLIO_IDS:
					portfolios = Constraints.inOptimized(PortfolioType.ID, args.getPortfolioIds() == null ? Collections.emptySet() : args.getPortfolioIds());
					break;
				default:
					portfolios = Constraints.inOptimized(PortfolioType.ID, Collections.emptySet());
			}
			MoList portfolioMos = StandInRows.rows(db, PortfolioType.INSTANCE, portfolios);
			Date date = args.getClassificationDate() == null ? DateUtils.removeTimeFromDate(new Date()) : args.getClassificationDate();
			List<ManagedObject> classificationMos = new ArrayList<>();
			if (!portfolioMos.isEmpty()) {
				try (ServicesRepository services = StandInResultOperations.services(db)) {
					MoStreamFromMos portfolioStream = new MoStreamFromMos(portfolioMos);
					SegmentationEngine engine = SegmentationEngine.initForPortfolio(new DefaultSegmentationLoader(args.getSegmentId(), db),
							new TypologyDescriptorManagerImpl(db));
					classificationMos = ClassificationOperationUtils.classifyPtf(engine, args.getSegmentId(), new PortfolioEntityClassification(),
							new FilteredAccessorToPortfolioImpl(portfolioStream, date, new ArrayList<>(), false, services), portfolioStream);
				}
			}
			MoList groupMos = StandInRows.rows(db, UdGroupType.INSTANCE, Constraints.equal(UdGroupType.UD_SEGMENT_ID, args.getSegmentId()));
			return ClassificationOperationUtils.serialize(classificationMos, segmentMo, groupMos, PortfolioClassificationType.INSTANCE, db);
		});
	}

	/**
	 * The share's source holding in the target currency, and whether its value is gross (the
	 * code's share source holding retriever).
	 */
	private static byte[] shareSourceHolding(byte[] arguments, int userId) throws Exception {
		ShareSourceHoldingRetrieverContext.Arguments args = new ShareSourceHoldingRetrieverContext.Arguments(arguments);
		return withDb(db -> {
			try (ServicesRepository services = StandInResultOperations.services(db)) {
				ShareSourceHoldingRetriever retriever = ShareSourceHoldingRetrieverImpl.init(args.getShareId(), args.getTargetCurrencyId(), args.getSourceHoldingId(),
						false, db, services);
				ManagedObject sourceMo = retriever.getShareSourceHoldingMo();
				return SerializationUtils.serializeInByteArray(out -> {
					write(out, ShareSourceHoldingType.INSTANCE, sourceMo == null ? new MoList() : new MoList(sourceMo), false);
					out.writeBoolean(retriever.isGrossShareValueWithHierarchy());
				});
			}
		});
	}

	// Lots

	private static byte[] portfolioLotComposition(byte[] arguments, int userId) throws Exception {
		PortfolioLotCompositionOperationContext.Arguments args = new PortfolioLotCompositionOperationContext.Arguments(arguments);
		return PortfolioLotCompositionOperationContext.serializeResults(withDb(db -> {
			PortfolioLotCompositionServiceImpl service = new PortfolioLotCompositionServiceImpl(db);
			if (args.resolutionMethod == ResolutionMethod.AT_DATE) {
				return service.resolveAtDate(args.portfolioLotId, args.endDate, userId);
			}
			if (args.resolutionMethod == ResolutionMethod.FOR_PERIOD) {
				return service.resolveForPeriod(args.portfolioLotId, args.beginDate, args.endDate, userId);
			}
			return service.resolveNoDate(args.portfolioLotId, userId);
		}));
	}

	/**
	 * The entities (portfolios, benchmarks or indexes) that the lot's filter takes, resolved by the
	 * code's lot services.
	 */
	private static byte[] lotCompositionPreview(byte[] arguments, int userId) throws Exception {
		LotCompositionPreviewOperationContext.Arguments args = new LotCompositionPreviewOperationContext.Arguments(arguments);
		ObjectType entityType = TEntityTypeType.getObjectTypeFromEntityType(args.getEntityType());
		MoList entityMos = withDb(db -> {
			List<Integer> ids;
			if (args.getEntityType() == TEntityTypeType.BENCHMARK) {
				ids = new BenchmarkLotCompositionServiceImpl(db).resolveWithXmlFilter(args.getXmlExpertFilter(), userId);
			} else if (args.getEntityType() == TEntityTypeType.INDEX) {
				ids = new IndexLotCompositionServiceImpl(db).resolveWithXmlFilter(args.getXmlExpertFilter(), userId);
			} else {
				PortfolioLotCompositionServiceImpl service = new PortfolioLotCompositionServiceImpl(db);
				if (args.getResolutionMethod() == ResolutionMethod.AT_DATE) {
					ids = service.resolveWithXmlFilterAtDate(args.getXmlExpertFilter(), args.getEndDate() == null ? new Date() : args.getEndDate(), userId);
				} else if (args.getResolutionMethod() == ResolutionMethod.FOR_PERIOD) {
					ids = service.resolveWithXmlFilterForPeriod(args.getXmlExpertFilter(), args.getBeginDate(), args.getEndDate(), userId);
				} else {
					ids = service.resolveWithXmlFilterNoDate(args.getXmlExpertFilter(), userId);
				}
			}
			return ids.isEmpty() ? new MoList() : StandInRows.rows(db, entityType, Constraints.in(entityType.getIdField(), ids));
		});
		return LotCompositionPreviewOperationContext.serializeResults(entityMos, entityType);
	}

	/**
	 * The zero-coupon bootstrapping of a curve is not in the code: the server's error, which the
	 * Compute ZC button shows, says that the stand-in computes none.
	 */
	private static byte[] computeZeroCoupons(byte[] arguments, int userId) throws Exception {
		throw new BsmApplicationException(Message.error("msg.unexpectedError").set("CAUSE", "the stand-in of the application server computes no zero-coupon curve"));
	}

	// Classified holdings

	/**
	 * The portfolio's holdings at the date classified by the classification (StandInHoldingClassification),
	 * no indicator, the instruments and their typologies at that date, and the messages.
	 */
	private static byte[] aggregatedHoldings(byte[] arguments, int userId) throws Exception {
		AggregatedHoldingArguments args = new AggregatedHoldingArguments(arguments);
		List<Message> messages = new ArrayList<>();
		return withDb(db -> {
			MoList rowMos = StandInHoldingClassification.classify(db, args, userId, messages);
			Set<Integer> instrumentIds = rowMos.getUniqueValues(AggregatedHoldingType.INSTR_ID);
			instrumentIds.remove(null);
			MoList instrumentMos = instrumentsAtDate(db, instrumentIds, args.getDate());
			MoList typogenMos = typogensAtDate(db, instrumentIds, args.getDate());
			return SerializationUtils.serializeInByteArray(out -> {
				write(out, AggregatedHoldingType.INSTANCE, rowMos, true);
				write(out, ClassifiedAggregatIndicatorType.INSTANCE, new MoList(), true);
				write(out, ATTRInstrumentType.INSTANCE, instrumentMos, true);
				write(out, AttrInstrumentTypogenType.INSTANCE, typogenMos, false);
				writeExtended(out, ATTRHoldingType.INSTANCE);
				out.writeObject(messages);
			});
		});
	}

	// Instrument external codes and exceptions

	/**
	 * The instrument's current codes (no end date) of the favourite code types of the system
	 * parameters, read by the code's external code manager, written in the external code columns of
	 * the instrument and of its reference in the favourites' order; the columns past the favourites
	 * stay as they are.
	 */
	private static byte[] updateExternalCodes(byte[] arguments, int userId) throws Exception {
		int instrumentId = new OneInstrExternalCodeUpdaterOperationContext.Arguments(arguments).getInstrId();
		return withDb(db -> {
			List<String> favorites = new ParamManagerImpl(db).getInstrumentExternalCodeTypeFavorites();
			if (favorites.isEmpty()) {
				return new byte[0];
			}
			InstrumentExternalCodeManager codes = InstrumentExternalCodeManager.init(db, favorites);
			codes.loadCacheFromResult(InstrumentType.ID, Constraints.equal(InstrumentType.ID, instrumentId));
			StringField[] instrumentFields = {InstrumentType.EXTERNAL_CODE_1, InstrumentType.EXTERNAL_CODE_2, InstrumentType.EXTERNAL_CODE_3};
			StringField[] referenceFields = {ATTRInstrRefType.EXTERNAL_CODE_1, ATTRInstrRefType.EXTERNAL_CODE_2, ATTRInstrRefType.EXTERNAL_CODE_3};
			UpdateBuilder instrumentUpdate = db.getUpdateBuilder(InstrumentType.INSTANCE, Constraints.equal(InstrumentType.ID, instrumentId));
			UpdateBuilder referenceUpdate = db.getUpdateBuilder(ATTRInstrRefType.INSTANCE, Constraints.equal(ATTRInstrRefType.ID, instrumentId));
			for (int index = 0; index < Math.min(favorites.size(), instrumentFields.length); index++) {
				String code = codes.getExternalCode(instrumentId, favorites.get(index));
				instrumentUpdate.update(instrumentFields[index], code);
				referenceUpdate.update(referenceFields[index], code);
			}
			instrumentUpdate.getUpdater().update();
			referenceUpdate.getUpdater().update();
			return new byte[0];
		});
	}

	/**
	 * The instruments that the portfolios of the perimeter (the living ones but the GIPS composites
	 * for the full scope) hold at the date and that the screen's filter accepts, at most MAX_RESULT
	 * of them. The filter is evaluated as FundInFundDynamicManager does, on the instrument's version
	 * and typologies at the date, with the source of a portfolio of the perimeter (the undefined
	 * provider for a portfolio without one) and the instrument group that the code's instrument
	 * manager gives for that source. Then their typologies and external codes at the date, their
	 * classification overrides (the exceptions) in the perimeter's portfolios with the overrides'
	 * audit rows, and the perimeter's portfolios. The fund in fund look-through is not applied: the
	 * funds are listed as held.
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	private static byte[] instrumentsAndExceptions(byte[] arguments, int userId) throws Exception {
		InstrumentAllCharacteristicsAndExceptionsOperationContext.Arguments args = new InstrumentAllCharacteristicsAndExceptionsOperationContext.Arguments(arguments);
		Date date = args.getDate();
		return withDb(db -> {
			Constraint perimeter;
			switch (args.getEntityTypeId() == null ? -1 : args.getEntityTypeId()) {
				case TEntityTypeType.PORTFOLIO:
					perimeter = Constraints.equal(PortfolioType.ID, args.getEntityId());
					break;
				case TEntityTypeType.PORTFOLIO_GROUP:
					perimeter = Constraints.inOptimized(PortfolioType.ID, new PortfolioLotCompositionServiceImpl(db).resolveAtDate(args.getEntityId(), date, userId));
					break;
				case TEntityTypeType.THIRD_PARTY:
					perimeter = Constraints.equal(PortfolioType.CLI_T_ID, args.getEntityId());
					break;
				default:
					perimeter = PortfolioConstraints.getWithoutGipsConstraint(false);
			}
			MoList portfolioMos = StandInRows.rows(db, PortfolioType.INSTANCE, perimeter);
			Set<Integer> portfolioIds = portfolioMos.getUniqueValues(PortfolioType.ID);
			MoList candidateMos = instrumentsAtDate(db, StandInRows.rows(db, ATTRHoldingType.INSTANCE, Constraints.inOptimized(ATTRHoldingType.PORTFOLIO_ID, portfolioIds),
					Constraints.equal(ATTRHoldingType.DATE, date)).getUniqueValues(ATTRHoldingType.INSTR_ID), date);
			MoList candidateTypogenMos = typogensAtDate(db, candidateMos.getUniqueValues(ATTRInstrumentType.ID), date);
			MoSet filterMoSet = MoSetBuilder.init().addAll(candidateTypogenMos).addAll(StandInRows.rows(db, TTypogenTypeType.INSTANCE)).getMoSet();
			Set<Integer> sourceIds = new LinkedHashSet<>(portfolioMos.getUniqueValues(PortfolioType.INSTR_DATA_PROVIDER_ID));
			if (sourceIds.remove(null)) {
				sourceIds.add(TDataProviderType.DEFAULT_PROVIDER);
			}
			Map<Integer, InstrumentGroup> groupBySource = new HashMap<>();
			try (ServicesRepository services = StandInResultOperations.services(db)) {
				for (Integer sourceId : sourceIds) {
					try (InstrumentManager instrumentManager = new InstrumentManager(db, services, sourceId)) {
						groupBySource.put(sourceId, instrumentManager.getInstrumentGroup());
					}
				}
			}
			XmlFilterParser.ExpertFilter filter = XmlFilterParser.getFilter(args.getXmlFilter());
			MoList instrumentMos = new MoList();
			for (ManagedObject candidateMo : candidateMos) {
				if (instrumentMos.size() < InstrumentAllCharacteristicsAndExceptionsOperationContext.MAX_RESULT && groupBySource.entrySet().stream().anyMatch(source ->
						filter.accept(FilterContext.init().withAttrInstrMo(candidateMo, date, source.getValue(), source.getKey()), filterMoSet))) {
					instrumentMos.add(candidateMo);
				}
			}
			Set<Integer> instrumentIds = instrumentMos.getUniqueValues(ATTRInstrumentType.ID);
			MoList typogenMos = typogensAtDate(db, instrumentIds, date);
			MoList codeMos = StandInRows.rows(db, InstrExternalCodeType.INSTANCE, Constraints.inOptimized(InstrExternalCodeType.INSTR_ID, instrumentIds),
					Constraints.validAtDate(InstrExternalCodeType.BEGIN_DATE, InstrExternalCodeType.END_DATE, date));
			MoList overrideMos = StandInRows.rows(db, PtfClassificationOverrideType.INSTANCE, Constraints.inOptimized(PtfClassificationOverrideType.INSTR_ID, instrumentIds),
					Constraints.inOptimized(PtfClassificationOverrideType.PORTF_ID, portfolioIds));
			MoList auditMos = StandInRows.rows(db, AuditType.INSTANCE, Constraints.equal(AuditType.ENTITY_TYPE_ID, TEntityTypeType.CLASSIFICATION_OVERRIDE),
					Constraints.inOptimized(AuditType.ENTITY_ID, overrideMos.getUniqueValues(PtfClassificationOverrideType.ID)));
			return SerializationUtils.serializeInByteArray(out -> {
				write(out, ATTRInstrumentType.INSTANCE, instrumentMos, true);
				write(out, AttrInstrumentTypogenType.INSTANCE, typogenMos, true);
				write(out, InstrExternalCodeType.INSTANCE, codeMos, true);
				write(out, PtfClassificationOverrideType.INSTANCE, overrideMos, true);
				write(out, AuditType.INSTANCE, auditMos, true);
				write(out, PortfolioType.INSTANCE, portfolioMos, false);
			});
		});
	}
}
