/*
 * Answers benchmark questions from the database: names, codes, currencies, configurations,
 * definition rows and GIPS slot associations. Every per-benchmark getter goes through
 * getBenchmark, which reads a benchmark row once and keeps it in a map for the life of the
 * instance. GIPS associations for a composite are also cached by
 * getGipsCompositeBenchmarkIdWithDate. The association walks read a slot's history newest first
 * and give each row an implied period. That period runs from the row's begin date up to the begin
 * date of the next later row.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.SortingType;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.SubQuery;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.calculationoptions.BenchCalculationOptionManager;
import com.brabetor.functionaltools.calculationoptions.BenchConfigurationImpl;
import com.brabetor.functionaltools.calculationoptions.CalculationOptionManager;
import com.brabetor.functionaltools.calculationoptions.EntityConfiguration;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkWeightingsType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.model.constraints.AuthorizedMoRetriever;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.crossingPeriod;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.in;
import static com.brabetor.core.sql.constraints.Constraints.isNotNull;
import static com.brabetor.core.sql.constraints.Constraints.isNull;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.core.sql.constraints.Constraints.or;

/**
 * Basic implementation of BenchmarkManager
 */
public class BenchmarkManagerImpl implements BenchmarkManager {

    private final Db db;
    /**
     * Keyed by benchmark id and filled only by getBenchmark; entries are never removed or
     * refreshed, so later edits to a benchmark row are not seen by this instance.
     */
    private final Map<Integer, ManagedObject> benchmarkCache = new HashMap<>();
    /**
     * Keyed by composite id; holds every GIPS reference association of that composite, whatever
     * the slot. It is loaded on first use and never refreshed.
     */
    private final Map<Integer, MoList> gipsReferenceAssocsCache = new HashMap<>();

    /**
     * Built once from the same Db and shared by every configuration that getBenchConfiguration
     * returns.
     */
    private final CalculationOptionManager calculationOptionManager;

    public BenchmarkManagerImpl(Db db) {
        this.db = db;
        this.calculationOptionManager = new BenchCalculationOptionManager(db);
    }

    /**
     * Served from the benchmark cache; unknown ids are handled by getBenchmark's no-result
     * message.
     */
    @Override
    public String getBenchmarkName(Integer benchId) {
        return this.getBenchmark(benchId).get(BenchmarkType.BENCH_NAME);
    }

    @Override
    public String getBenchmarkCode(Integer benchId) {
        return this.getBenchmark(benchId).get(BenchmarkType.BENCH_CODE);
    }

    /**
     * Builds the currency from the cached benchmark row's CURRENCY_ID column; the valuation-point
     * variant below differs only in the column it reads.
     */
    @Override
    public Currency getBenchmarkCurrency(Integer benchId) {
        return Currency.create(this.getBenchmark(benchId), BenchmarkType.CURRENCY_ID);
    }

    @Override
    public Currency getBenchmarkCurrencyValuationPoint(Integer benchId) {
        return Currency.create(this.getBenchmark(benchId), BenchmarkType.CURRENCY_VALUATION_POINT_ID);
    }

    @Override
    public EntityConfiguration getBenchConfiguration(Integer benchId) {
        // A new configuration object is returned on each call; only the option manager behind it
        // is shared.
        return new BenchConfigurationImpl(benchId, this.calculationOptionManager);
    }

    @Override
    public List<ManagedObject> getIndexMos(Integer benchmarkId, Date compoDate) {

        // Keeps index definitions of the benchmark that are live on compoDate, using strict
        // comparisons on both ends. A definition beginning exactly on compoDate is left out. So is
        // one ending exactly on it. A null END_DATE counts as still open. Only ENTITY_ID,
        // INDEX_WEIGHTING and END_DATE are selected, so other fields are absent from the returned
        // objects.
        Query benchmarkDefinitionsQuery = db.getQueryBuilder(BenchmarkDefinitionType.INSTANCE,
                and(
                        equal(BenchmarkDefinitionType.ENTITY_TYPE_ID, TEntityTypeType.INDEX),
                        equal(BenchmarkDefinitionType.BENCHMARK_ID, benchmarkId),
                        lesserThan(BenchmarkDefinitionType.BEGIN_DATE, compoDate),
                        or(
                                greaterThan(BenchmarkDefinitionType.END_DATE, compoDate),
                                isNull(BenchmarkDefinitionType.END_DATE))
                )
        ).select(BenchmarkDefinitionType.ENTITY_ID)
                .select(BenchmarkDefinitionType.INDEX_WEIGHTING)
                .select(BenchmarkDefinitionType.END_DATE)
                .getQuery();

        return benchmarkDefinitionsQuery.executeAsMoList();
    }

