/*
 * Sets portfolio-adjustment result cursors for share classes, either every share class of a
 * portfolio (entity type 1) or one share class (entity type 11). For each share that has net
 * values, the cursor spans its earliest to latest net-value date. An existing cursor row is
 * updated in place, and a missing one is queued on a batch creator that is applied and closed at
 * the end. One aggregate query builder serves all shares: its share-id operand is rebound on each
 * loop pass before the count, min and max queries run.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQueryBuilder;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.metamodel.impact.ResultCursorType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.impact.ResultCursorUpdater;

import java.util.Date;

public class PortfolioAdjustmentCursorUpdater implements ResultCursorUpdater {

    /**
     * Treatment fields that moveCursors reads the entity id and entity type from, supplied by the
     * caller.
     */
    private final IntegerField entityIdField;
    private final LinkField entityTypeIdField;

    PortfolioAdjustmentCursorUpdater(IntegerField entityIdField, LinkField entityTypeIdField) {
        this.entityIdField = entityIdField;
        this.entityTypeIdField = entityTypeIdField;
    }

    @Override
    public void moveCursors(ManagedObject treatmentMo, Db db) {
        final Integer entityId = treatmentMo.get(entityIdField);
        final Integer entityTypeId = treatmentMo.get(entityTypeIdField);
        MoList portfolioShareClassMos;

        // The entity type must be non-null, because it is unboxed for these comparisons.
        if (1 == entityTypeId) {
            portfolioShareClassMos = db.getQueryBuilder(PortfolioShareClassType.INSTANCE,
                    Constraints.equal(PortfolioShareClassType.PORTF_ID, entityId))
                    .getQuery().executeAsMoList();
        } else if (11 == entityTypeId) {
            // A share-class id matches a single row. Wrapping it in a one-element list lets the
            // loop below handle both entity types alike.
            portfolioShareClassMos = new MoList(
                    db.getQueryBuilder(PortfolioShareClassType.INSTANCE,
                                    Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, entityId))
                            .getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT));
        } else {
            //not expected other case.
            return;
        }

        ValueOperand shareValueOperand = new ValueOperand(ShareNetValueType.PORTF_SHARE_ID);
        AggregateQueryBuilder shareNetValueDateQueryBuilder = db.getAggregateBuilder(ShareNetValueType.INSTANCE,
                Constraints.equal(shareValueOperand));

        // These accessors feed the batch creator. They are set just before each create() call, so
        // each queued row carries the current share's id and dates, while the entity type and
        // result type are fixed for all rows.
        UpdatableGenericAccessor<Integer> entityIdAccessor = new UpdatableGenericAccessor<>();
        UpdatableGenericAccessor<java.util.Date> fromDateAccessor = new UpdatableGenericAccessor<>();
        UpdatableGenericAccessor<java.util.Date> toDateAccessor = new UpdatableGenericAccessor<>();
        BatchCreator creator = db.getCreateBuilder(ResultCursorType.INSTANCE)
                .insertWithAccessor(ResultCursorType.ENTITY_ID, entityIdAccessor)
                .insert(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE)
                .insertWithAccessor(ResultCursorType.FROM_DATE, fromDateAccessor)
                .insertWithAccessor(ResultCursorType.TO_DATE, toDateAccessor)
                .insert(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.PORTFOLIO_ADJUSTMENT)
                .getBatchCreator();

        try {
            for (ManagedObject portfolioShareClassMo : portfolioShareClassMos) {
                final Integer shareId = portfolioShareClassMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
                shareValueOperand.setValue(shareId);
                // Counting first means the min and max queries run only for shares that have at
                // least one net value.
                final Integer shareNAVCount = shareNetValueDateQueryBuilder.getCountQuery().getUniqueValue();

                if (shareNAVCount == 0) { //there is no share net value in the db, the share has no sense and shouldn't be taken in account for the refresh
                    continue;
                }

                // If a share has net values on day 5, day 12 and day 40, the cursor becomes from
                // day 5 to day 40.
                final Date fromDate = shareNetValueDateQueryBuilder.getMinQuery(ShareNetValueType.DATE).getUniqueValue();
                final Date toDate = shareNetValueDateQueryBuilder.getMaxQuery(ShareNetValueType.DATE).getUniqueValue();
                // The same constraint serves both the existence check and the update, so the
                // update touches exactly the rows just found.
                Constraint resultCursorForShareConstraint = Constraints.and(
                        Constraints.equal(ResultCursorType.ENTITY_ID, shareId),
                        Constraints.equal(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE),
                        Constraints.equal(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.PORTFOLIO_ADJUSTMENT)
                );

                MoList resultCursorShareMos = db.getQueryBuilder(ResultCursorType.INSTANCE,
                        resultCursorForShareConstraint)
                        .getQuery().executeAsMoList();
                // Every matching cursor row gets both bounds overwritten with the current min and
                // max, rather than being widened.
                if (resultCursorShareMos.isNotEmpty()) {
                    db.getUpdateBuilder(ResultCursorType.INSTANCE, resultCursorForShareConstraint)
                            .update(ResultCursorType.FROM_DATE, fromDate)
                            .update(ResultCursorType.TO_DATE, toDate)
                            .getUpdater()
                            .update();
                } else {
                    entityIdAccessor.setValue(shareId);
                    fromDateAccessor.setValue(fromDate);
                    toDateAccessor.setValue(toDate);
                    creator.create();
                }
            }
        } finally {
            // Runs in finally, so inserts queued before a failing share are still applied. The
            // inner finally closes the creator even if applyAll throws.
            try {
                creator.applyAll();
            } finally {
                creator.close();
            }
        }
    }
}
