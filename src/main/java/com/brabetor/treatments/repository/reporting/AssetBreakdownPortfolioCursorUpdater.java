/*
 * Keeps one asset-breakdown result cursor per portfolio in step with the stored asset-breakdown
 * results. moveCursors reads the portfolio id from the treatment object through the injected link
 * field. It then finds the earliest and latest ASSET_ALLOCATION_DATE among that portfolio's
 * results. Finally it deletes, creates or updates the matching ResultCursorType row so that
 * FROM_DATE and TO_DATE cover that span. The transaction is committed at the end whether the work
 * finishes or throws.
 */
package com.brabetor.treatments.repository.reporting;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownResultType;
import com.brabetor.metamodel.impact.ResultCursorType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TSettingTypeType;
import com.brabetor.treatments.impact.ResultCursorUpdater;

import java.util.Date;
import java.util.List;

public class AssetBreakdownPortfolioCursorUpdater implements ResultCursorUpdater {

	/**
	 * Field of the treatment object that holds the portfolio id;
	 * AssetBreakdownPortfolioTreatmentType passes its own PORTFOLIO_ID here when it registers this
	 * updater.
	 */
	private final LinkField portfolioIdField;
	
	
	public AssetBreakdownPortfolioCursorUpdater(LinkField portfolioIdField) {
		super();
		this.portfolioIdField = portfolioIdField;
	}


	@Override
	public void moveCursors(ManagedObject treatmentMo, Db db) {
	
		try {
			Integer portfolioId = treatmentMo.get(portfolioIdField);
			
			//get max date
			Date maxCalculDate;
			// Both aggregates filter on the same portfolio. If it has results on three allocation
			// dates, max gives the latest and min the earliest of those three. With no result
			// rows, both come back null.
			maxCalculDate = db.getAggregateBuilder(AssetBreakdownResultType.INSTANCE, Constraints.equal(AssetBreakdownResultType.PORTFOLIO_ID, portfolioId))
								.getMaxQuery(AssetBreakdownResultType.ASSET_ALLOCATION_DATE)
								.getUniqueValue();
			
			//get min date
			Date minCalculDate = db.getAggregateBuilder(AssetBreakdownResultType.INSTANCE, Constraints.equal(AssetBreakdownResultType.PORTFOLIO_ID, portfolioId))
								   .getMinQuery(AssetBreakdownResultType.ASSET_ALLOCATION_DATE)
								   .getUniqueValue();

			// Selects the portfolio-level cursor: SETTING_ID -1 with CONFIG setting type and
			// ASSET_BREAKDOWN result type. The same constraint drives the delete, the lookup and
			// the update, and the insert below writes the same five values. A change here must be
			// mirrored there, or a freshly inserted row would not be found on the next run.
			Constraint cursorConstraint = Constraints.and(Constraints.equal(ResultCursorType.ENTITY_ID, portfolioId),
					Constraints.equal(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO),
					Constraints.equal(ResultCursorType.SETTING_ID, -1),
					Constraints.equal(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.CONFIG),
					Constraints.equal(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.ASSET_BREAKDOWN));
			
			// No results means no span to describe, so any existing cursor is removed instead of
			// being left on dates that no longer hold results.
			if (minCalculDate == null || maxCalculDate == null) {
				//there is no result ==> delete the cursor if it exists
				db.getDeleteBuilder(ResultCursorType.INSTANCE, cursorConstraint).getDeleter().delete();
			}
			else {
			
				List<ManagedObject> cursorMos = db.getQueryBuilder(ResultCursorType.INSTANCE, cursorConstraint) 
										.getQuery()
										.executeAsMoList();
				
				
				// Inserts only when no cursor exists; otherwise the update rewrites FROM_DATE and
				// TO_DATE on every row matching the constraint.
				if (cursorMos.isEmpty()) {
					db.getCreateBuilder(ResultCursorType.INSTANCE)
						.insert(ResultCursorType.ENTITY_ID, portfolioId)
						.insert(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO)
						.insert(ResultCursorType.SETTING_ID, -1)
						.insert(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.CONFIG)
						.insert(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.ASSET_BREAKDOWN)
						.insert(ResultCursorType.FROM_DATE, minCalculDate)
						.insert(ResultCursorType.TO_DATE, maxCalculDate)
						.getCreator()
						.create();		
				}
				else {
					// already exist ==> update the calculDate of the cursor
					db.getUpdateBuilder(ResultCursorType.INSTANCE, cursorConstraint)
						.update(ResultCursorType.FROM_DATE, minCalculDate)
						.update(ResultCursorType.TO_DATE, maxCalculDate)
						.getUpdater()
						.update();		
				}
			}
		}
		finally {
			// Runs on the normal path and when a query throws, so changes made before a failure
			// are still committed before the exception propagates.
			db.commit();
		}
	}
}
