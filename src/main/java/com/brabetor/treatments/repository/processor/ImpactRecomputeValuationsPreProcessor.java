/*
 * Builds the recompute plan for pending valuation result impacts by reading impact rows, looking
 * up each entity's result cursor dates and turning every row into a treatment managed object.
 * resolve appends up to six stages to one sequential root in a fixed order: index adjustment,
 * non-PShare portfolio adjustment, PShare portfolio adjustment, backfill, benchmark valuation and
 * linked fund valuation. A stage with no matching rows adds nothing. Five stages go through
 * createSequence, where SequenceCreator callbacks supply the row filter, the stage name and the
 * treatment for each row, and their treatments run in parallel. The benchmark stage instead orders
 * benchmarks by dependency level, runs each level in parallel and runs the levels one after
 * another. Cursor rows are cached per instance in resultCursorMoByKey, which all stages share.
 */
package com.brabetor.treatments.repository.processor;

import com.brabetor.bfw.exception.BsmApplicationException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.GenericAccessorHolder;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.impact.ResultCursorType;
import com.brabetor.metamodel.impact.ValuationResultImpactType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.utils.Entity;
import com.brabetor.treatments.ParallelTreatments;
import com.brabetor.treatments.Sequence;
import com.brabetor.treatments.SequenceBuilder;
import com.brabetor.treatments.SequencePreProcessor;
import com.brabetor.treatments.SequencialTreatments;
import com.brabetor.treatments.repository.BackfillTreatmentType;
import com.brabetor.treatments.repository.BenchmarkValorizationTreatmentType;
import com.brabetor.treatments.repository.IntegrationOSTVLBase100TreatmentType;
import com.brabetor.treatments.repository.LinkedFundValuationTreatmentType;
import com.brabetor.treatments.repository.integration.IntegrationIndexCoefTreatmentType;
import com.brabetor.treatments.repository.processor.benchmark.BenchmarkDependenciesSorter;
import com.brabetor.treatments.repository.utils.IntegrationOSTUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("boxing")
public class ImpactRecomputeValuationsPreProcessor implements SequencePreProcessor {
	/**
	 * Cache of result cursor rows keyed by entity type, entity id and result type. Each cached row
	 * holds both FROM_DATE and TO_DATE, so a from-date lookup also answers a later to-date lookup
	 * for the same key. Only rows that were found are stored, and the map lives as long as this
	 * instance, across resolve calls.
	 */
	private final Map<ResultCursorKey, ManagedObject> resultCursorMoByKey = new HashMap<>();
	private final Db db;


	public ImpactRecomputeValuationsPreProcessor(Db db) {
		this.db = db;
	}

	@Override
	public Sequence resolve(ManagedObject treatmentParentMo, Long taskExecId, int userId) throws MessageException {

		// Root sequence for the whole plan; every stage below appends its group here, so the order
		// of the calls fixes the order of execution.
		SequencialTreatments sequencialTreatments = SequenceBuilder.init("Sequences", treatmentParentMo, taskExecId)
				.allowsError();

		// A BsmApplicationException raised while any stage is built, for example from the
		// portfolio locking-date check, stops the whole resolve and is rethrown as a
		// MessageException carrying its functional message.
		try {

			this.createIndexAdjustmentSequence(sequencialTreatments, this.db);
			// Called once with false and once with true; the two constraints split share classes
			// on P_SHARE_TYPE_ID, so each impacted share falls into exactly one of the two groups.
			this.createPortfolioAdjustmentSequence(sequencialTreatments, this.db, false);
			this.createPortfolioAdjustmentSequence(sequencialTreatments, this.db, true);
			this.createBackfillAdjustmentSequence(sequencialTreatments, this.db);
			this.createBenchmarkValuationSequence(sequencialTreatments, this.db);
			this.createLinkedFundValuationSequence(sequencialTreatments, this.db);

		} catch (BsmApplicationException e) {
			throw new MessageException(e.getFunctionalMessage(), e);
		}

		return sequencialTreatments.get();
	}

