/*
 * Checks one portfolio hierarchy composition row by asking a PortfolioCompositionSynchroniser,
 * built on the rules context's database, to assert that no cycle arises from the row's parent
 * portfolio id. An InvalidDataException from that assertion becomes a followup message and a FATAL
 * result; otherwise the row passes with NONE.
 */
package com.brabetor.di.rules.check.portfolio;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;
import com.brabetor.portfolio.composition.PortfolioCompositionSynchroniser;

public class CheckPortfolioComposition implements CheckRule.SimpleMoChecker {

	public FunctionalError check(ManagedObject portfolioHierarchyCompositionMo, RulesManager.RulesContext rulesContext) {
		Db db = rulesContext.getDb();
		FollowupHandler followupHandler = rulesContext.getFollowupHandler();
		try {
			// A new synchroniser is built on each call, and the checked row is handed over as a
			// one-element list next to its parent id.
			new PortfolioCompositionSynchroniser(db).assertNoCycle(portfolioHierarchyCompositionMo.get(PortfolioHierarchyCompositionType.PARENT_PTF_ID), MoList.singleton(portfolioHierarchyCompositionMo));
		} catch (InvalidDataException e) {
			// The functional message of the exception is logged with no field name.
			followupHandler.addMessage(null, e.getFunctionalMessage(), null);
			return FunctionalError.FATAL;
		}
		return FunctionalError.NONE;
	}
}
