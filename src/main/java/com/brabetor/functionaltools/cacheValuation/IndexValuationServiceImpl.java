/*
 * Index-quote version of the shared valuation cache. Its provider reads one index's quotes within
 * a date range from the database and feeds each date and value to the cache.
 */
package com.brabetor.functionaltools.cacheValuation;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.index.IndexQuoteType;

import java.util.Date;

public class IndexValuationServiceImpl extends AbstractValuationServiceImpl implements IndexValuationService {

    public IndexValuationServiceImpl(Db db) {
        super(new IdxValuationProvider(db));
    }

    private static class IdxValuationProvider implements ValuationProvider {

        private final Db db;

        private IdxValuationProvider(Db db) {
            this.db = db;
        }

        @Override
        public void fillCache(int entityId, Date beginDate, Date endDate, CacheInitializer initializer) {
            // Quote dates are bounded by greaterThan beginDate and lesserThan endDate; only the
            // value and date columns are selected.
            MoList moList = db.getQueryBuilder(IndexQuoteType.INSTANCE,
                    Constraints.and(Constraints.equal(IndexQuoteType.INDEX_ID, entityId),
                            Constraints.greaterThan(IndexQuoteType.IDXQ_DATE, beginDate),
                            Constraints.lesserThan(IndexQuoteType.IDXQ_DATE, endDate)))
                    .select(IndexQuoteType.IDXQ_VALUE)
                    .select(IndexQuoteType.IDXQ_DATE)
                    .getQuery()
                    .executeAsMoList();

            // Each quote is passed to the initializer as a date and a value; in the shared cache,
            // a repeated date keeps the last row read.
            for (ManagedObject managedObject : moList) {
                initializer.addValue(managedObject.<Date>get(IndexQuoteType.IDXQ_DATE),
                        managedObject.<Double>get(IndexQuoteType.IDXQ_VALUE));
            }
        }
    }
}