	/**
	 * Stage for impact rows with entity type 11 and result type 19, where the entity id is a
	 * portfolio share id and the treatment is created for the portfolio that owns that share.
	 */
	private void createLinkedFundValuationSequence(final SequencialTreatments sequencialTreatments,
			final Db db) throws BsmApplicationException {
		this.createSequence(sequencialTreatments, db, new SequenceCreator() {

			@Override
			public String getSequenceName() {
				return "ImpactRecomputeLinkedFundValuation";
			}

			@Override
			public Constraint getValuationResultImpactConstraint() {
				return Constraints.and(Constraints.equal(ValuationResultImpactType.ENTITY_TYPE_ID,
						11),
						Constraints.equal(ValuationResultImpactType.RESULT_TYPE_ID,
								19));
			}

			@Override
			public ManagedObject createTreatment(int entityId, java.util.Date launchFromDate, java.util.Date resultsToDate) {
                int psHareEntityId = entityId;
				// Runs a unique-object query on the share class row matching PORTF_SHARE_ID and
				// reads only its PORTF_ID.
				int linkedFundEntityid = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, psHareEntityId)).select(PortfolioShareClassType.PORTF_ID).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT).get(PortfolioShareClassType.PORTF_ID);
                // The dates are passed through unchanged, so resultsToDate can be null here when
                // the share has no result cursor, unlike the portfolio and index stages, which
                // fall back to the current time.
                return LinkedFundValuationTreatmentType.createTreatmentMo(linkedFundEntityid , launchFromDate, resultsToDate,false);
			}
		});

	}

	/**
	 * Built by hand rather than through createSequence, so that benchmarks can be grouped by
	 * dependency level. Each impacted benchmark (entity type 2, result type 16) and its parents
	 * are registered with a BenchmarkDependenciesSorter, which then supplies the levels, and one
	 * parallel group per level is emitted inside a sequential main sequence.
	 */
	private void createBenchmarkValuationSequence(final SequencialTreatments sequencialTreatments,
			final Db db) {

		// The stream fills these holders, so after each next() call their accessors return the
		// current row's values.
		GenericAccessorHolder<Integer> benchmarkIdAccessorHolder = new GenericAccessorHolder<>();
		GenericAccessorHolder<Date> launchFromDateAccessorHolder = new GenericAccessorHolder<>();
		GenericAccessorHolder<Integer> resultTypeIdAccessorHolder = new GenericAccessorHolder<>();

		MoStream valuationResultImpactStream = db.getQueryBuilder(ValuationResultImpactType.INSTANCE,
				Constraints.and(Constraints.equal(ValuationResultImpactType.ENTITY_TYPE_ID,
						2),
						Constraints.equal(ValuationResultImpactType.RESULT_TYPE_ID,
								16)))
				.retrieve(ValuationResultImpactType.ENTITY_ID, benchmarkIdAccessorHolder)
				.retrieve(ValuationResultImpactType.LAUNCH_FROM_DATE, launchFromDateAccessorHolder)
				.retrieve(ValuationResultImpactType.RESULT_TYPE_ID, resultTypeIdAccessorHolder).getQuery()
				.executeAsStream();

		BenchmarkDependenciesSorter dependenciesSorter = new BenchmarkDependenciesSorter();

		try {
			while (valuationResultImpactStream.next()) {

				int benchmarkId = IntegerUtils.getInt(benchmarkIdAccessorHolder.getAccessor().get());
				Integer resultTypeId = resultTypeIdAccessorHolder.getAccessor().get();
				Date launchFromDate = launchFromDateAccessorHolder.getAccessor().get();

				// Cursor dates for the impacted benchmark itself; the from-date lookup fills the
				// cache, so the to-date call right after it needs no query.
				java.util.Date resultsFromDate = getResultCursorFromDate(2,
						benchmarkId, resultTypeId, db);
				java.util.Date resultsToDate = getResultCursorToDate(2,
						benchmarkId, resultTypeId, db);
				dependenciesSorter.registerBenchmark(benchmarkId, resultsFromDate, resultsToDate, launchFromDate);

				// Get apparented level 1 benchmarks (parents)
				GenericAccessorHolder<Integer> parentBenchmarkIdAccessorHolder = new GenericAccessorHolder<>();
				// Definition rows whose ENTITY_ID is this benchmark (entity type 2) yield
				// BENCHMARK_ID values, and each one is registered as a parent of this benchmark.
				MoStream benchmarkDefinitionStream = db.getQueryBuilder(BenchmarkDefinitionType.INSTANCE, Constraints
						.and(Constraints.equal(BenchmarkDefinitionType.ENTITY_ID, benchmarkId),
								Constraints.equal(BenchmarkDefinitionType.ENTITY_TYPE_ID,
										2)))
						.retrieve(BenchmarkDefinitionType.BENCHMARK_ID, parentBenchmarkIdAccessorHolder).getQuery()
						.executeAsStream();
				try {
					if (benchmarkDefinitionStream.next()) {
						do {
							int parentBenchmarkId = parentBenchmarkIdAccessorHolder.getAccessor().get();

							// Each parent's cursor is looked up with the child's result type, and
							// the dependency is registered with the child's launch date.
							java.util.Date parentResultsFromDate = getResultCursorFromDate(
									2, parentBenchmarkId, resultTypeId,
									db);
							java.util.Date parentResultsToDate = getResultCursorToDate(
									2, parentBenchmarkId, resultTypeId, db);
							dependenciesSorter.registerBenchmarkDependency(parentBenchmarkId, benchmarkId,
									launchFromDate, parentResultsFromDate, parentResultsToDate);
						} while (benchmarkDefinitionStream.next());
					}
				} finally {
					// Closed in finally for each impact row, so an exception while registering
					// does not leave the inner stream open; the outer stream has its own finally.
					benchmarkDefinitionStream.close();
				}
			}
		} finally {
			valuationResultImpactStream.close();
		}

		// Levels computed by the sorter from the registered benchmarks and dependencies; the map
		// is empty when no impact row matched, and then no benchmark stage is added.
		MultiValuesHashMap<Integer, BenchmarkDependenciesSorter.BenchmarkEntity> bencmarksPerLevels = dependenciesSorter.geBenchmarksPerLevels();

		if (!bencmarksPerLevels.isEmpty()) {
			SequencialTreatments mainSequence = SequenceBuilder.init("ImpactRecomputeBenchmarkValuationMainSequence")
					.allowsError();

			// One parallel group per level, appended to the main sequence in the map's key
			// iteration order; within a level all benchmarks run in parallel.
			for (Integer level : bencmarksPerLevels.keySet()) {

				ParallelTreatments subSequences = SequenceBuilder
						.init("ImpactRecomputeBenchmarkValuationSequenceLevel" + level).inParallel();

				List<BenchmarkDependenciesSorter.BenchmarkEntity> benchmarkEntities = bencmarksPerLevels.get(level);

				for (BenchmarkDependenciesSorter.BenchmarkEntity benchmarkEntity : benchmarkEntities) {
					// Each benchmark is valued from the launch date held by the sorter entity up
					// to its results-to date, with false as the last flag.
					subSequences.addTreatment(BenchmarkValorizationTreatmentType.createTreatmentMo(
							benchmarkEntity.getBenchmarkId(), benchmarkEntity.getLaunchFromDate(),
							benchmarkEntity.getResultsToDate(), false));
				}

				mainSequence.addTreatment(subSequences.endParallel().get());
			}

			// The whole benchmark stage is added to the root as a single nested sequence.
			sequencialTreatments.addTreatment(mainSequence.get());
		}

	}

	/**
	 * Stage for impact rows with entity type 11 and result type 17; the backfill treatment is
	 * built from the entity id and entity type 11 alone.
	 */
	private void createBackfillAdjustmentSequence(final SequencialTreatments sequencialTreatments,
			final Db db) throws BsmApplicationException {
		this.createSequence(sequencialTreatments, db, new SequenceCreator() {

			@Override
			public String getSequenceName() {
				return "ImpactRecomputeBackfillAdjustment";
			}

			@Override
			public Constraint getValuationResultImpactConstraint() {
				return Constraints.and(Constraints.equal(ValuationResultImpactType.ENTITY_TYPE_ID,
						11),
						Constraints.equal(ValuationResultImpactType.RESULT_TYPE_ID,
                                17));

			}

			@Override
			public ManagedObject createTreatment(int entityId, java.util.Date launchFromDate, java.util.Date resultsToDate) {
				return BackfillTreatmentType.createTreatmentMo(entityId, 11);
			}
		});

	}

	/**
	 * Stage for share-level impact rows (entity type 11, result type 12), split by isForPShare
	 * into two separately named groups.
	 */
	private void createPortfolioAdjustmentSequence(final SequencialTreatments sequencialTreatments, final Db db,
			final boolean isForPShare) throws BsmApplicationException {
		this.createSequence(sequencialTreatments, db, new SequenceCreator() {

			@Override
			public String getSequenceName() {
				return (isForPShare) ? "ImpactRecomputePortfolioAdjustmentForPShare"
						: "ImpactRecomputePortfolioAdjustmentForNoPShare";
			}

			@Override
			public Constraint getValuationResultImpactConstraint() {

				// Join conditions: the share class's PORTF_ID must match a portfolio whose
				// PORTFOLIO_TYPE is not 3, and below, the impact ENTITY_ID must equal the share
				// class's PORTF_SHARE_ID, so each impact row is filtered through its share class
				// and portfolio.
				Constraint portfolioConstraint = Constraints.and(
						Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
						Constraints.notEqual(PortfolioType.PORTFOLIO_TYPE,
								3));

				Constraint pShareConstraint;

				if (isForPShare) {
					pShareConstraint = Constraints.equal(PortfolioShareClassType.P_SHARE_TYPE_ID,
							1);
				} else {
					// The explicit isNull branch is needed because a SQL not-equal comparison is
					// never true for null, so shares with no type would otherwise fall into
					// neither group.
					pShareConstraint = Constraints.or(
							Constraints.isNull(PortfolioShareClassType.P_SHARE_TYPE_ID),
							Constraints.notEqual(PortfolioShareClassType.P_SHARE_TYPE_ID,
									1));
				}

				return Constraints.and(new Constraint[] {
						Constraints.equal(ValuationResultImpactType.ENTITY_TYPE_ID,
								11),
						Constraints.equal(ValuationResultImpactType.RESULT_TYPE_ID,
								12),
						Constraints.equal(ValuationResultImpactType.ENTITY_ID,
								PortfolioShareClassType.PORTF_SHARE_ID),
						pShareConstraint, portfolioConstraint });

			}

			@Override
			public ManagedObject createTreatment(int entityId, final java.util.Date launchFromDate, final java.util.Date resultsToDate) throws BsmApplicationException {
				// With no result cursor, the recompute runs up to the current time.
				java.util.Date endDate = (resultsToDate == null) ? new java.util.Date() : resultsToDate;

				// The locking-date check against endDate runs before the treatment is built; a
				// BsmApplicationException from it propagates out of createSequence and ends
				// resolve.
				IntegrationOSTUtils.checkPortfolioLockingDateForShare(entityId, endDate);
				return IntegrationOSTVLBase100TreatmentType.createTreatmentMo(entityId,
						11, launchFromDate, endDate);
			}
		});

	}

	/**
	 * Stage for impact rows with entity type 4 and result type 18, where each entity id is a
	 * composite index id.
	 */
	private void createIndexAdjustmentSequence(final SequencialTreatments sequencialTreatments, final Db db) throws BsmApplicationException {
		this.createSequence(sequencialTreatments, db, new SequenceCreator() {

			@Override
			public String getSequenceName() {
				return "ImpactRecomputeIndexAdjustment";
			}

			@Override
			public Constraint getValuationResultImpactConstraint() {
				return Constraints.and(Constraints.equal(ValuationResultImpactType.ENTITY_TYPE_ID,
						4),
						Constraints.equal(ValuationResultImpactType.RESULT_TYPE_ID,
								18));

			}

			@Override
			public ManagedObject createTreatment(int entityId, java.util.Date launchFromDate, java.util.Date resultsToDate) {
				int indexId = entityId;
				// Fetches only INDEX_CLASS_ID, which is then wrapped as a one-element array, so
				// the treatment is limited to that single index class.
				ManagedObject indexMo = db.getQueryBuilder(CompositeIndexType.INSTANCE,
						Constraints.equal(CompositeIndexType.ID, indexId))
						.select(CompositeIndexType.INDEX_CLASS_ID).getQuery()
						.executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

				// Get Index type to pass it as parameter
				int[] indexClassTypes = new int[] {
						((Number) indexMo.get(CompositeIndexType.INDEX_CLASS_ID)).intValue() };
				// As in the portfolio stage, a missing cursor means the recompute runs up to the
				// current time.
				java.util.Date endDate = (resultsToDate == null) ? new java.util.Date() : resultsToDate;

				return IntegrationIndexCoefTreatmentType.createTreatmentMo(indexId, false, indexClassTypes,
						launchFromDate, endDate);
			}
		});

	}

	/**
	 * Shared driver for the callback-based stages. It queries impact rows with the creator's
	 * constraint and builds one treatment per row from the row's launch date and its cursor
	 * to-date. The treatments are grouped in a parallel block named by the creator.
	 */
	private void createSequence(final SequencialTreatments sequencialTreatments, final Db db,
			SequenceCreator sequenceCreator) throws BsmApplicationException {
		GenericAccessorHolder<Integer> entityIdAccessorHolder = new GenericAccessorHolder<>();
		GenericAccessorHolder<Integer> entityTypeIdAccessorHolder = new GenericAccessorHolder<>();
		GenericAccessorHolder<Date> launchFromDateAccessorHolder = new GenericAccessorHolder<>();
		GenericAccessorHolder<Integer> resultTypeIdAccessorHolder = new GenericAccessorHolder<>();

		MoStream valuationResultImpactStream = db
				.getQueryBuilder(ValuationResultImpactType.INSTANCE,
						sequenceCreator.getValuationResultImpactConstraint())
				.retrieve(ValuationResultImpactType.ENTITY_ID, entityIdAccessorHolder)
				.retrieve(ValuationResultImpactType.ENTITY_TYPE_ID, entityTypeIdAccessorHolder)
				.retrieve(ValuationResultImpactType.LAUNCH_FROM_DATE, launchFromDateAccessorHolder)
				.retrieve(ValuationResultImpactType.RESULT_TYPE_ID, resultTypeIdAccessorHolder).getQuery()
				.executeAsStream();

		ParallelTreatments parallelTreatments = null;

		try {
		// The parallel group is created only once a first row exists, so a query with no rows
		// leaves parallelTreatments null and adds nothing to the root.
		if (valuationResultImpactStream.next()) {

			parallelTreatments = SequenceBuilder.init(sequenceCreator.getSequenceName()).inParallel();

			do {
				int entityId = IntegerUtils.getInt(entityIdAccessorHolder.getAccessor().get());
				int entityTypeId = IntegerUtils.getInt(entityTypeIdAccessorHolder.getAccessor().get());
				Date launchFromDate = launchFromDateAccessorHolder.getAccessor().get();
				Integer resultTypeId = resultTypeIdAccessorHolder.getAccessor().get();

				// Each row uses its own entity type and result type for the cursor lookup, and a
				// null to-date is handed to the creator as is.
				Date resultsToDate = getResultCursorToDate(entityTypeId, entityId, resultTypeId, db);
				parallelTreatments
						.addTreatment(sequenceCreator.createTreatment(entityId, launchFromDate, resultsToDate));
			} while (valuationResultImpactStream.next());
		}
		} finally {
			// Closed in finally even when a creator throws, and before the group is ended and
			// attached.
			valuationResultImpactStream.close();
		}

		if (parallelTreatments != null) {
			sequencialTreatments.addTreatment(parallelTreatments.endParallel().get());
		}
	}

	private java.util.Date getResultCursorFromDate(int entityTypeId, int entityId, int resultTypeId, Db db) {
		return getResultCursorDate(entityTypeId, entityId, resultTypeId, db, ResultCursorType.FROM_DATE);
	}

	private java.util.Date getResultCursorToDate(int entityTypeId, int entityId, int resultTypeId, Db db) {
		return getResultCursorDate(entityTypeId, entityId, resultTypeId, db, ResultCursorType.TO_DATE);
	}

	/**
	 * Returns one date field of the cursor row for the key, querying and caching the row on first
	 * use. Example: getResultCursorFromDate(2, 7, 16) queries and caches the row, and a following
	 * getResultCursorToDate(2, 7, 16) reads TO_DATE from the cached object. When no row exists,
	 * null is returned and nothing is cached, so each later call for that key queries again.
	 */
	private java.util.Date getResultCursorDate(int entityTypeId, int entityId, int resultTypeId, Db db, DateField dateField) {
		ResultCursorKey resultCursorKey = new ResultCursorKey(entityTypeId, entityId, resultTypeId);

		if (resultCursorMoByKey.containsKey(resultCursorKey)) {
			return resultCursorMoByKey.get(resultCursorKey).get(dateField);
		}

		// When several cursor rows match, getFirstOrNull keeps the first one returned.
		ManagedObject resulCursorMo = db
				.getQueryBuilder(ResultCursorType.INSTANCE, Constraints.and(new Constraint[] {
						Constraints.equal(ResultCursorType.ENTITY_TYPE_ID, entityTypeId),
						Constraints.equal(ResultCursorType.ENTITY_ID, entityId),
						Constraints.equal(ResultCursorType.RESULT_TYPE_ID, resultTypeId) }))
				.select(ResultCursorType.FROM_DATE).select(ResultCursorType.TO_DATE).getQuery().executeAsMoList()
				.getFirstOrNull();

		if (resulCursorMo == null) {
			return null;
		}

		resultCursorMoByKey.put(resultCursorKey, resulCursorMo);
		return resulCursorMo.get(dateField);
	}

	/**
	 * Cache key combining an Entity built from type and id with the result type; both equality and
	 * hash depend on Entity's own equals and hashCode.
	 */
	private static class ResultCursorKey {
		private final Entity entity;
		private final int resultTypeId;

		private ResultCursorKey(int entityTypeId, int entityId, int resultTypeId) {
			this.entity = new Entity(entityTypeId, entityId);
			this.resultTypeId = resultTypeId;
		}

		@Override
		public boolean equals(Object o) {
			if (this == o) return true;
			if (!(o instanceof ResultCursorKey)) return false;

			ResultCursorKey that = (ResultCursorKey) o;

			if (resultTypeId != that.resultTypeId) return false;
			return entity.equals(that.entity);

		}

		@Override
		public int hashCode() {
			int result = entity.hashCode();
			// Mixes in the result type with the usual 31 multiplier; an entity hashing to 10 with
			// result type 16 gives 31*10+16 = 326.
			result = 31 * result + resultTypeId;
			return result;
		}
	}

	/**
	 * Callbacks used by createSequence: the impact-row filter, the name of the parallel group, and
	 * a factory that turns one row's entity id and dates into a treatment.
	 */
	static interface SequenceCreator {
		String getSequenceName();

		Constraint getValuationResultImpactConstraint();

		ManagedObject createTreatment(int entityId, java.util.Date launchFromDate, java.util.Date resultsToDate) throws BsmApplicationException;
	}
}
