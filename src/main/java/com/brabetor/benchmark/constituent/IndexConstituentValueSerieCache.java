/*
 * Gives the shared series cache the index quote table: its date and value fields, values left
 * unadjusted, and a query for the quotes of one index.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.index.IndexQuoteType;

import java.util.Date;

public class IndexConstituentValueSerieCache extends AbstractConstituentValueSerieCacheImpl {

    private final Db db;

    public IndexConstituentValueSerieCache(Db db) {
        this.db = db;
    }

    @Override
    public DateField getDateField() {
        return IndexQuoteType.IDXQ_DATE;
    }

    @Override
    public DoubleField getValueField() {
        return IndexQuoteType.IDXQ_VALUE;
    }

    @Override
    protected Double adjust(Double constituentAdventValue, ManagedObject valoMo) {
        return constituentAdventValue;
    }

    /**
     * Both date bounds are exclusive: quotes strictly after startDate and strictly before endDate,
     * with no upper bound when endDate is null. Quotes with a null value are left out, and results
     * come in ascending date order. entityKey must carry the composite index ID.
     */
    @Override
    protected MoList getValueMos(Key entityKey, Date startDate, Date endDate) {
        Constraint endDateConstraint;
        if (endDate != null) {
            endDateConstraint = Constraints.lesserThan(getDateField(), endDate);
        } else {
            endDateConstraint = Constraint.NULL_CONSTRAINT;
        }
        return db.getQueryBuilder(IndexQuoteType.INSTANCE, Constraints.and(
                Constraints.equal(IndexQuoteType.INDEX_ID, entityKey.getValue(CompositeIndexType.ID)),
                Constraints.greaterThan(IndexQuoteType.IDXQ_DATE, startDate), endDateConstraint,
                Constraints.isNotNull(IndexQuoteType.IDXQ_VALUE))).selectAll().orderBy(IndexQuoteType.IDXQ_DATE).getQuery().executeAsMoList();
    }


}