    @Override
    public List<ManagedObject> getFilteredIndexMos(Integer benchmarkId) {
        // The query is rooted on composite indexes but constrained on definition columns; the
        // ENTITY_ID = CompositeIndexType.ID condition joins the two. The result is the benchmark's
        // index constituents that are composite indexes with a non-null underlying index. Only ID
        // and UNDERLYING_INDEX_ID are selected, and dates are not checked.
        Query benchmarkDefinitionsQuery = db
                .getQueryBuilder(CompositeIndexType.INSTANCE,
                        and(
                                equal(BenchmarkDefinitionType.ENTITY_TYPE_ID, TEntityTypeType.INDEX),
                                equal(BenchmarkDefinitionType.BENCHMARK_ID, benchmarkId),
                                equal(BenchmarkDefinitionType.ENTITY_ID, CompositeIndexType.ID),
                                isNotNull(CompositeIndexType.UNDERLYING_INDEX_ID)
                        )
                )
                .select(CompositeIndexType.ID)
                .select(CompositeIndexType.UNDERLYING_INDEX_ID)
                .getQuery();
        
        List<ManagedObject> filteredIndexMos = benchmarkDefinitionsQuery.executeAsMoList();
        
        // Closed only after the list has been built from the result.
        benchmarkDefinitionsQuery.close();

        return filteredIndexMos;
    }

    @Override
    public ManagedObject getBenchmark(Integer benchId) {
        // Cache lookup comes first, so a repeated id costs no query.
        ManagedObject benchmark = benchmarkCache.get(benchId);
        if (benchmark != null) {
            return benchmark;
        }

        Query benchmarkQuery = db
                .getQueryBuilder(BenchmarkType.INSTANCE,
                        equal(BenchmarkType.BENCH_ID, benchId))
                .selectAll()
                .getQuery();

        // Expects exactly one row for the id; the functor supplies the error message for no match
        // and for several matches.
        benchmark = benchmarkQuery.executeAsUniqueMo(new Query.MessageFunctor() {

            @Override
            public Message getMessageForNoResult() {
                return Message.error("msg.benchmark.noBenchmark")
                        .set("ID", benchId);
            }
            @SuppressWarnings("rawtypes")
            public Message getMessageForMultipleResults(List mos) {
                return Message.error("msg.benchmark.tooManyBenchmarks")
                        .set("ID", benchId);
            }
        });
        benchmarkQuery.close();
        // Stored only after the query is closed, so the next call for this id returns this same
        // object.
        benchmarkCache.put(benchId, benchmark);
        return benchmark;
    }

    @Override
    public ManagedObject getBenchmark(String benchmarkCode, int userId) {
        // Goes through AuthorizedMoRetriever with the user id, so the lookup is limited by that
        // user's access. This overload does not use or fill the id cache.
        Collection<ManagedObject> benchmarkMos = AuthorizedMoRetriever.executeAsMoList(
                BenchmarkType.INSTANCE,
                equal(BenchmarkType.BENCH_CODE, benchmarkCode),
                userId,
                db);
        // Returns null unless exactly one benchmark matches; a code found several times is treated
        // like a code not found.
        if (benchmarkMos.isEmpty() || benchmarkMos.size() != 1) {
            return null;
        }
        return benchmarkMos.iterator().next();
    }

    @Override
    public boolean isBlendOfBlends(Integer benchId) {
        ManagedObject benchmarkMo = this.getBenchmark(benchId);
        // True only when the cached row's BENCHMARK_TYPE equals 1.
        return IntegerUtils.equals(Integer.valueOf(1),
                                   benchmarkMo.get(BenchmarkType.BENCHMARK_TYPE));
    }
    
