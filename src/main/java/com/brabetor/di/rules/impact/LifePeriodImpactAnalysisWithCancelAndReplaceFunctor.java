package com.brabetor.di.rules.impact;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.ParametersProvider;
import com.brabetor.di.metamodel.format.TImpactAnalysisModeType;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.di.rules.modification.ModificationMoOperationRule;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * This is the implementation of the W/ Impact Analysis and Cancel & Replace Mode: the life periods of each portfolio touched by the upload are compared before and after
 * the upload, ordered by begin date. In case of a change in the begin or end date for a specific life period -> an impact is triggered starting from the first change:
 * -> for begin dates, the beginning is the minimum of the old and new begin dates of that change -> for end dates, the beginning is the minimum of the old and new end dates
 * of that change plus 1 day. In case of a discrepancy in the number of life periods before and after the upload -> an impact is triggered starting from the begin date of the
 * first life period that only exists on one side. If Cancel & Replace is not activated, then no impact analysis is performed.
 */
public class LifePeriodImpactAnalysisWithCancelAndReplaceFunctor extends AbstractLifePeriodImpactAnalysisFunctor implements ModificationMoOperationRule.ModificationRuleFunctor {

	private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;
	/**
	 * Holds each touched portfolio's life periods as they stood before the upload, read once on
	 * its first operation; close() compares them with the state after loading.
	 */
	private final Map<Integer, MoList> oldLifePeriodMosByPortfolioIds = new HashMap<>();

	LifePeriodImpactAnalysisWithCancelAndReplaceFunctor(CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus) {
		this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
	}

	@Override
	public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
		ParametersProvider parametersProvider = rulesContext.getParametersProvider();
		if (IntegerUtils.equals(TImpactAnalysisModeType.WITH_IMPACT_ANALYSIS, parametersProvider.getImpactAnalysisMode()) && cancelAndReplaceRuleStatus.isActivated()
				&& moOperation.getObjectType().equals(PortfolioLifePeriodType.INSTANCE)) {
			ManagedObject portfolioLifePeriodMo = moOperation.get();
			Integer portfolioId = (Integer) portfolioLifePeriodMo.get((Field) PortfolioLifePeriodType.PORTFOLIO_ID);
			// computeIfAbsent keeps only the first snapshot per portfolio, so later operations on
			// the same portfolio never overwrite the pre-upload state with partly loaded data.
			oldLifePeriodMosByPortfolioIds.computeIfAbsent(portfolioId, key -> retrieveLifePeriodMos(key, rulesContext.getDb()));
		}
		// This functor never produces a load operation; it only records state for close().
		return ModificationMoOperationRule.LoadOperationProvider.NULL;
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db) {
		// Impacts from all portfolios are gathered in one batch and applied together after the
		// loop.
		ImpactAnalysisEntityBatchCreator batchCreator = new ImpactAnalysisEntityBatchCreator(db);
		try {
		for (Map.Entry<Integer, MoList> entry : oldLifePeriodMosByPortfolioIds.entrySet()) {
			Integer portfolioId = entry.getKey();
			// The new list is queried here, after loading, so it reflects the final state to
			// compare against the snapshot.
			generateImpact(portfolioId, entry.getValue(), retrieveLifePeriodMos(portfolioId, db), batchCreator, db);
		}
		batchCreator.applyAll();
		} finally {
			batchCreator.close();
		}
	}

	private MoList retrieveLifePeriodMos(Integer portfolioId, Db db) {
		// Ordering by begin date is what lets generateImpact pair old and new periods by index.
		return db.getQueryBuilder(PortfolioLifePeriodType.INSTANCE, Constraints.equal((Field) PortfolioLifePeriodType.PORTFOLIO_ID, portfolioId)).selectAll()
				.orderBy((Field) PortfolioLifePeriodType.BEGIN_DATE).getQuery().executeAsMoList();
	}

	/**
	 * Emits at most one impact per portfolio, at the first difference found; identical lists
	 * produce none.
	 */
	private void generateImpact(Integer portfolioId, MoList oldLifePeriodMos, MoList newLifePeriodMos, ImpactAnalysisEntityBatchCreator batchCreator, Db db) {
		int minSize = Math.min(oldLifePeriodMos.size(), newLifePeriodMos.size());
		int i;
		// Begin date is checked before end date for each pair, so a changed begin date on the same
		// period wins.
		for (i = 0; i < minSize; i++) {
			ManagedObject oldLifePeriodMo = oldLifePeriodMos.get(i);
			ManagedObject newLifePeriodMo = newLifePeriodMos.get(i);
			if (addImpactForInconsistentDates(portfolioId, batchCreator, db, oldLifePeriodMo, newLifePeriodMo, PortfolioLifePeriodType.BEGIN_DATE)) {
				return;
			}
			if (addImpactForInconsistentDates(portfolioId, batchCreator, db, oldLifePeriodMo, newLifePeriodMo, PortfolioLifePeriodType.END_DATE)) {
				return;
			}
		}
		// After the loop i equals minSize, which is the index of the first period present on only
		// one side.
		if (oldLifePeriodMos.size() < newLifePeriodMos.size()) {
			addImpact(portfolioId, 2, (Date) newLifePeriodMos.get(i).get((Field) PortfolioLifePeriodType.BEGIN_DATE), null, batchCreator, db);
		} else if (newLifePeriodMos.size() < oldLifePeriodMos.size()) {
			addImpact(portfolioId, 2, (Date) oldLifePeriodMos.get(i).get((Field) PortfolioLifePeriodType.BEGIN_DATE), null, batchCreator, db);
		}
	}

	private boolean addImpactForInconsistentDates(Integer portfolioId, ImpactAnalysisEntityBatchCreator batchCreator, Db db, ManagedObject oldLifePeriodMo,
			ManagedObject newLifePeriodMo, DateField dateField) {
		Date oldDate = (Date) oldLifePeriodMo.get((Field) dateField);
		Date newDate = (Date) newLifePeriodMo.get((Field) dateField);
		// DateUtils.equals is used rather than Date.equals, so the comparison does not call a
		// method on a possibly null date.
		if (!DateUtils.equals(oldDate, newDate)) {
			Date minDate = DateUtils.minDate(oldDate, newDate);
			if (PortfolioLifePeriodType.END_DATE.equals(dateField)) {
				// A changed end date affects only the day after it, e.g. old end 10 March and new
				// end 15 March give an impact starting 11 March.
				minDate = DateUtils.addDays(minDate, 1);
			}
			addImpact(portfolioId, 2, minDate, null, batchCreator, db);
			return true;
		}
		return false;
	}
}
