/*
 * Records, in a result cursor row keyed by the linked fund's share, the span of dates for which
 * net values exist for that fund. moveCursors reads the earliest and latest net value dates and
 * stops if there is none. It then resolves the share id and updates the matching LINKED_FUND
 * cursor row, inserting one when the update touched no row.
 */
package com.brabetor.treatments.repository;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.metamodel.impact.ResultCursorType.ENTITY_ID;
import static com.brabetor.metamodel.impact.ResultCursorType.ENTITY_TYPE_ID;
import static com.brabetor.metamodel.impact.ResultCursorType.FROM_DATE;
import static com.brabetor.metamodel.impact.ResultCursorType.RESULT_TYPE_ID;
import static com.brabetor.metamodel.impact.ResultCursorType.TO_DATE;
import static com.brabetor.metamodel.portfolio.ShareNetValueType.DATE;
import static com.brabetor.metamodel.portfolio.ShareNetValueType.PORTF_ID;
import static com.brabetor.treatments.repository.LinkedFundValuationTreatmentType.LINKED_FUND_ID;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.select.Query;
import com.brabetor.metamodel.impact.ResultCursorType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.impact.ResultCursorUpdater;

import java.util.Date;

public class LinkedFundValuationCursorUpdater implements ResultCursorUpdater {

    @Override
    public void moveCursors(ManagedObject treatmentMo, Db db) {
        Integer linkedFundId = treatmentMo.get(LINKED_FUND_ID);
        // The begin date is the earliest net value date, found by joining net values to the fund's
        // share classes on share id. The end date below instead filters ShareNetValueType.PORTF_ID
        // directly.
        Date linkedFundNAVBeginDate = db
                .getAggregateBuilder(ShareNetValueType.INSTANCE,
                        and(equal(PortfolioShareClassType.PORTF_ID, linkedFundId),
                                equal(ShareNetValueType.PORTF_SHARE_ID, PortfolioShareClassType.PORTF_SHARE_ID)))
                .getMinQuery(DATE).getUniqueValue();

        Date linkedFundNAVEndDate = db.getAggregateBuilder(ShareNetValueType.INSTANCE, equal(PORTF_ID, linkedFundId))
                .getMaxQuery(DATE).getUniqueValue();
        // With no net value at all there is no span to record, so the cursor table is left
        // untouched; the end-date query has already run by this point.
        if (linkedFundNAVBeginDate == null) {
            return;
        }
        Integer linkedFundShareId = getLinkedFundShareId(db, linkedFundId);
        // Both dates are overwritten rather than widened, so the cursor always holds the current
        // full span. An update count of 0 means no row exists yet for (LINKED_FUND, PORTF_SHARE,
        // share id).
        boolean cursorHasBeenUpdated = db.getUpdateBuilder(ResultCursorType.INSTANCE,
                and(equal(RESULT_TYPE_ID, TResultCursorType.LINKED_FUND), equal(ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE),
                        equal(ENTITY_ID, linkedFundShareId))).update(FROM_DATE, linkedFundNAVBeginDate)
                .update(TO_DATE, linkedFundNAVEndDate)
                .getUpdater().update() > 0;

        if (!cursorHasBeenUpdated) {
            db.getCreateBuilder(ResultCursorType.INSTANCE)
                    .insert(RESULT_TYPE_ID, TResultCursorType.LINKED_FUND)
                    .insert(ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE)
                    .insert(ENTITY_ID, linkedFundShareId)
                    .insert(FROM_DATE, linkedFundNAVBeginDate)
                    .insert(TO_DATE, linkedFundNAVEndDate).getCreator().create();
        }
    }

    /**
     * Reads the fund's share class id through a unique-result query on PortfolioShareClassType
     * filtered by portfolio id.
     */
    private Integer getLinkedFundShareId(Db db, Integer linkedFundId) {
        return db.getQueryBuilder(PortfolioShareClassType.INSTANCE,equal(PortfolioShareClassType.PORTF_ID, linkedFundId))
        .select(PortfolioShareClassType.PORTF_SHARE_ID).getQuery()
        .executeAsUniqueMo(Query.MessageFunctor.DEFAULT).get(PortfolioShareClassType.PORTF_SHARE_ID);
    }

}
