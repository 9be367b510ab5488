/*
 * Stand-in of the application server (the client's host, which is not part of this code): the
 * classified holdings of a portfolio that Data / Portfolio / Holding... shows (LOAD_AGGREGATED_HOLDINGS).
 */
package standin.server;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.stream.MoStreamFromMos;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.InstrumentManager;
import com.brabetor.functionaltools.ManagerProvider;
import com.brabetor.functionaltools.classification.ResultFunctor;
import com.brabetor.functionaltools.classification.ResultNode;
import com.brabetor.functionaltools.classification.SegmentableDataFactory;
import com.brabetor.functionaltools.classification.SegmentationEngine;
import com.brabetor.functionaltools.classification.SegmentationResult;
import com.brabetor.functionaltools.classification.SegmentedInfo;
import com.brabetor.functionaltools.classification.filter.Filter;
import com.brabetor.functionaltools.classification.filter.accessors.FilteredAccessorToInstrument;
import com.brabetor.functionaltools.classification.i18n.ClassificationTranslationContainer;
import com.brabetor.functionaltools.classification.loader.DefaultSegmentationLoader;
import com.brabetor.functionaltools.classification.services.TypologyDescriptorManager;
import com.brabetor.functionaltools.fundinfund.fundinfund.FundInFundChecker;
import com.brabetor.functionaltools.fundinfund.fundinfund.holdings.ConstraintCollectorImpl;
import com.brabetor.functionaltools.holdings.HoldingCachedLoader;
import com.brabetor.functionaltools.holdings.HoldingContainer;
import com.brabetor.functionaltools.holdings.HoldingLoader;
import com.brabetor.functionaltools.holdings.HoldingLoaderArguments;
import com.brabetor.interfaces.datamgt.operations.portfolio.aggregatedholdings.AggregatedHoldingArguments;
import com.brabetor.metamodel.instrument.ATTRInstrRefType;
import com.brabetor.metamodel.instrument.ATTRInstrumentType;
import com.brabetor.metamodel.portfolio.ATTRHoldingType;
import com.brabetor.metamodel.portfolio.AggregatedHoldingType;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.segmentation.dynamic.DynamicTypologyRepositoryBuilder;
import com.brabetor.treatments.OperationMessageHandler;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The holdings of the portfolio at the date as the code's HoldingLoader loads them (with the fund in
 * fund option through its FundInFundHoldingsLoader, which looks through the funds held into their
 * portfolios' holdings; for an aggregated portfolio, the holdings of its composition in its currency,
 * the same instruments aggregated with the aggregation option), classified by the code's segmentation
 * engine on the chosen classification: a row per group that holds some, with the sums of its holdings'
 * values in the portfolio's currency, and under a group without sub-groups a row per holding, each
 * row with its weight in the portfolio's value (the sum of its holdings' values). The head stock
 * analysis (the code holds no head stock provider), the benchmark instruments' weights and the
 * indicators (which this screen does not ask) need engines that the code does not hold: they are
 * answered as the plain case.
 */
final class StandInHoldingClassification implements SegmentableDataFactory<StandInHoldingClassification.GroupResult> {

	/** The values of the holdings that a group sums. */
	private static final DoubleField[] SUMS = {AggregatedHoldingType.VALUE_IN_PORTF_CUR, AggregatedHoldingType.EXPO_IN_PORTF_CUR,
			AggregatedHoldingType.INT_AMOUNT_PORTF_CUR, AggregatedHoldingType.PNL_PORTF_CUR};

	private final AggregatedHoldingArguments args;
	private final MoStreamFromMos holdingStream;
	private final InstrumentManager instrumentManager;
	private final ClassificationTranslationContainer labels;
	private int lastRowId = 0;

	private StandInHoldingClassification(AggregatedHoldingArguments args, MoStreamFromMos holdingStream, InstrumentManager instrumentManager, Db db) {
		this.args = args;
		this.holdingStream = holdingStream;
		this.instrumentManager = instrumentManager;
		this.labels = new ClassificationTranslationContainer(args.getSegmentationId(), args.getLocale().getLanguage(), db);
	}

