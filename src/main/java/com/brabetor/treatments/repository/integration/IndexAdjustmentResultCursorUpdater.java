/*
 * Stores, for one index, the date span its quotes cover as an index-adjustment result cursor.
 * moveCursors reads the index id from a treatment object through
 * IntegrationIndexCoefTreatmentType.INDEX_ID and takes the earliest and latest quote dates of that
 * index. It then upserts a cursor keyed by result type INDEX_ADJUSTMENT, entity type INDEX and the
 * index id: it tries an update first and inserts only when no row matched.
 */
package com.brabetor.treatments.repository.integration;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.impact.ResultCursorType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.index.IndexQuoteType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.impact.ResultCursorUpdater;

import java.util.Date;

class IndexAdjustmentResultCursorUpdater implements ResultCursorUpdater {

    IndexAdjustmentResultCursorUpdater() {
    }

    @Override
    public void moveCursors(ManagedObject treatmentMo, Db db) {
        Integer indexId = treatmentMo.get(IntegrationIndexCoefTreatmentType.INDEX_ID);
        // Min and max come from two separate aggregate queries that share the same index
        // constraint.
        Date quoteBeginDate = db.getAggregateBuilder(IndexQuoteType.INSTANCE, Constraints.equal(IndexQuoteType.INDEX_ID, indexId)).getMinQuery(IndexQuoteType.IDXQ_DATE).getUniqueValue();
        Date quoteEndDate = db.getAggregateBuilder(IndexQuoteType.INSTANCE, Constraints.equal(IndexQuoteType.INDEX_ID, indexId)).getMaxQuery(IndexQuoteType.IDXQ_DATE).getUniqueValue();
        // An index with no quotes yields a null minimum, and the method then writes nothing. The
        // null check is made only after both queries have run.
        if (quoteBeginDate == null) {
            return;
        }
        // The update count tells whether a cursor row already exists; if several rows match the
        // key, all of them receive the same dates.
        boolean cursorHasBeenUpdated =
                db.getUpdateBuilder(ResultCursorType.INSTANCE,
                        Constraints.and(Constraints.equal(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.INDEX_ADJUSTMENT),
                                Constraints.equal(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.INDEX),
                                Constraints.equal(ResultCursorType.ENTITY_ID, indexId)))
                        .update(ResultCursorType.FROM_DATE, quoteBeginDate)
                        .update(ResultCursorType.TO_DATE, quoteEndDate)
                        .getUpdater().update() > 0;
        if (!cursorHasBeenUpdated) {
            // The inserted row carries exactly the key values used in the update's constraint, so
            // the next run finds it and updates it instead of inserting again.
            db.getCreateBuilder(ResultCursorType.INSTANCE)
                    .insert(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.INDEX_ADJUSTMENT)
                    .insert(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.INDEX)
                    .insert(ResultCursorType.ENTITY_ID, indexId)
                    .insert(ResultCursorType.FROM_DATE, quoteBeginDate)
                    .insert(ResultCursorType.TO_DATE, quoteEndDate)
                    .getCreator().create();
        }
    }
}
