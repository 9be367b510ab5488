/*
 * Keeps a composite's result cursor in line with the date range of the results stored for it.
 * After a calculation, moveCursors reads the composite id from the treatment object, finds the
 * earliest begin date and latest end date among that composite's result rows, and then inserts,
 * updates or deletes the matching cursor row. A cursor is identified by five columns: entity id,
 * composite entity type, setting id -1, undefined setting type and the composite-result type.
 */
package com.brabetor.treatments.repository.gips;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.impact.ResultCursorType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TSettingTypeType;
import com.brabetor.treatments.impact.ResultCursorUpdater;

import java.util.Date;
import java.util.List;

public class ComputeResultsCursorUpdater implements ResultCursorUpdater {

    /**
     * The link field to read the composite id from; it is supplied by the caller so the same
     * updater can serve any treatment type that has such a field.
     */
    private final LinkField compositeId;

    public ComputeResultsCursorUpdater(LinkField compositeId) {
        this.compositeId = compositeId;
    }

    @Override
    public void moveCursors(ManagedObject treatmentMo, Db db) {
        // May be null if the treatment object does not carry the field; the constraints below are
        // then built with a null id.
        Integer compositeId = treatmentMo.get(this.compositeId);
        //select date of the results calculated
        Constraint resultConstraint = com.brabetor.core.sql.constraints.Constraints.equal(GipsCompositeResultType.COMPOSITE_ID, compositeId);
        // Two separate aggregate queries over the same result rows. Each yields null when the
        // composite has no results. Example: results covering Jan 1–Mar 31 and Apr 1–Jun 30 give
        // minStartDate Jan 1 and maxEndDate Jun 30.
        Date maxEndDate = db.getAggregateBuilder(GipsCompositeResultType.INSTANCE, resultConstraint)
                .getMaxQuery(GipsCompositeResultType.END_DATE).getUniqueValue();
        Date minStartDate = db.getAggregateBuilder(GipsCompositeResultType.INSTANCE, resultConstraint)
                .getMinQuery(GipsCompositeResultType.BEGIN_DATE).getUniqueValue();
        //select cursor if exists
        Constraint cursorConstraint = com.brabetor.core.sql.constraints.Constraints.and(
                com.brabetor.core.sql.constraints.Constraints.equal(ResultCursorType.ENTITY_ID, compositeId)
                , com.brabetor.core.sql.constraints.Constraints.equal(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE)
                , com.brabetor.core.sql.constraints.Constraints.equal(ResultCursorType.SETTING_ID, -1)
                , com.brabetor.core.sql.constraints.Constraints.equal(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.UNDEFINED)
                , com.brabetor.core.sql.constraints.Constraints.equal(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.COMPOSITE_RESULT));
        //move cursor to the date range found, or delete it when there are no results
        if (minStartDate != null && maxEndDate != null) {
            // Used only to test whether a cursor exists; the row contents are not read.
            List<ManagedObject> cursorMos = db.getQueryBuilder(ResultCursorType.INSTANCE, cursorConstraint).getQuery().executeAsMoList();
            if (cursorMos.isEmpty()) {
                // The inserted values must match cursorConstraint column for column, or later runs
                // will not find this row and will insert another.
                db.getCreateBuilder(ResultCursorType.INSTANCE)
                        .insert(ResultCursorType.ENTITY_ID, compositeId)
                        .insert(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.COMPOSITE)
                        .insert(ResultCursorType.SETTING_ID, -1)
                        .insert(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.UNDEFINED)
                        .insert(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.COMPOSITE_RESULT)
                        .insert(ResultCursorType.FROM_DATE, minStartDate)
                        .insert(ResultCursorType.TO_DATE, maxEndDate)
                        .getCreator().create();
            } else {
                // Updates every row matching the five-column key, so duplicate cursors would all
                // receive the same range.
                db.getUpdateBuilder(ResultCursorType.INSTANCE, cursorConstraint)
                        .update(ResultCursorType.FROM_DATE, minStartDate)
                        .update(ResultCursorType.TO_DATE, maxEndDate).getUpdater()
                        .update();

            }
        } else {
            // Reached when either bound is null, i.e. the composite has no results; any cursor for
            // it is removed.
            db.getDeleteBuilder(ResultCursorType.INSTANCE, cursorConstraint).getDeleter().delete();
        }
    }
}
