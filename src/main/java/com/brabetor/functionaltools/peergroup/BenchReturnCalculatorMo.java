package com.brabetor.functionaltools.peergroup;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.typology.TIndexClassType;

import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Benchmark definition queries for peer group calculations.
 *
 * MO Implementation
 */
public class BenchReturnCalculatorMo {

    /**
     * Sentinel end date meaning the index is still attached, returned in place of a null END_DATE.
     */
    public static final Date INFINITY_END_DATE = new GregorianCalendar(2100, 0, 1).getTime();
    /**
     * Marks a missing date; compared by reference with == throughout.
     */
    public static final Date NO_DATE = null;

    private final Db db;

    public BenchReturnCalculatorMo(final Db db)
    {
        this.db = db;
    }

    /**
     * Get list of BENCHMARK_DEFINITION rows of peer group indexes for a benchmark at a given date
     *
     * @param benchId benchmark id
     * @param beginDate date for benchmark valuation
     * @return MoList of BENCHMARK_DEFINITION
     */
    public MoList getPeerGroupIndexesDef(final Integer benchId, final Date beginDate)
    {
        return getFilteredPeerGroup(benchId, beginDate, MoFilter.ALL);
    }

    /**
     * Get the BENCHMARK_DEFINITION row of the peer group index weighted at 100% for a benchmark at a given date
     *
     * @param benchId benchmark id
     * @param beginDate date for benchmark valuation
     * @return the first matching BENCHMARK_DEFINITION, or null
     */
    public ManagedObject get100PeerGroupIndexDef(final Integer benchId, final Date beginDate)
    {
        MoFilter functor = benchDefMo -> {
            final Double indexWeight = (Double) benchDefMo.get((Field) BenchmarkDefinitionType.INDEX_WEIGHTING);
            // A null weighting never matches; any other weighting matches only when
            // DoubleUtils.equals says it equals 1.0.
            return indexWeight != null && DoubleUtils.equals(indexWeight, Double.valueOf(1.0));
        };
        return getFilteredPeerGroup(benchId, beginDate, functor).getFirstOrNull();
    }

    private MoList getFilteredPeerGroup(final Integer benchId, final Date date, final MoFilter filter)
    {
        // Selects definitions of this benchmark that are active at date, where BEGIN_DATE is not
        // above date and END_DATE is null or strictly after date, and whose index is a peer group
        // composite index.
        final MoList moList = db.getQueryBuilder(BenchmarkDefinitionType.INSTANCE,
            Constraints.and(new Constraint[]{
                Constraints.equal((Field) BenchmarkDefinitionType.BENCHMARK_ID, benchId),
                Constraints.lesserThan((Field) BenchmarkDefinitionType.BEGIN_DATE, date),
                Constraints.or(
                        Constraints.isNull((Field) BenchmarkDefinitionType.END_DATE),
                        Constraints.strictlyGreaterThan((Field) BenchmarkDefinitionType.END_DATE, date)
                ),
                Constraints.isNotNull((Field) BenchmarkDefinitionType.INDEX_ID),
                Constraints.equal((Field) BenchmarkDefinitionType.INDEX_ID, (Field) CompositeIndexType.ID),
                Constraints.equal((Field) CompositeIndexType.INDEX_CLASS_ID, TIndexClassType.PEER_GROUP_ID)
            }))
                .selectAll()
                .getQuery()
            .executeAsMoList();
        // The extra filter runs in memory, after the query has returned.
        return moList.filter(filter);
    }

    /**
     * Test if index is still part of the peer group of a benchmark.
     * 
     * @param benchId benchmark identifier
     * @param indexId index identifier
     * @return END_DATE of the first continuous sequence of BENCHMARK_DEFINITION rows of the index, special values:
     *            new GregorianCalendar (2100, 0, 1) -> index is still attached to the benchmark
     *            null                                -> index isn't attached to the benchmark
     *
     */
    public Date getIndexEndingDate(final Integer benchId, final Integer indexId)
    {
        final MoList moList = db.getQueryBuilder(BenchmarkDefinitionType.INSTANCE,
           Constraints.and(Constraints.equal((Field) BenchmarkDefinitionType.BENCHMARK_ID, benchId),
                           Constraints.equal((Field) BenchmarkDefinitionType.INDEX_ID, indexId))
        )
                .selectAll()
                .orderBy((Field) BenchmarkDefinitionType.BEGIN_DATE)
                .getQuery()
            .executeAsMoList();
        return getFirstIndexExitDate(moList);
    }

    /**
     * Follows rows sorted by BEGIN_DATE from the first one while each row begins exactly on the
     * previous end date. For example, rows Jan1 to Mar1 and Mar1 to open give INFINITY_END_DATE,
     * while rows Jan1 to Mar1 and Apr1 to open give Mar1.
     */
    private Date getFirstIndexExitDate(final MoList benchmarkDefList)
    {
        Date endingDate = NO_DATE;

        if (benchmarkDefList.isNotEmpty()) {
            endingDate = getBenchmarkDefinitionEndDate(benchmarkDefList.getFirstOrNull());
        }
        int index = 1;
        while (index < benchmarkDefList.size()) {
            final ManagedObject bdefMo = benchmarkDefList.get(index);
            // Once an open-ended row has been seen, endingDate is INFINITY_END_DATE, so a later
            // row chains only if it begins on that sentinel date.
            if (!((Date) bdefMo.get((Field) BenchmarkDefinitionType.BEGIN_DATE)).equals(endingDate)) {
                break;
            }
            endingDate = getBenchmarkDefinitionEndDate(bdefMo);
            index++;
        }
        return endingDate;
    }

    private Date getBenchmarkDefinitionEndDate(final ManagedObject bdefMo)
    {
        Date endingDate = (Date) bdefMo.get((Field) BenchmarkDefinitionType.END_DATE);
        // A null END_DATE becomes INFINITY_END_DATE, so the chain test in the caller never
        // compares against null.
        endingDate = (endingDate == NO_DATE) ? INFINITY_END_DATE : endingDate;
        return endingDate;
    }
}