    @Override
    public MoList getBenchmarkDefinitionMosUsing(Integer entityType, Integer entityId, Date beginDate, Date endDate) {
        // With no beginDate there is no closing-date filter. Otherwise benchmarks whose
        // CLOSING_DATE is null or later than beginDate are kept, meaning not closed by the start
        // of the period.
        Constraint closingDateConstraint;
        if (beginDate == null) {
            closingDateConstraint = Constraint.NULL_CONSTRAINT;
        } else {
            closingDateConstraint = or(
                    isNull(BenchmarkType.CLOSING_DATE),
                    greaterThan(BenchmarkType.CLOSING_DATE, beginDate));
        }
        // entityType is unboxed here, so it must not be null. The benchmark branch handles a
        // benchmark used inside another benchmark, a blend.
        if (TEntityTypeType.BENCHMARK == entityType.intValue()) {
            Constraint parentBenchmarkConstraint = Constraint.NULL_CONSTRAINT;
            // Compares against the shared NULL_CONSTRAINT constant to tell whether a closing
            // filter was built, so a subquery is only added when beginDate was given.
            if (!Objects.equals(Constraint.NULL_CONSTRAINT, closingDateConstraint)) {
                SubQuery notClosedBenchmarksSubQuery = db.getQueryBuilder(BenchmarkType.INSTANCE, closingDateConstraint)
                        .select(BenchmarkType.BENCH_ID)
                        .getSubQuery(true);
                // Applies the same not-closed rule to the parent benchmark by restricting
                // BENCHMARK_ID to ids the subquery returns.
                parentBenchmarkConstraint = in(BenchmarkDefinitionType.BENCHMARK_ID, notClosedBenchmarksSubQuery);
            }

            // BENCH_ID is joined to ENTITY_ID, so closingDateConstraint here filters the child
            // benchmark, while parentBenchmarkConstraint filters the parent.
            return db.getQueryBuilder(
                    BenchmarkDefinitionType.INSTANCE,
                    and(
                            equal(BenchmarkDefinitionType.ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK),
                            equal(BenchmarkDefinitionType.ENTITY_ID, entityId),
                            crossingPeriod(BenchmarkDefinitionType.BEGIN_DATE, beginDate, BenchmarkDefinitionType.END_DATE, endDate),
                            equal(BenchmarkType.BENCH_ID, BenchmarkDefinitionType.ENTITY_ID),
                            closingDateConstraint,
                            parentBenchmarkConstraint
                    )
            ).selectAll().getQuery().executeAsMoList();
        }
        else {
            // For other entity types BENCH_ID is joined to BENCHMARK_ID, so the closing filter
            // applies to the benchmark that holds the definition.
            return db.getQueryBuilder(
                    BenchmarkDefinitionType.INSTANCE,
                    and(
                            equal(BenchmarkDefinitionType.ENTITY_TYPE_ID, entityType),
                            equal(BenchmarkDefinitionType.ENTITY_ID, entityId),
                            crossingPeriod(BenchmarkDefinitionType.BEGIN_DATE, beginDate, BenchmarkDefinitionType.END_DATE, endDate),
                            equal(BenchmarkType.BENCH_ID, BenchmarkDefinitionType.BENCHMARK_ID),
                            closingDateConstraint
                    )
            ).selectAll().getQuery().executeAsMoList();
        }
    }

