/*
 * Keeps one result-cursor row per portfolio in step with that portfolio's stored returns. After a
 * treatment, moveCursors reads the portfolio id, takes the earliest begin date and latest end date
 * over its GipsPortfolioReturnsType rows, then inserts, updates or deletes the matching
 * ResultCursorType row.
 */
package com.brabetor.treatments.repository.gips;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;
import com.brabetor.metamodel.impact.ResultCursorType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TSettingTypeType;
import com.brabetor.treatments.impact.ResultCursorUpdater;

import java.util.Date;
import java.util.List;

public class PortfolioReturnsCursorUpdater implements ResultCursorUpdater {

    /**
     * The field is supplied by the treatment type, so the same updater can read the portfolio id
     * from any treatment that links to a portfolio.
     */
    private final LinkField portfolioIdField;

    public PortfolioReturnsCursorUpdater(LinkField portfolioIdField) {
        this.portfolioIdField = portfolioIdField;
    }

    @Override
    public void moveCursors(ManagedObject treatmentMo, Db db) {
        // Every query below is constrained on this id.
        Integer portfolioId = treatmentMo.get(portfolioIdField);
        Constraint resultConstraint = Constraints.equal(GipsPortfolioReturnsType.PORTF_ID, portfolioId);
        // The two aggregates span all rows for the portfolio, not only the recomputed window.
        // Example: rows with begin dates b1<b2 and end dates e1<e2 give a cursor from b1 to e2.
        Date maxEndDate = db.getAggregateBuilder(GipsPortfolioReturnsType.INSTANCE, resultConstraint).getMaxQuery(GipsPortfolioReturnsType.END_DATE).getUniqueValue();
        Date minStartDate = db.getAggregateBuilder(GipsPortfolioReturnsType.INSTANCE, resultConstraint).getMinQuery(GipsPortfolioReturnsType.BEGIN_DATE).getUniqueValue();
        // entity type 1 is a portfolio, result type 13 the portfolio returns
        Constraint cursorConstraint = Constraints.and(new Constraint[] {
                Constraints.equal(ResultCursorType.ENTITY_ID, portfolioId),
                Constraints.equal(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO),
                Constraints.equal(ResultCursorType.SETTING_ID, -1),
                Constraints.equal(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.UNDEFINED),
                Constraints.equal(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.PORTFOLIO_RETURN)
        });
        // Both bounds are null when the portfolio has no return rows, and then the cursor is
        // deleted instead of written. Otherwise an existing cursor has its FROM_DATE and TO_DATE
        // overwritten with the new span.
        if (minStartDate != null && maxEndDate != null){
            List<ManagedObject> cursorMos = db.getQueryBuilder(ResultCursorType.INSTANCE, cursorConstraint).getQuery().executeAsMoList();
            // The insert repeats the five key values of cursorConstraint, so a later run finds
            // this row and updates it instead of inserting another.
            if (cursorMos.isEmpty()) {
                db.getCreateBuilder(ResultCursorType.INSTANCE)
                        .insert(ResultCursorType.ENTITY_ID, portfolioId)
                        .insert(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO)
                        .insert(ResultCursorType.SETTING_ID, -1)
                        .insert(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.UNDEFINED)
                        .insert(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.PORTFOLIO_RETURN)
                        .insert(ResultCursorType.FROM_DATE, minStartDate)
                        .insert(ResultCursorType.TO_DATE, maxEndDate)
                        .getCreator().create();
            } else {
                //mettre à jour
                db.getUpdateBuilder(ResultCursorType.INSTANCE, cursorConstraint)
                        .update(ResultCursorType.FROM_DATE, minStartDate)
                        .update(ResultCursorType.TO_DATE, maxEndDate)
                        .getUpdater().update();
            }
        } else  {
            //supprimer
            db.getDeleteBuilder(ResultCursorType.INSTANCE, cursorConstraint).getDeleter().delete();
        }

    }

}
