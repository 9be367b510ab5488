/*
 * Rejects a composite-to-rule association when the composite already holds a different rule of the
 * same type and that type is in RULES_WITH_UNICITY. The rule's type is read from the rule table; a
 * joined query then looks for other associations of the same composite with rules of that type.
 * When cancel-and-replace is active, the check is skipped, and the cancel-and-replace variant in
 * this package checks the incoming lines as a group instead.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.setting.CompositeStrategyRuleType;
import com.brabetor.metamodel.gips.setting.TStrategyRuleTypeType;

import java.util.HashMap;
import java.util.Map;

public class CompositeStrategyAssocUnicityChecker implements CheckRule.SimpleMoChecker {

	/**
	 * Maps rule type ids 1 and 2 to their unicity message keys; the error step looks up the
	 * message by the rule's type id.
	 */
	private static final Map<Integer, String> MESSAGES = new HashMap<>();
	static {
		MESSAGES.put(1, "msg.di.composite.check.strategyRuleAssoc.mas.unicity");
		MESSAGES.put(2, "msg.di.composite.check.strategyRuleAssoc.scf.unicity");
	}

	private final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus;

	CompositeStrategyAssocUnicityChecker(CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus) {
		this.cancelAndReplaceRuleStatus = cancelAndReplaceRuleStatus;
	}

	@Override
	public FunctionalError check(ManagedObject assocMo, RulesManager.RulesContext rulesContext) {
		// The status object is supplied by the caller and queried on every call.
		if(cancelAndReplaceRuleStatus.isActivated()){
			return FunctionalError.NONE;
		}

		FollowupHandler followupHandler = rulesContext.getFollowupHandler();
		Db db = rulesContext.getDb();
		
		Integer compositeId = assocMo.get(CompositeStrategyAssocType.COMPOSITE_ID);
		Integer ruleId = assocMo.get(CompositeStrategyAssocType.RULE_ID);

		ManagedObject ruleMo = db.getQueryBuilder(CompositeStrategyRuleType.INSTANCE, Constraints.equal(CompositeStrategyRuleType.ID, ruleId))
				.select(CompositeStrategyRuleType.TYPE_ID).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
		Integer ruleTypeId = ruleMo.get(CompositeStrategyRuleType.TYPE_ID);
		if (TStrategyRuleTypeType.RULES_WITH_UNICITY.contains(ruleTypeId)) {
			// The constraint matching RULE_ID to CompositeStrategyRuleType.ID joins the two tables
			// so that the type filter applies. Excluding the current rule id means an association
			// that already exists does not count against itself. For example, a composite holding
			// rule A of type 1 that receives rule B of type 1 finds A's row and fails.
			MoList existingAssoc = db.getQueryBuilder(CompositeStrategyAssocType.INSTANCE, Constraints.and(
					Constraints.equal(CompositeStrategyAssocType.COMPOSITE_ID, compositeId),
					Constraints.notEqual(CompositeStrategyAssocType.RULE_ID, ruleId),
					Constraints.equal(CompositeStrategyAssocType.RULE_ID, CompositeStrategyRuleType.ID),
					Constraints.equal(CompositeStrategyRuleType.TYPE_ID, ruleTypeId)
			)).getQuery().executeAsMoList();
			if (existingAssoc.isNotEmpty()) {
				Message message = Message.error(MESSAGES.get(ruleTypeId));
				followupHandler.addMessage("RULE_CODE", message, null);
				return FunctionalError.BY_PASS;
			}
		}

		return FunctionalError.NONE;
	}
}
