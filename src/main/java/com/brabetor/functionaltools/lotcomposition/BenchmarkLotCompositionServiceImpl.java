/*
 * Turns a benchmark lot id into the ids of the benchmarks it contains, limited to those the given
 * user is authorised to see. resolve first loads the lot row, and an unknown id gives an empty
 * list. A lot whose type id is 2 is dynamic, and its stored XML filter is run in memory against
 * every authorised benchmark. Any other lot is static, and its members are read by joining the lot
 * composition table to the benchmark table.
 */
package com.brabetor.functionaltools.lotcomposition;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.externalperf.filters.xml.FilterContext;
import com.brabetor.externalperf.filters.xml.XmlFilterParser;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkTypogenType;
import com.brabetor.metamodel.param.BenchmarkLotCompoType;
import com.brabetor.metamodel.param.BenchmarkLotType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeLgType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.BenchmarkConstraints;
import com.brabetor.model.constraints.AuthorizedMoRetriever;

import java.util.Collections;
import java.util.List;

/**
 * @see BenchmarkLotCompositionService
 */
public class BenchmarkLotCompositionServiceImpl implements BenchmarkLotCompositionService {
    // type de lot dynamique (filtre XML)
    private static final Integer DYNAMIC_LOT_TYPE_ID = 2;

    private final Db db;

    public BenchmarkLotCompositionServiceImpl(final Db db) {
        this.db = db;
    }

    @Override
    public List<Integer> resolve(final Integer benchmarkLotId, int userId) {
        // Only the first row matching the id is kept. Its fields choose between the dynamic and
        // static paths.
        final ManagedObject benchmarkLotMo = db.getQueryBuilder(BenchmarkLotType.INSTANCE, Constraints.equal(BenchmarkLotType.BENCH_LOT_ID, benchmarkLotId))
                .selectAll().getQuery().executeAsMoList().getFirstOrNull();

        if (benchmarkLotMo == null) {
            return Collections.emptyList();
        }

        if (isDynamicLot(benchmarkLotMo)) {
            // The filter text comes from the lot row itself. The user id is still passed on, so
            // the filter can only pick among benchmarks this user is allowed to see.
            return resolveWithXmlFilter(benchmarkLotMo.get(BenchmarkLotType.DYNAMIC_LOT_FILTER_XML),userId);
        }

        return retrieveBenchmarkIdsForStaticLot(benchmarkLotId, userId);
    }

    /**
     * Loads into one MoSet the user's authorised benchmarks, all typogen types, their labels and
     * the benchmark-typogen links, because the filter is checked against this in-memory set rather
     * than the database. Each authorised benchmark is tested and the BENCH_ID of those accepted is
     * returned.
     */
    public List<Integer> resolveWithXmlFilter(final String xmlExpertFilter, int userId) {
        // chargement des benchmarks autorisés et des typologies utilisées par le filtre
        final MoSet moSet = MoSetBuilder.init()
                .addAll(AuthorizedMoRetriever.executeAsMoList(BenchmarkType.INSTANCE, BenchmarkConstraints.get(), userId, db))
                .addAll(db.getQueryBuilder(TTypogenTypeType.INSTANCE).selectAll().getQuery().executeAsMoList())
                .addAll(db.getQueryBuilder(TTypogenTypeLgType.INSTANCE).selectAll().getQuery().executeAsMoList())
                .addAll(db.getQueryBuilder(BenchmarkTypogenType.INSTANCE).selectAll().getQuery().executeAsMoList())
                .getMoSet();

        // The XML is parsed once, before the loop, and the same filter object is reused for every
        // benchmark.
        final XmlFilterParser.ExpertFilter expertFilter = XmlFilterParser.getFilter(xmlExpertFilter);

        return moSet.getAll(BenchmarkType.INSTANCE, (benchmarkMo) -> {
            // A fresh context per benchmark carries only that benchmark. The shared moSet gives
            // the filter access to the typology rows loaded above.
            final FilterContext filterContext = FilterContext.init().withBenchMo(benchmarkMo);
            return expertFilter.accept(filterContext, moSet);
        }).getValues(BenchmarkType.BENCH_ID);
    }

    private List<Integer> retrieveBenchmarkIdsForStaticLot(final Integer benchmarkLotId, int userId) {
        // The two equalities join composition rows of this lot to benchmarks on BENCH_ID, fetching
        // only that column. The retriever adds the user's authorisation limits, and wrapping in a
        // MoList allows the id column to be read out.
        return new MoList(AuthorizedMoRetriever.executeAsMoList(BenchmarkType.INSTANCE, new Field[]{BenchmarkType.BENCH_ID}, Constraints.and(
                Constraints.equal(BenchmarkLotCompoType.BENCH_LOT_ID, benchmarkLotId),
                Constraints.equal(BenchmarkLotCompoType.BENCH_ID, BenchmarkType.BENCH_ID)
        ), userId, db)).getValues(BenchmarkType.BENCH_ID);
    }

    private boolean isDynamicLot(final ManagedObject benchmarkLotMo) {
        // A lot type id of 2 marks a dynamic lot; any other value sends resolve down the static
        // path.
        return IntegerUtils.equals(DYNAMIC_LOT_TYPE_ID, benchmarkLotMo.get(BenchmarkLotType.LOT_TYPE_ID));
    }

}
