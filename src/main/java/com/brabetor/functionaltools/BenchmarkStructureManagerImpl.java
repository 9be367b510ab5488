/*
 * Builds a benchmark's structure for a period from its definition rows, turning each row into an
 * index, portfolio share class or nested benchmark constituent and numbering compositions by begin
 * date. Before any constituent is built, open days are preloaded into the given cache over the
 * period widened by each row's day offsets. The per-call value series caches and the manager's
 * single offset manager are shared by the constituents. The frequency methods work on constituents
 * grouped by composition: each composition gets a frequency, nested benchmarks are resolved by
 * building their own structure recursively, and one frequency for the whole period is chosen from
 * the values in force at sampled dates.
 */
package com.brabetor.functionaltools;

import com.brabetor.benchmark.BenchmarkStructure;
import com.brabetor.benchmark.BenchmarkStructureImpl;
import com.brabetor.benchmark.OpenDaysCache;
import com.brabetor.benchmark.OpenDaysCacheImpl;
import com.brabetor.benchmark.constituent.AbstractConstituent;
import com.brabetor.benchmark.constituent.BenchmarkConstituent;
import com.brabetor.benchmark.constituent.BenchmarkConstituentValueSerieCache;
import com.brabetor.benchmark.constituent.Constituent;
import com.brabetor.benchmark.constituent.FrequencyByPeriod;
import com.brabetor.benchmark.constituent.IndexConstituent;
import com.brabetor.benchmark.constituent.IndexConstituentValueSerieCache;
import com.brabetor.benchmark.constituent.ShareConstituent;
import com.brabetor.benchmark.constituent.ShareConstituentValueSerieCacheImpl;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.util.OffsetManager;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class BenchmarkStructureManagerImpl implements BenchmarkStructureManager {
	private final ServicesRepository servicesRepository;
	private final Db db;
	private final BenchmarkManager benchmarkManager;
	private final FrequencyManager frequencyManager;
	/**
	 * Created once per manager and handed to every constituent of every structure this manager
	 * builds.
	 */
	private final OffsetManager offsetManager;
	/**
	 * Created lazily by getOpenDaysCache and kept for the life of the manager, so days preloaded
	 * by one call through the period-first getStructure overload stay cached for later calls.
	 */
	private OpenDaysCacheImpl openDaysCache;

	/**
	 * BenchmarkManager and FrequencyManager are resolved once here, while the composite index and
	 * portfolio managers are resolved again on each getStructure call.
	 */
	public BenchmarkStructureManagerImpl(final ServicesRepository servicesRepository, final Db db) {
		this.db = db;
		this.benchmarkManager = servicesRepository.get(BenchmarkManager.class);
		this.frequencyManager = servicesRepository.get(FrequencyManager.class);
		this.servicesRepository = servicesRepository;
		this.offsetManager = new OffsetManager(db);
	}

	/* (non-Javadoc)
	 * @see BenchmarkStructureManager#getStructure(java.lang.Integer, com.brabetor.benchmark.BenchmarkStructure.FailurePolicy, com.brabetor.treatments.TechnicalMessageHandler, com.brabetor.benchmark.OpenDaysCache, com.brabetor.core.util.period.Period)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public BenchmarkStructure getStructure(final Integer benchId, final BenchmarkStructure.FailurePolicy failurePolicy,
			final TechnicalMessageHandler messageHandler, final OpenDaysCache openDaysCache, final Period period) {
		// Rows come sorted by begin date and then entity id, so rows with the same begin date are
		// adjacent; the composition counter below relies on that order to give each distinct begin
		// date one number.
		final MoList benchmarkDefinitionMos = db
				.getQueryBuilder(BenchmarkDefinitionType.INSTANCE,
						BenchmarkDefinitionType.getBenchmarkDefinitionConstraint(benchId, period)).selectAll()
				.orderBy((Field) BenchmarkDefinitionType.BEGIN_DATE).orderBy((Field) BenchmarkDefinitionType.ENTITY_ID)
				.getQuery().executeAsMoList();
		final CompositeIndexManager compositeIndexManager = servicesRepository
				.get(CompositeIndexManager.class);
		final PortfolioManager portfolioManager = servicesRepository.get(PortfolioManager.class);

		// Runs before any constituent is created because every constituent receives this same
		// cache.
		preLoadOpenDays(benchmarkDefinitionMos, openDaysCache, period);

		// One cache per constituent kind per call, shared by all constituents of that kind in this
		// structure.
		final IndexConstituentValueSerieCache indexConstituentValueSerieCache = new IndexConstituentValueSerieCache(db);
		final BenchmarkConstituentValueSerieCache benchmarkConstituentValueSerieCache = new BenchmarkConstituentValueSerieCache(
				db);
		final ShareConstituentValueSerieCacheImpl shareConstituentValueSerieCache = new ShareConstituentValueSerieCacheImpl(
				db);

		// The counter and the last-seen begin date start empty, so the first row opens composition
		// 1. Example: begin dates D1, D1, D2 give compositions 1, 1, 2.
		int composition = 0;
		Date benchDefBeginDate = null;
		final List<Constituent> constituents = new ArrayList<>();
		for (final ManagedObject benchmarkDefinitionMo : benchmarkDefinitionMos) {
			final Integer entityId = (Integer) benchmarkDefinitionMo.get((Field) BenchmarkDefinitionType.ENTITY_ID);
			final Integer entityTypeId = (Integer) benchmarkDefinitionMo.get((Field) BenchmarkDefinitionType.ENTITY_TYPE_ID);
			final Date currentBeginDate = (Date) benchmarkDefinitionMo.get((Field) BenchmarkDefinitionType.BEGIN_DATE);

			if (!DateUtils.equals(currentBeginDate, benchDefBeginDate)) {
				composition++;
				benchDefBeginDate = currentBeginDate;
			}

			// This is the benchmark record of the row itself, not of its entity, and it is passed
			// as the parent to every constituent kind.
			final ManagedObject benchmarkMo = benchmarkManager.getBenchmark((Integer) benchmarkDefinitionMo
					.get((Field) BenchmarkDefinitionType.BENCHMARK_ID));

			AbstractConstituent constituent = null;
			// entity type 4: composite index
			if (4 == entityTypeId.intValue()) {
				final ManagedObject compositeIndexMo = compositeIndexManager.getCompositeIndex(entityId);

				constituent = new IndexConstituent(compositeIndexMo, benchmarkMo, benchmarkDefinitionMo, composition,
						failurePolicy, indexConstituentValueSerieCache, openDaysCache,
						createTechnicalContext(messageHandler), offsetManager);

			// entity type 11: portfolio share class
			} else if (11 == entityTypeId.intValue()) {
				// The share class is read first because its PORTF_ID gives the portfolio that the
				// share constituent also needs.
				final ManagedObject portfShareMo = portfolioManager.getPortfShare(entityId);
				final ManagedObject portfolioMo = portfolioManager.getPortfolio((Integer) portfShareMo
						.get((Field) PortfolioShareClassType.PORTF_ID));

				// Unlike the other kinds, a share constituent also receives the requested period's
				// end date.
				constituent = new ShareConstituent(portfShareMo, benchmarkMo, benchmarkDefinitionMo,
						period.getEndDate(), composition, portfolioMo, failurePolicy, shareConstituentValueSerieCache,
						openDaysCache, createTechnicalContext(messageHandler), offsetManager);

			// entity type 2: benchmark
			} else if (2 == entityTypeId.intValue()) {
				// Here the entity id is itself a benchmark id, so the nested benchmark record
				// comes from the same BenchmarkManager as the parent.
				constituent = new BenchmarkConstituent(benchmarkManager.getBenchmark(entityId), benchmarkMo,
						benchmarkDefinitionMo, composition, failurePolicy, benchmarkConstituentValueSerieCache,
						openDaysCache, createTechnicalContext(messageHandler), offsetManager);
			}
			constituents.add(constituent);
		}

		return new BenchmarkStructureImpl(constituents);
	}

	@NotNull
	private TechnicalContext createTechnicalContext(final TechnicalMessageHandler messageHandler) {
		// Returns a fresh context on each call, so each constituent holds its own context built on
		// the same services, database and message handler.
		return TechnicalContext.init(servicesRepository, db, messageHandler);
	}

	/* (non-Javadoc)
	 * @see BenchmarkStructureManager#getStructure(java.lang.Integer, com.brabetor.core.util.period.Period, com.brabetor.benchmark.BenchmarkStructure.FailurePolicy, com.brabetor.treatments.TechnicalMessageHandler)
	 */
	@Override
	public BenchmarkStructure getStructure(final Integer benchId, final Period period,
			final BenchmarkStructure.FailurePolicy failurePolicy, final TechnicalMessageHandler messageHandler) {
		// Uses the manager's own lazily created cache rather than a caller's;
		// getFrequencyIdByPeriod goes through this overload for nested benchmarks.
		return getStructure(benchId, failurePolicy, messageHandler, getOpenDaysCache(), period);
	}

	/* (non-Javadoc)
	 * @see BenchmarkStructureManager#createFrequencyByPeriod(com.brabetor.core.util.collections.MultiValuesHashMap, com.brabetor.treatments.TechnicalMessageHandler, com.brabetor.benchmark.BenchmarkStructure.FailurePolicy)
	 */
	@Override
	public List<FrequencyByPeriod> createFrequencyByPeriod(
			final MultiValuesHashMap<Integer, Constituent> constituentsByComposition,
			final TechnicalMessageHandler messageHandler, final BenchmarkStructure.FailurePolicy failurePolicy) {
		// Each composition must hold at least one constituent, since its begin and end dates are
		// read from the first constituent only.
		final List<FrequencyByPeriod> frequencyByPeriods = new ArrayList<>();

		for (final Integer compositionId : constituentsByComposition.keySet()) {
			final List<Constituent> constituents = constituentsByComposition.get(compositionId);
			final Date compositionBeginDate = constituents.get(0).getConstituentBeginDate();
			final Date compositionEndDate = constituents.get(0).getConstituentEndDate();

			// The frequency record is reduced to its ID and unboxed to int, so the record must
			// carry a non-null ID.
			final int frequencyId = (Integer) getFrequencyIdByPeriod(compositionId, constituentsByComposition,
					messageHandler, failurePolicy).get((Field) TFrequencyType.ID);

			frequencyByPeriods.add(new FrequencyByPeriod(Integer.valueOf(frequencyId), compositionBeginDate,
					compositionEndDate));
		}
		return frequencyByPeriods;
	}

	/* (non-Javadoc)
	 * @see BenchmarkStructureManager#getBenchmarkFrequency(com.brabetor.core.util.period.Period, com.brabetor.core.util.collections.MultiValuesHashMap, com.brabetor.benchmark.BenchmarkStructure.FailurePolicy, com.brabetor.treatments.TechnicalMessageHandler)
	 */
	@Override
	public Integer getBenchmarkFrequency(final Period period,
			final MultiValuesHashMap<Integer, Constituent> constituentsByComposition,
			final BenchmarkStructure.FailurePolicy failurePolicy, final TechnicalMessageHandler messageHandler) {
		// Resolves one frequency per composition first; the steps below reduce them to a single
		// value for the whole period.
		final List<FrequencyByPeriod> frequenciesByPeriod = createFrequencyByPeriod(constituentsByComposition,
				messageHandler, failurePolicy);

		// periods without a valued frequency (-1) default to frequency 1
		final List<FrequencyByPeriod> frequenciesByPeriodWithDefaultDaily = new ArrayList<>();
		for (final FrequencyByPeriod frequencyByPeriod : frequenciesByPeriod) {
			// A new entry replaces the period rather than modifying it, and it keeps the
			// composition's begin and end dates.
			if (frequencyByPeriod.getFrequencyId().equals(-1)) {
				frequenciesByPeriodWithDefaultDaily.add(new FrequencyByPeriod(Integer.valueOf(1),
						frequencyByPeriod.getBeginDate(), frequencyByPeriod.getEndDate()));
			} else {
				frequenciesByPeriodWithDefaultDaily.add(frequencyByPeriod);
			}
		}

		// Frequencies are sampled only at the period bounds and at composition boundaries strictly
		// inside the period.
		final HashMap<Date, Integer> frequencyByDate = createFrequencyByDate(frequenciesByPeriodWithDefaultDaily,
				period);

		// Sorting ascending and taking the last entry returns the largest frequency id among the
		// sampled dates. Example: samples 1, 3 and 2 give 3. The map always holds the period begin
		// entry, so the list is never empty.
		final List<Integer> frequencyIds = new ArrayList<>(frequencyByDate.values());
		Collections.sort(frequencyIds);
		return frequencyIds.get(frequencyIds.size() - 1);
	}

	/**
	 * Widens the range by each row's largest absolute offset, so that open days for offset dates
	 * are cached too. For example, a begin date of day 10 with a day offset of -3 and a currency
	 * offset of 2 gives a maximum offset of 3, so loading starts from day 7.
	 */
	private void preLoadOpenDays(final MoList benchmarkDefinitionMos, final OpenDaysCache openDaysCache,
			final Period period) {
		Date minDate = null;
		Date maxDate = null;

		final Date userBeginDate = period.getBeginDate();
		final Date userEndDate = period.getEndDate();

		for (final ManagedObject benchmarkDefinitionMo : benchmarkDefinitionMos) {
			// A missing offset counts as 0, so such a row is widened only by the other offset.
			final Integer dayOffset = IntegerUtils.getInt((Integer) benchmarkDefinitionMo
					.get((Field) BenchmarkDefinitionType.DAY_OFFSET), 0);
			final Integer currencyDayOffset = IntegerUtils.getInt((Integer) benchmarkDefinitionMo
					.get((Field) BenchmarkDefinitionType.CUR_DAYS_OFFSET), 0);
			final Date constituentBeginDate = (Date) benchmarkDefinitionMo.get((Field) BenchmarkDefinitionType.BEGIN_DATE);
			final Date constituentEndDate = (Date) benchmarkDefinitionMo.get((Field) BenchmarkDefinitionType.END_DATE);

			// Both offsets count as positive here, so the begin moves earlier and the end later,
			// whatever the sign.
			final int maxOffset = Math.max(Math.abs(dayOffset.intValue()), Math.abs(currencyDayOffset.intValue()));

			// The requested bounds are widened by the same per-row offset, and a missing requested
			// bound stays null.
			final Date offsetUserBeginDate = userBeginDate != null ? DateUtils.addDays(userBeginDate,
					-maxOffset) : null;
			// Clamped with DateUtils.maxDate against the widened requested begin. Example:
			// requested begin day 12, row begin day 10, offset 3 gives the later of day 7 and day
			// 9, so day 9. A row without a begin date falls back to the widened requested begin.
			final Date offsetBeginDate = constituentBeginDate != null ? DateUtils.maxDate(DateUtils.addDays(
					constituentBeginDate, -maxOffset), offsetUserBeginDate) : offsetUserBeginDate;
			final Date offsetUserEndDate = userEndDate != null ? DateUtils.addDays(userEndDate, maxOffset)
					: null;
			// Mirrors the begin side: DateUtils.minDate of the widened row end and the widened
			// requested end, or the widened requested end alone when the row has no end date.
			final Date offsetEndDate = constituentEndDate != null ? DateUtils.minDate(DateUtils.addDays(
					constituentEndDate, maxOffset), offsetUserEndDate) : offsetUserEndDate;

			// The running bounds take the union over all rows, so a single preload covers every
			// row.
			minDate = DateUtils.minDate(minDate, offsetBeginDate);
			maxDate = DateUtils.maxDate(maxDate, offsetEndDate);
		}

		openDaysCache.preLoadOpenDays(minDate, maxDate);
	}

	/**
	 * Starts from frequency record -1 and folds in each constituent's frequency with
	 * TFrequencyUtils.highestFrequency. Non-benchmark constituents contribute their own frequency
	 * id. Benchmark constituents contribute the highest frequency over their own structure's
	 * compositions, found by building that structure over this composition's dates and recursing.
	 */
	private ManagedObject getFrequencyIdByPeriod(final Integer compositionId,
			final MultiValuesHashMap<Integer, Constituent> constituentsByComposition,
			final TechnicalMessageHandler messageHandler, final BenchmarkStructure.FailurePolicy failurePolicy) {

		final List<Constituent> constituents = constituentsByComposition.get(compositionId);

		final Date compositionBeginDate = constituents.get(0).getConstituentBeginDate();
		final Date compositionEndDate = constituents.get(0).getConstituentEndDate();

		ManagedObject highestFrequencyMo = frequencyManager.getFrequencyMo(-1);
		ManagedObject subHighestFrequencyMo = frequencyManager.getFrequencyMo(-1);

		for (final Constituent constituent : constituents) {

			// entity type 2: benchmark, whose frequency comes from its own structure
			if (2 != constituent.getEntityTypeId().intValue()) {
				final int frequencyId = constituent.getFrequencyId();

				final ManagedObject frequencyMo = frequencyManager.getFrequencyMo(frequencyId);
				highestFrequencyMo = TFrequencyUtils.highestFrequency(frequencyMo, highestFrequencyMo);

			} else {
				// Each benchmark constituent computes its sub-frequency from a reset value and
				// then folds it into the composition's highest frequency.
				subHighestFrequencyMo = frequencyManager.getFrequencyMo(-1);

				// The nested structure is limited to this composition's begin and end dates, and
				// it loads its open days into the manager's own cache, not the caller's.
				final MultiValuesHashMap<Integer, Constituent> subConstituentsByComposition = getStructure(
						constituent.getEntityId(), new PeriodImpl(compositionBeginDate, compositionEndDate),
						failurePolicy, messageHandler).getConstituentsByComposition();

				// Each sub-composition is resolved by this same method, so benchmarks nested at
				// any depth are folded in.
				for (final Integer subCompositionId : subConstituentsByComposition.keySet()) {
					subHighestFrequencyMo = TFrequencyUtils.highestFrequency(subHighestFrequencyMo,
							getFrequencyIdByPeriod(subCompositionId, subConstituentsByComposition, messageHandler,
									failurePolicy));
				}
				highestFrequencyMo = TFrequencyUtils.highestFrequency(subHighestFrequencyMo, highestFrequencyMo);
			}
		}
		return TFrequencyUtils.highestFrequency(subHighestFrequencyMo, highestFrequencyMo);

	}

	/**
	 * Maps each sampled date to the frequency in force on that day: always the period's begin and
	 * end, plus every composition begin or end strictly between them. Example: a period of days 1
	 * to 30 with compositions of days 1 to 10 and 11 to 30 samples days 1, 10, 11 and 30. Equal
	 * dates share one key.
	 */
	private HashMap<Date, Integer> createFrequencyByDate(final List<FrequencyByPeriod> frequencyByPeriods,
			final Period period) {

		final Date beginDate = period.getBeginDate();
		final Date endDate = period.getEndDate();

		final HashMap<Date, Integer> frequencyByDate = new HashMap<>();

		frequencyByDate.put(beginDate, getFrequencyByDate(frequencyByPeriods, beginDate));
		frequencyByDate.put(endDate, getFrequencyByDate(frequencyByPeriods, endDate));

		for (final FrequencyByPeriod frequencyByPeriod : frequencyByPeriods) {

			if (DateUtils.isAfter(frequencyByPeriod.getBeginDate(), beginDate)
					&& DateUtils.isBefore(frequencyByPeriod.getBeginDate(), endDate)) {
				frequencyByDate.put(frequencyByPeriod.getBeginDate(),
						getFrequencyByDate(frequencyByPeriods, frequencyByPeriod.getBeginDate()));
			}

			if (DateUtils.isAfter(frequencyByPeriod.getEndDate(), beginDate)
					&& DateUtils.isBefore(frequencyByPeriod.getEndDate(), endDate)) {
				frequencyByDate.put(frequencyByPeriod.getEndDate(),
						getFrequencyByDate(frequencyByPeriods, frequencyByPeriod.getEndDate()));
			}
		}
		return frequencyByDate;
	}

	/**
	 * Collects the frequency ids of every period whose begin and end dates include the date, with
	 * both ends inclusive, and returns the smallest, or 1 when no period covers it. Example: a
	 * boundary date covered by periods with ids 3 and 2 returns 2.
	 */
	private Integer getFrequencyByDate(final List<FrequencyByPeriod> frequencyByPeriods, final Date date) {
		final List<Integer> frequencies = new ArrayList<>();
		for (final FrequencyByPeriod frequencyByPeriod : frequencyByPeriods) {
			if (DateUtils.isAfterOrEquals(date, frequencyByPeriod.getBeginDate())
					&& DateUtils.isBeforeOrEquals(date, frequencyByPeriod.getEndDate())) {
				frequencies.add(frequencyByPeriod.getFrequencyId());
			}
		}
		if (!frequencies.isEmpty()) {
			Collections.sort(frequencies);
			return frequencies.get(0);
		}
		return 1;
	}

	/**
	 * Created on first use from the manager's database and reused afterwards.
	 */
	private OpenDaysCache getOpenDaysCache() {
		if (openDaysCache == null) {
			this.openDaysCache = new OpenDaysCacheImpl(db);
		}
		return openDaysCache;
	}
}
