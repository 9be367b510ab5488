/*
 * Drops portfolio hierarchy composition details operations whose share id is null by calling
 * ignoreMo. Every other operation passes through untouched, and the rule never returns a load
 * operation.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.load.plans.MoOperation;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionDetailsType;

/**
 * <p>
 * This rule ignores the portfolio hierarchy composition details operations that have no share.
 * </p>
 */
public class GIPSShareUpdateRuleFunctor implements ModificationMoOperationRule.ModificationRuleFunctor
{

	@Override
	public ModificationMoOperationRule.LoadOperationProvider processMoOperation(MoOperation moOperation, RulesManager.RulesContext rulesContext)
	{
		// The type is taken from the operation's managed object, not from
		// moOperation.getObjectType().
		if (PortfolioHierarchyCompositionDetailsType.INSTANCE.equals(moOperation.get().getObjectType()))
		{
			Integer shareId = moOperation.get().get(PortfolioHierarchyCompositionDetailsType.SHARE_ID);
			if (shareId == null)
			{
				moOperation.ignoreMo();
				return ModificationMoOperationRule.LoadOperationProvider.NULL;
			}
		}
		return ModificationMoOperationRule.LoadOperationProvider.NULL;
	}

	@Override
	public void close(FollowupHandler followupHandler, Db db)
	{
		// Nothing has to be done
	}

}