    @Override
    public KeyPair<Integer, Date> getGipsCompositeBenchmarkIdWithDate(int compositeId, int referenceId, Date theoricalBeginDate) {
        // The cache holds all slots of the composite, so the reference filter below runs in memory
        // on every call.
        MoList gipsReferenceAssocMos = this.gipsReferenceAssocsCache.get(compositeId);
        if (gipsReferenceAssocMos == null) {
            gipsReferenceAssocMos = db
                    .getQueryBuilder(GipsReferenceAssocType.INSTANCE, equal(GipsReferenceAssocType.COMPOSITE_ID, compositeId))
                    .selectAll()
                    .getQuery().executeAsMoList();
            this.gipsReferenceAssocsCache.put(compositeId, gipsReferenceAssocMos);
        }

        // Keeps rows of the slot that begin before theoricalBeginDate. It sorts them newest first
        // and takes the first, which is the association in force just before that date.
        final ManagedObject gipsReferenceAssocMo = gipsReferenceAssocMos
                .filter(
                        new AndFilter(new MoFilter[]{
                                new MoFieldFilter(GipsReferenceAssocType.REFERENCE_ID, referenceId),
                                new LesserThanFilter(GipsReferenceAssocType.BEGIN_DATE, theoricalBeginDate)
                        })
                )
                .sort(MoSorter.initWithField(GipsReferenceAssocType.BEGIN_DATE).withSortingType(SortingType.DESCENDING))
                .getFirstOrNull();

        // Starts as a pair of nulls, which is returned when nothing matches and the slot is not
        // the all-benchmarks slot.
        KeyPair<Integer, Date> benchIdWithDate = new KeyPair<Integer, Date>(null, null);
        if (gipsReferenceAssocMo != null) {
            benchIdWithDate = new KeyPair<Integer, Date>(
                    gipsReferenceAssocMo.get(GipsReferenceAssocType.BENCH_ID),
                    gipsReferenceAssocMo.get(GipsReferenceAssocType.BEGIN_DATE));
        } else if (referenceId == BenchmarkType.ALL_BENCHMARKS_ID.intValue()) {
            // For the all-benchmarks slot with no association, the slot id itself is returned as
            // the benchmark id, with a null date.
            benchIdWithDate = new KeyPair<Integer, Date>(BenchmarkType.ALL_BENCHMARKS_ID, null);
        }
        return benchIdWithDate;
    }

    @Override
    public MoList getGipsCompositeAssocsUsingBenchmark(int benchmarkId, Date theoreticalBeginDate, Date theoreticalEndDate) {
        MoList gipsCompositeAssocsUsingBenchmark = new MoList();

        // get all associations where the benchmark is attached
        MoList gipsReferenceAssocMos = db.getQueryBuilder(GipsReferenceAssocType.INSTANCE,
                equal(GipsReferenceAssocType.BENCH_ID, benchmarkId)).selectAll().getQuery().executeAsMoList();
        // optim to avoid duplicate search for same composite and slots
        Set<KeyPair<Integer, Integer>> treatedReferenceCompositePairs = new HashSet<>(gipsReferenceAssocMos.size());

        for (ManagedObject gipsReferenceAssocMo : gipsReferenceAssocMos) {
            // for each -> get all associations for the same composite where the computing slot is used
            Integer referenceId = gipsReferenceAssocMo.get(GipsReferenceAssocType.REFERENCE_ID);
            Integer compositeId = gipsReferenceAssocMo.get(GipsReferenceAssocType.COMPOSITE_ID);
            // Set.add returns false for a pair already present, so each slot and composite pair is
            // expanded only once, however many rows name the benchmark in it.
            if (treatedReferenceCompositePairs.add(new KeyPair<>(referenceId, compositeId))) {
                // The helper returns only rows of this benchmark whose implied period crosses the
                // requested period, so rows of the first query that fall outside it are dropped.
                gipsCompositeAssocsUsingBenchmark.addAll(getGipsCompositeAssocsUsingBenchmarkForCompositeAndSlot(
                        referenceId, compositeId, benchmarkId, theoreticalBeginDate, theoreticalEndDate));
            }
        }
        return gipsCompositeAssocsUsingBenchmark;
    }

    /**
     * Reads the slot's full history rather than only this benchmark's rows. That is because a
     * row's implied end is the begin date of the next later row, whichever benchmark that row
     * uses.
     */
    private MoList getGipsCompositeAssocsUsingBenchmarkForCompositeAndSlot(Integer referenceId, Integer compositeId, int benchmarkId, Date theoreticalBeginDate, Date theoreticalEndDate) {
        PeriodImpl theoreticalPeriod = new PeriodImpl(theoreticalBeginDate, theoreticalEndDate);
        MoList gipsCompositeAssocsUsingBenchmarkForCompositeAndSlotMos = new MoList();
        // get all associations for the same composite
        MoList gipsReferenceAssocForCompositeAndReferenceMos = db.getQueryBuilder(
                GipsReferenceAssocType.INSTANCE,
                and(
                        equal(GipsReferenceAssocType.COMPOSITE_ID, compositeId),
                        equal(GipsReferenceAssocType.REFERENCE_ID, referenceId)
                )).selectAll()
                .orderByDesc(GipsReferenceAssocType.BEGIN_DATE)
                .getQuery().executeAsMoList();

        // next loop to detect periods where benchmarks are used
        Date endDate = null;
        // Rows arrive newest first, so endDate holds the begin date of the row just seen, which is
        // the next later one. Example with begin days 10, 40 and 70: the walk gives 70 to open, 40
        // to 70, and 10 to 40.
        for (ManagedObject gipsReferenceAssocForCompositeAndReferenceMo : gipsReferenceAssocForCompositeAndReferenceMos) {
            Date beginDate = gipsReferenceAssocForCompositeAndReferenceMo.get(GipsReferenceAssocType.BEGIN_DATE);
            // add gipsReferenceAssocForCompositeAndReferenceMo if benchmark and periods used ok !
            if(IntegerUtils.equals(
                    gipsReferenceAssocForCompositeAndReferenceMo.get(GipsReferenceAssocType.BENCH_ID), Integer.valueOf(benchmarkId))
                    && theoreticalPeriod.cross(new PeriodImpl(beginDate, endDate))) {
                gipsCompositeAssocsUsingBenchmarkForCompositeAndSlotMos.add(gipsReferenceAssocForCompositeAndReferenceMo);
            }
            // Updated whether or not the row matched, so the chain of periods stays correct across
            // rows of other benchmarks.
            endDate = beginDate;
        }
        return gipsCompositeAssocsUsingBenchmarkForCompositeAndSlotMos;
    }