	/**
	 * The rows of the classified holdings, none when the portfolio holds nothing at the date; the
	 * messages of the loading and of the classification are added to the messages.
	 */
	static MoList classify(Db db, AggregatedHoldingArguments args, int userId, List<Message> messages) throws Exception {
		OperationMessageHandler messageHandler = new OperationMessageHandler();
		MoList rows = new MoList();
		try (ServicesRepository services = StandInResultOperations.services(db)) {
			TechnicalContext context = TechnicalContext.init(services, db, messageHandler).withUserId(userId).withLocale(args.getLocale());
			HoldingLoaderArguments loaderArguments = HoldingLoaderArguments.initFromSetting(args.getPtfId(), args.getDate(), args.getConfigId(),
					args.isFundInFundSelected(), args.isAggregated(), false);
			try (ManagerProvider managerProvider = ManagerProvider.initialise(-1, new PeriodImpl(args.getDate()), context);
					HoldingCachedLoader holdingLoader = new HoldingCachedLoader(new PeriodImpl(args.getDate()), true, loaderArguments.getSimulationDateConstraint(), context)) {
				HoldingContainer holdings = new HoldingContainer(managerProvider);
				HoldingLoader.load(holdings, ConstraintCollectorImpl.NO_CONSTRAINT, FundInFundChecker.NULL, holdingLoader, context, loaderArguments);
				if (!holdings.getHoldingMos().isEmpty()) {
					InstrumentManager instrumentManager = managerProvider.getInstrumentManager();
					instrumentManager.getLoader().loadInstrumentRefMos();
					MoStreamFromMos holdingStream = new MoStreamFromMos(holdings.getHoldingMos());
					rows = new StandInHoldingClassification(args, holdingStream, instrumentManager, db).run(db, services, managerProvider, messageHandler,
							MoUtils.sumValues(holdings.getHoldingMos(), ATTRHoldingType.VALUE_IN_PORTF_CUR));
				}
			}
		} catch (InvalidDataException e) {
			messageHandler.log(e.getFunctionalMessage());
		}
		messages.addAll(messageHandler.getMessages());
		return rows;
	}

	/**
	 * The engine's three steps, as ClassificationOperationUtils.classify runs them, with this factory of
	 * aggregated holding rows; then each row's weight in the total.
	 */
	private MoList run(Db db, ServicesRepository services, ManagerProvider managerProvider, TechnicalMessageHandler messageHandler, Double total) {
		SegmentationEngine engine = SegmentationEngine.initForInstrument(new DefaultSegmentationLoader(args.getSegmentationId(), db),
				services.get(TypologyDescriptorManager.class));
		engine.initResultFactory(this);
		engine.apply(holdingStream, new HoldingAccessor(managerProvider, services, messageHandler), SegmentedInfo.NULL, args.getDate());
		List<ManagedObjectBuilder> treeRows = new ArrayList<>();
		engine.processResults(new ResultFunctor() {
			@Override
			public void enter(ResultNode result, ManagedObject segmentMo, ManagedObject context) {
				GroupResult groupResult = result.getSegmentationResult();
				if (groupResult != null) {
					treeRows.addAll(groupResult.rows);
				}
			}

			@Override
			public void leave(ResultNode result, ManagedObject context) {
			}
		});
		MoList mos = new MoList();
		for (ManagedObjectBuilder row : treeRows) {
			mos.add(row.set(AggregatedHoldingType.WEIGHT_IN_PORTF_CUR, DoubleUtils.divide(row.getMo().get(AggregatedHoldingType.VALUE_IN_PORTF_CUR), total)).getMo());
		}
		return mos;
	}

	private ManagedObjectBuilder row() {
		return ManagedObjectBuilder.init(AggregatedHoldingType.INSTANCE).set(AggregatedHoldingType.ID, ++lastRowId)
				.set(AggregatedHoldingType.PTF_ID, args.getPtfId()).set(AggregatedHoldingType.DATE, args.getDate());
	}

	@Override
	public GroupResult create(ManagedObject udGroupMo, Filter filter) {
		return new GroupResult(udGroupMo);
	}

	/**
	 * The row of a group, with the sums of the holdings the engine classifies in it or below it, then the
	 * rows of the holdings classified in it when it has no sub-group.
	 */
	class GroupResult implements SegmentationResult<GroupResult> {
		private final ManagedObjectBuilder groupRow = row();
		private final List<ManagedObjectBuilder> rows = new ArrayList<>();

