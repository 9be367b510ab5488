/*
 * Records, for each share class of a backfilled entity, the date range covered by its backfilled
 * net asset values as a BACKFILL result cursor. It reads the entity type and id from the backfill
 * treatment MO and lists the shares through BackfillTreatmentType.getShareMos. For each share it
 * counts the rows flagged IS_BACKFILLED, then takes their min and max dates. Existing cursors are
 * updated at once, while new ones are queued in a batch creator that is flushed once at the end.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.AggregateQueryBuilder;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchCreator;
import com.brabetor.metamodel.impact.ResultCursorType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.impact.ResultCursorUpdater;

import java.util.Date;
import java.util.List;

public class BackfillCursorUpdater implements ResultCursorUpdater {

	@Override
	public void moveCursors(ManagedObject backfillTreatmentMo, Db db) {
		Integer entityTypeId = backfillTreatmentMo.get(BackfillTreatmentType.ENTITY_TYPE);
		Integer entityId = backfillTreatmentMo.get(BackfillTreatmentType.ENTITY_ID);
		
		List<ManagedObject> shareMos = BackfillTreatmentType.getShareMos(entityTypeId, entityId, db);
		if (shareMos.isEmpty()) {
			return;
		}
		
		// One aggregate builder is reused for all shares, and only this operand's value changes
		// per iteration. It must therefore be set before each query.
		ValueOperand shareValueOperand = new ValueOperand(ShareNetValueType.PORTF_SHARE_ID);
		AggregateQueryBuilder shareNetValueDateQueryBuilder = db.getAggregateBuilder(ShareNetValueType.INSTANCE,
				Constraints.and(Constraints.equal(ShareNetValueType.IS_BACKFILLED, true), 
						Constraints.equal(shareValueOperand))
				);

		// These accessors supply the per-share columns of each queued row and are set just before
		// creator.create().
		final UpdatableGenericAccessor<Integer> entityIdAccessor = new UpdatableGenericAccessor<>();
		final UpdatableGenericAccessor<Date> fromDateAccessor = new UpdatableGenericAccessor<>();
		final UpdatableGenericAccessor<Date> toDateAccessor = new UpdatableGenericAccessor<>();
		BatchCreator creator = db.getCreateBuilder(ResultCursorType.INSTANCE).insertWithAccessor(ResultCursorType.ENTITY_ID, entityIdAccessor)
				.insert(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE)
				.insertWithAccessor(ResultCursorType.FROM_DATE, fromDateAccessor)
				.insertWithAccessor(ResultCursorType.TO_DATE, toDateAccessor)
				.insert(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.BACKFILL).getBatchCreator();
		try {
			for (ManagedObject shareMo : shareMos) {
				Integer shareId = shareMo.get(PortfolioShareClassType.PORTF_SHARE_ID);
				shareValueOperand.setValue(shareId);
				Integer shareNAVCount = shareNetValueDateQueryBuilder.getCountQuery().getUniqueValue();
				// Shares with no backfilled values get no cursor. Skipping them also avoids min
				// and max queries over no rows.
				if (shareNAVCount == 0) {
					continue;
				}
				
				// For example, backfilled values on dates d1 < d2 < d3 give a cursor from d1 to
				// d3, with the gaps between them included.
				Date fromDate = shareNetValueDateQueryBuilder.getMinQuery(ShareNetValueType.DATE).getUniqueValue();
				Date toDate = shareNetValueDateQueryBuilder.getMaxQuery(ShareNetValueType.DATE).getUniqueValue();
				
				Constraint resultCursorForShareConstraint = Constraints.and(Constraints.equal(ResultCursorType.ENTITY_ID, shareId), 
						Constraints.equal(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.PORTF_SHARE),
						Constraints.equal(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.BACKFILL));
				// An existing cursor for the share (entity type 11, result type 17) is reset in place
				// to the range of all backfilled values; otherwise a new row is queued for batch insert.
				MoList resultCursorShareMos = db.getQueryBuilder(ResultCursorType.INSTANCE, resultCursorForShareConstraint).getQuery().executeAsMoList();;
				if (resultCursorShareMos.isNotEmpty()) {
					db.getUpdateBuilder(ResultCursorType.INSTANCE, resultCursorForShareConstraint).update(ResultCursorType.FROM_DATE, fromDate)
					.update(ResultCursorType.TO_DATE, toDate).getUpdater().update();
				} else {
					entityIdAccessor.setValue(shareId);
					fromDateAccessor.setValue(fromDate);
					toDateAccessor.setValue(toDate);
					creator.create();					
				}
			}
		} finally {
			// Queued rows are applied even if the loop throws, and the nested finally closes the
			// creator even if applyAll fails.
			try {
				creator.applyAll();
			} finally {
				creator.close();
			}
		}
		
	}

}