    @Override
    public MoList getBenchmarksForCompositeAndSlot(Integer referenceId, Integer compositeId, Date theoreticalBeginDate, Date theoreticalEndDate) {
        // Same walk as the helper above but without a benchmark filter, so every row of the slot
        // whose implied period crosses the given period is returned. Argument order here is
        // reference id first, then composite id.
        PeriodImpl theoreticalPeriod = new PeriodImpl(theoreticalBeginDate, theoreticalEndDate);
        MoList getBenchmarksForCompositeAndSlotMos = new MoList();
        // get all associations for the same composite
        MoList gipsReferenceAssocForCompositeAndReferenceMos = db.getQueryBuilder(
                GipsReferenceAssocType.INSTANCE,
                and(
                        equal(GipsReferenceAssocType.COMPOSITE_ID, compositeId),
                        equal(GipsReferenceAssocType.REFERENCE_ID, referenceId)
                )).selectAll()
                .orderByDesc(GipsReferenceAssocType.BEGIN_DATE)
                .getQuery().executeAsMoList();

        // next loop to detect periods where benchmarks are used
        Date endDate = null;
        for (ManagedObject gipsReferenceAssocForCompositeAndReferenceMo : gipsReferenceAssocForCompositeAndReferenceMos) {
            Date beginDate = gipsReferenceAssocForCompositeAndReferenceMo.get(GipsReferenceAssocType.BEGIN_DATE);
            // add gipsReferenceAssocForCompositeAndReferenceMo if its period crosses the theoretical period
            if(theoreticalPeriod.cross(new PeriodImpl(beginDate, endDate))) {
                getBenchmarksForCompositeAndSlotMos.add(gipsReferenceAssocForCompositeAndReferenceMo);
            }
            endDate = beginDate;
        }
        return getBenchmarksForCompositeAndSlotMos;
    }

    @Override
    public Date getLastBenchmarkWeightingDate(int benchId, Db db) {
        // Uses the Db passed in, not the instance's own, and asks for the maximum BWEI_DATE among
        // this benchmark's weightings. No weightings gives the documented null.
        return db.getAggregateBuilder(BenchmarkWeightingsType.INSTANCE, and(new Constraint[]{
                equal(BenchmarkWeightingsType.BENCHMARK_ID, benchId)
        })).getMaxQuery(BenchmarkWeightingsType.BWEI_DATE).getUniqueValue();
    }

    /**
     * Static and independent of the caches. It returns the slot's associations for a composite in
     * ascending begin-date order, the reverse of the instance walks above.
     */
    public static MoList getSortedAssocMos(int refSlotId, Integer compositeId, Db db) {
        return db.getQueryBuilder(
                    GipsReferenceAssocType.INSTANCE,
                    and(
                            equal(GipsReferenceAssocType.COMPOSITE_ID, compositeId),
                            equal(GipsReferenceAssocType.REFERENCE_ID, refSlotId)
                    )).selectAll()
                    .orderBy(GipsReferenceAssocType.BEGIN_DATE)
                    .getQuery()
                    .executeAsMoList();
    }
}
