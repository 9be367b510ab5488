/*
 * Blanks out the group id, start date and end date of a composite strategy association operation
 * when CompositeStrategyUtils, checking against the rules database, reports that its rule id
 * belongs to a rule with unicity. Operations on other object types pass through unchanged. No load
 * operation is ever produced, and nothing is kept between calls, so close has nothing to release.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.utils.CompositeStrategyUtils;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;

public class CompositeStrategyAssocModificationRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor {

	@Override
	public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {

		if (CompositeStrategyAssocType.INSTANCE.equals(moOperation.getObjectType())) {
			Integer ruleId = moOperation.get().get(CompositeStrategyAssocType.RULE_ID);
			if (CompositeStrategyUtils.isRuleWithUnicity(ruleId, rulesContext.getDb())) {
				// For such rules these three fields are cleared even if the incoming line filled
				// them.
				moOperation.set(CompositeStrategyAssocType.GROUP_ID, null);
				moOperation.set(CompositeStrategyAssocType.START_DATE, null);
				moOperation.set(CompositeStrategyAssocType.END_DATE, null);
			}
		}

		return ModificationMoOperationRule.LoadOperationProvider.NULL;
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db) {

	}

}
