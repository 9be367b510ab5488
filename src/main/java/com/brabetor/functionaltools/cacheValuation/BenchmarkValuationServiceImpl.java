/*
 * Benchmark-value version of the shared valuation cache. Its provider queries the database for one
 * benchmark's values in a date range and pushes each date and value into the cache.
 */
package com.brabetor.functionaltools.cacheValuation;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.benchmark.BenchmarkValueType;

import java.util.Date;

public class BenchmarkValuationServiceImpl extends AbstractValuationServiceImpl implements BenchmarkValuationService {

    public BenchmarkValuationServiceImpl(Db db) {
        super(new BmkValuationProvider(db));
    }

    private static class BmkValuationProvider implements ValuationProvider {

        private final Db db;

        private BmkValuationProvider(Db db) {
            this.db = db;
        }

        @Override
        public void fillCache(int entityId, Date beginDate, Date endDate, CacheInitializer initializer) {
            // Rows are bounded on the value date by greaterThan beginDate and lesserThan endDate;
            // only the date and value columns are selected.
            MoList moList = db.getQueryBuilder(BenchmarkValueType.INSTANCE,
                    Constraints.and(Constraints.equal(BenchmarkValueType.BENCHMARK_ID, entityId),
                            Constraints.greaterThan(BenchmarkValueType.VALUE_DATE, beginDate),
                            Constraints.lesserThan(BenchmarkValueType.VALUE_DATE, endDate)))
                    .select(BenchmarkValueType.VALUE_DATE)
                    .select(BenchmarkValueType.VALUE)
                    .getQuery()
                    .executeAsMoList();

            // Each row goes to the initializer; the shared cache stores it in its sorted map,
            // where a repeated date keeps the last row.
            for (ManagedObject managedObject : moList) {
                initializer.addValue(managedObject.<Date>get(BenchmarkValueType.VALUE_DATE),
                        managedObject.<Double>get(BenchmarkValueType.VALUE));
            }
        }
    }
}
