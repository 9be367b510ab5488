/*
 * Modification rule that rejects portfolios whose code is exactly Z-PERF. For such an operation it
 * posts an error message to the followup handler and marks the object as ignored; other object
 * types and codes pass through untouched. It keeps no state, so close has nothing to release.
 */
package com.brabetor.di.rules.modification.portfolio;

import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.modification.ModificationMoOperationRule;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class PortfolioCodeCheckerFunctor implements ModificationMoOperationRule.ModificationRuleFunctor {

	@Override
	public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext) {
		if (PortfolioType.INSTANCE.equals(moOperation.get().getObjectType())) {
			String portfolioCode = moOperation.get().get(PortfolioType.CODE);
			if (StringUtils.equals("Z-PERF", portfolioCode)) {
				rulesContext.getFollowupHandler().addMessage(null, Message.error("msg.portfolio.code.invalid"), null);
				moOperation.ignoreMo();
			}
		}
		// The NULL provider is returned on every path, including after ignoring the object, so
		// this rule never contributes a load operation.
		return ModificationMoOperationRule.LoadOperationProvider.NULL;
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db) {
		// nothing to do
	}
}
