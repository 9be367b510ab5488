/*
 * Validates one composite-to-strategy-rule association: a criterion rule needs a group, both dates
 * must be month ends, and the end must come after the start. The checks run in that order, and the
 * first failure logs one error on the relevant column and returns BY_PASS.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.utils.CompositeStrategyUtils;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;

import java.util.Date;

public class CompositeStrategyAssocCoherencyChecker implements CheckRule.SimpleMoChecker {

	@Override
	public FunctionalError check(ManagedObject assocMo, RulesManager.RulesContext rulesContext) {
		FollowupHandler followupHandler = rulesContext.getFollowupHandler();
		Db db = rulesContext.getDb();

		Integer ruleId = assocMo.get(CompositeStrategyAssocType.RULE_ID);
		Integer groupId = assocMo.get(CompositeStrategyAssocType.GROUP_ID);
		// CompositeStrategyUtils decides from the database whether the rule is a criterion rule;
		// non-criterion rules may leave GROUP_ID empty.
		if ((CompositeStrategyUtils.isCriterionRule(ruleId, db)) && (groupId == null)) {
			Message message = Message.error("msg.di.composite.check.strategyRuleAssoc.emptyGroup");
			followupHandler.addMessage("GROUP_ID", message, null);
			return FunctionalError.BY_PASS;
		}

		Date startDate = assocMo.get(CompositeStrategyAssocType.START_DATE);
		// A null date is allowed and skips its month-end test.
		if (startDate != null && !DateUtils.isEndOfMonth(startDate)) {
			Message message = Message.error("msg.di.composite.check.strategyRuleAssoc.onlyEndOfMonth");
			followupHandler.addMessage("START_DATE", message, null);
			return FunctionalError.BY_PASS;
		}

		Date endDate = assocMo.get(CompositeStrategyAssocType.END_DATE);
		if (endDate != null && !DateUtils.isEndOfMonth(endDate)) {
			Message message = Message.error("msg.di.composite.check.strategyRuleAssoc.onlyEndOfMonth");
			followupHandler.addMessage("END_DATE", message, null);
			return FunctionalError.BY_PASS;
		}

		// The order test runs only when a start date is set. Equal dates fail too, so a start and
		// end on the same month end are rejected.
		if ((startDate != null) && (DateUtils.isBeforeOrEquals(endDate, startDate))) {
			Message message = Message.error("msg.di.composite.check.strategyRuleAssoc.endDateGreaterThanBeginDate");
			// The empty column name leaves the message unattached to a single field, since it
			// concerns both dates.
			followupHandler.addMessage("", message, null);
			return FunctionalError.BY_PASS;
		}

		return FunctionalError.NONE;
	}
}
