/*
 * Works per incoming hierarchy composition row, and lets every row through while
 * cancel-and-replace is activated. For the row's parent it loads the stored compositions once and
 * caches them. For each stored composition it first tests for a period overlap with the same
 * child, and reports the clash with both portfolio names. It then runs the
 * PortfolioHierarchyCompositionUtils coherence test on the lines in scope. The first failure ends
 * the loop with FATAL.
 */
package com.brabetor.di.rules.check.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.di.engine.dis.FormatedDataValueProvider;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.io.Serializable;
import java.util.Date;

/**
 * Checker that for each checked MO, verify if the time period (begin date, end
 * date) doesn't overlap a time period of an existing MO (for a same portfolio
 * combination).
 */
public class PortfolioHierarchyCompositionDatesChecker implements CheckRule.SimpleMoChecker {

	/**
	 * Stored compositions per parent id, filled on the first row for that parent and kept for the
	 * checker's lifetime.
	 */
	private final MultiValuesHashMap<Integer, ManagedObject>	compositionMosByPtfId	= new MultiValuesHashMap<Integer, ManagedObject>();
	private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;
	private final ObjectType formatedDataType;
	private final StringField masterPortfCodeField;
	private final StringField portfCodeField;
	private final Field beginDateField;
	private final Field endDateField;

	public PortfolioHierarchyCompositionDatesChecker(ObjectType formatedDataType, CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus) {
		this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
		this.formatedDataType = formatedDataType;
		this.masterPortfCodeField = (StringField) formatedDataType.getFieldForColumn("MASTER_PORTF_CODE");
		this.portfCodeField = (StringField) formatedDataType.getFieldForColumn("PORTF_CODE");
		this.beginDateField = formatedDataType.getFieldForColumn("BEGIN_DATE");
		this.endDateField = formatedDataType.getFieldForColumn("END_DATE");
	}

	@Override
	public FunctionalError check(ManagedObject checkedMo, RulesManager.RulesContext rulesContext) {

		// While the shared status is activated, the cancel-and-replace checker built with the same
		// status performs the coherence test instead.
		if(cancelAndReplaceRuleStatus.isActivated()) {
			return FunctionalError.NONE;
		}

		// A new helper is built per call from the formatted-data fields resolved in the
		// constructor.
		PortfolioHierarchyCompositionUtils compositionUtils = new PortfolioHierarchyCompositionUtils(this.formatedDataType, this.beginDateField, this.endDateField,
                this.masterPortfCodeField, this.portfCodeField);

		Integer parentPtfId = checkedMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID);
		Integer childPtfId = checkedMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID);
		Date beginDate = checkedMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
		Date endDate = checkedMo.get(PortfolioHierarchyCompositionType.END_DATE);

		if (!compositionMosByPtfId.containsKey(parentPtfId)) {
			MoList compositionMos = rulesContext.getDb().getQueryBuilder(PortfolioHierarchyCompositionType.INSTANCE, Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, parentPtfId)).selectAll().getQuery()
					.executeAsMoList();
			compositionMosByPtfId.addAll(parentPtfId, compositionMos);
		}

		for (ManagedObject ptfCompoMo : compositionMosByPtfId.get(parentPtfId)) {
			Date existingBeginDate = ptfCompoMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
			Date existingEndDate = ptfCompoMo.get(PortfolioHierarchyCompositionType.END_DATE);

			// on verifie si la période se recoupe
			if (ptfCompoMo.get(PortfolioHierarchyCompositionType.CHILD_PTF_ID).equals(childPtfId) && !DateUtils.equals(beginDate, existingBeginDate)
					&& (DateUtils.isStrictlyMinBetween(beginDate, existingBeginDate, existingEndDate)
						|| DateUtils.isStrictlyMinBetween(endDate, existingBeginDate, existingEndDate)
						|| DateUtils.isStrictlyMinBetween(existingBeginDate, beginDate, endDate)
						|| DateUtils.isStrictlyMinBetween(existingEndDate, beginDate, endDate))) {
				// Reached when the stored composition has the same child and a different begin
				// date, and one period's begin or end falls between the other's bounds as judged
				// by DateUtils.isStrictlyMinBetween; an equal begin date never counts as an
				// overlap.
				logError(rulesContext, parentPtfId, childPtfId, existingBeginDate, existingEndDate);
				return FunctionalError.FATAL;
			}

			// During a DIS load the scope is the formatted-data lines sharing the current line's
			// master portfolio code, portfolio code and session id; with no current line it falls
			// back to the parent/child pair.
			Constraint scopedLinesConstraint;
			FormatedDataValueProvider currentDISLine = rulesContext.getCurrentDISLine();
			if (currentDISLine != null) {
				scopedLinesConstraint = Constraints.and(Constraints.equal(this.masterPortfCodeField, currentDISLine.getValue(this.masterPortfCodeField)),
						Constraints.equal(this.portfCodeField, currentDISLine.getValue(this.portfCodeField)),
						Constraints.equal(this.formatedDataType.getFieldForColumn("SESSION_ID"), currentDISLine.getValue(this.formatedDataType.getFieldForColumn("SESSION_ID"))));

			} else {
				scopedLinesConstraint = Constraints.and(Constraints.equal(PortfolioHierarchyCompositionType.PARENT_PTF_ID, parentPtfId), Constraints.equal(PortfolioHierarchyCompositionType.CHILD_PTF_ID, childPtfId));
			}

			// This test sits inside the loop, so it repeats for each stored composition of the
			// parent; this method adds no message of its own for it.
			if(!compositionUtils.allLinesAreCoherent(scopedLinesConstraint, rulesContext.getFollowupHandler(), rulesContext.getDb())) {
				return FunctionalError.FATAL;
			}
		}
		return FunctionalError.NONE;
	}

	private void logError(RulesManager.RulesContext rulesContext, Integer parentPtfId, Integer childPtfId, Date existingBeginDate, Date existingEndDate) {
		// Both portfolios come from one OR query and are picked out by id to supply their names.
		MoList ptfMos = rulesContext.getDb().getQueryBuilder(PortfolioType.INSTANCE, Constraints.or(Constraints.equal(PortfolioType.ID, parentPtfId), Constraints.equal(PortfolioType.ID, childPtfId))).selectAll().getQuery()
				.executeAsMoList();
		ManagedObject parentMo = ptfMos.findMo(PortfolioType.ID, parentPtfId);
		ManagedObject childMo = ptfMos.findMo(PortfolioType.ID, childPtfId);

		// The message is attached to the begin-date field and carries the existing period's dates,
		// not the checked row's.
		rulesContext.getFollowupHandler().addMessage(PortfolioHierarchyCompositionType.BEGIN_DATE.getName(),
				Message.error("portfolioMemberShips.time.periods.overlap.between").set("PARENT_PTF_NAME", (Serializable) parentMo.get(PortfolioType.NAME))
						.set("CHILD_PTF_NAME", (Serializable) childMo.get(PortfolioType.NAME)).set("BEGIN_DATE", existingBeginDate).set("END_DATE", existingEndDate), null);
	}
}
