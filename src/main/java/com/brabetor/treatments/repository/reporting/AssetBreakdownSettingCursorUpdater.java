/*
 * Refreshes the portfolio-level asset-breakdown cursors of every portfolio linked to one
 * asset-breakdown setting. moveCursors reads the setting id through the injected field and queries
 * AssetBreakdownSettingToPortfolioType for the linked portfolio ids. It hands each id to
 * moveCursorForOnePortfolio, which computes that portfolio's earliest and latest allocation dates.
 * That method then deletes, creates or updates the portfolio's cursor row. A single commit closes
 * the whole batch at the end.
 */
package com.brabetor.treatments.repository.reporting;

import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownResultType;
import com.brabetor.metamodel.functions.assetbreakdown.AssetBreakdownSettingToPortfolioType;
import com.brabetor.metamodel.impact.ResultCursorType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.internaltypology.TSettingTypeType;
import com.brabetor.treatments.impact.ResultCursorUpdater;

import java.util.Date;
import java.util.List;

public class AssetBreakdownSettingCursorUpdater implements ResultCursorUpdater {

	/**
	 * Field of the treatment object holding the setting id; AssetBreakdownSettingTreatmentType
	 * supplies its SETITNG_ID here.
	 */
	private final LinkField settingIdField;
	
	public AssetBreakdownSettingCursorUpdater(LinkField settingIdField) {
		super();
		this.settingIdField = settingIdField;
	}




	@Override
	public void moveCursors(ManagedObject treatmentMo, Db db) {
		try {
			Integer settingId = treatmentMo.get(settingIdField);
			
			// Only the PORTFOLIO column is selected, since nothing else from the association rows
			// is used.
			List<ManagedObject> ptfMos = db.getQueryBuilder(AssetBreakdownSettingToPortfolioType.INSTANCE, 
					Constraints.equal(AssetBreakdownSettingToPortfolioType.SETTING, settingId))
				.select(AssetBreakdownSettingToPortfolioType.PORTFOLIO)
				.getQuery()
				.executeAsMoList();
			// Portfolios are handled one after another in the same transaction. With no linked
			// portfolios the loop does nothing and only the commit runs.
			for (ManagedObject assocPtfMo : ptfMos) {
				moveCursorForOnePortfolio(db, assocPtfMo.get(AssetBreakdownSettingToPortfolioType.PORTFOLIO));
			}
		}
		finally {
			// Commits once after all portfolios, including when one throws part way. In that case,
			// cursors already moved for earlier portfolios are committed and later portfolios are
			// never reached.
			db.commit();
		}
	}
	
	/**
	 * Keys the cursor on the portfolio, not the setting: SETTING_ID is -1 with CONFIG type. A
	 * portfolio reached through a setting therefore reads and writes the same cursor row as a
	 * portfolio-run treatment.
	 */
	private void moveCursorForOnePortfolio(Db db, final Integer ptfId) {
		// get max date
		Date maxCalculDate = db.getAggregateBuilder(AssetBreakdownResultType.INSTANCE, 
						Constraints.equal(AssetBreakdownResultType.PORTFOLIO_ID, ptfId))
								.getMaxQuery(AssetBreakdownResultType.ASSET_ALLOCATION_DATE)
								.getUniqueValue();

		
		// get min date
		Date minCalculDate = db.getAggregateBuilder(AssetBreakdownResultType.INSTANCE, 
						Constraints.equal(AssetBreakdownResultType.PORTFOLIO_ID, ptfId))
							   .getMinQuery(AssetBreakdownResultType.ASSET_ALLOCATION_DATE)
							   .getUniqueValue();

		// The insert below writes exactly the values this constraint matches, so later runs find
		// and update that row instead of adding another.
		Constraint cursorConstraint = Constraints
				.and(Constraints.equal(ResultCursorType.ENTITY_ID, ptfId),
						Constraints.equal(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO),
						Constraints.equal(ResultCursorType.SETTING_ID, -1),
						Constraints.equal(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.CONFIG),
						Constraints.equal(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.ASSET_BREAKDOWN));

		// If the portfolio has no results, both aggregates are null and the cursor is removed. A
		// later run recreates it once results exist.
		if (minCalculDate == null || maxCalculDate == null) {
			// there is no result ==> delete the cursor if it exists
			db.getDeleteBuilder(ResultCursorType.INSTANCE, cursorConstraint).getDeleter().delete();
		} else {

			List<ManagedObject> cursorMos = db.getQueryBuilder(ResultCursorType.INSTANCE, cursorConstraint)
					.getQuery().executeAsMoList();

			// On the first run for a portfolio with results, the query is empty, so a row is
			// inserted with FROM_DATE as the earliest allocation date and TO_DATE as the latest.
			// Subsequent runs only rewrite those two columns.
			if (cursorMos.isEmpty()) {
				db.getCreateBuilder(ResultCursorType.INSTANCE)
						.insert(ResultCursorType.ENTITY_ID, ptfId)
						.insert(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.PORTFOLIO)
						.insert(ResultCursorType.SETTING_ID, -1)
						.insert(ResultCursorType.SETTING_TYPE_ID, TSettingTypeType.CONFIG)
						.insert(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.ASSET_BREAKDOWN)
						.insert(ResultCursorType.FROM_DATE, minCalculDate)
						.insert(ResultCursorType.TO_DATE, maxCalculDate)
						.getCreator().create();
			} else {
				// already exist ==> update the calculDate of the cursor
				db.getUpdateBuilder(ResultCursorType.INSTANCE, cursorConstraint)
						.update(ResultCursorType.FROM_DATE, minCalculDate)
						.update(ResultCursorType.TO_DATE, maxCalculDate).getUpdater().update();
			}
		}
	}
	
}