		private GroupResult(ManagedObject udGroupMo) {
			Integer groupId = udGroupMo.get(UdGroupType.ID);
			String label = labels.getName(groupId);
			groupRow.set(AggregatedHoldingType.GROUP_ID, groupId).set(AggregatedHoldingType.GROUP_CODE, udGroupMo.get(UdGroupType.EXT_CODE))
					.set(AggregatedHoldingType.GROUP_NAME, label == null ? udGroupMo.get(UdGroupType.EXT_NAME) : label)
					.set(AggregatedHoldingType.GROUP_ORDER, udGroupMo.get(UdGroupType.GROUP_ORDER));
			rows.add(groupRow);
		}

		@Override
		@SuppressWarnings({"unchecked", "rawtypes"})
		public void apply(boolean leaf) {
			ManagedObject holdingMo = holdingStream.getMoAccessor().get();
			for (DoubleField field : SUMS) {
				groupRow.set(field, DoubleUtils.sumOrNull(groupRow.getMo().get(field), holdingMo.get((Field<Double>) ATTRHoldingType.INSTANCE.getField(field.getName()))));
			}
			if (leaf) {
				Integer instrumentId = holdingMo.get(ATTRHoldingType.INSTR_ID);
				ManagedObject instrumentMo = instrumentManager.get(instrumentId);
				ManagedObject referenceMo = instrumentManager.getLoader().getInstrumentRefMo(instrumentId);
				ManagedObjectBuilder holdingRow = row().set(AggregatedHoldingType.PARENT_ID, groupRow.getMo().get(AggregatedHoldingType.ID))
						.set(AggregatedHoldingType.GROUP_ID, groupRow.getMo().get(AggregatedHoldingType.GROUP_ID));
				for (Field field : AggregatedHoldingType.INSTANCE.getFieldsWithoutKeyFields()) {
					if (ATTRHoldingType.INSTANCE.hasField(field.getName())) {
						holdingRow.set(field, holdingMo.get(ATTRHoldingType.INSTANCE.getField(field.getName())));
					}
				}
				holdingRow.set(AggregatedHoldingType.INSTR_CODE, instrumentMo.get(ATTRInstrumentType.CODE)).set(AggregatedHoldingType.INSTR_NAME, instrumentMo.get(ATTRInstrumentType.NAME));
				if (referenceMo != null) {
					holdingRow.set(AggregatedHoldingType.INSTR_EXTERNAL_CODE_1, referenceMo.get(ATTRInstrRefType.EXTERNAL_CODE_1))
							.set(AggregatedHoldingType.INSTR_EXTERNAL_CODE_2, referenceMo.get(ATTRInstrRefType.EXTERNAL_CODE_2))
							.set(AggregatedHoldingType.INSTR_EXTERNAL_CODE_3, referenceMo.get(ATTRInstrRefType.EXTERNAL_CODE_3));
				}
				rows.add(holdingRow);
			}
		}

		@Override
		public void addChild(GroupResult child) {
			child.groupRow.set(AggregatedHoldingType.PARENT_ID, groupRow.getMo().get(AggregatedHoldingType.ID));
		}
	}

	/**
	 * The instrument of the holding the engine reads, at the date, in the portfolio that holds it (the
	 * portfolio asked for, whose classification overrides apply).
	 */
	private class HoldingAccessor extends FilteredAccessorToInstrument {
		private HoldingAccessor(ManagerProvider managerProvider, ServicesRepository services, TechnicalMessageHandler messageHandler) {
			super(args.getPtfId(), args.getConfigId(), managerProvider, services, messageHandler, DynamicTypologyRepositoryBuilder.init(managerProvider, services).get());
		}

		@Override
		public Integer getInstrId() {
			return holdingStream.get(ATTRHoldingType.INSTR_ID).get();
		}

		@Override
		public Date getDate() {
			return args.getDate();
		}

		@Override
		public Integer getPortfolioId() {
			return holdingStream.get(ATTRHoldingType.PORTFOLIO_ID).get();
		}
	}
}
