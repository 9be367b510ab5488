/*
 * Allows at most one share class per linked-fund portfolio. The query returns share classes of the
 * checked share's portfolio only when that portfolio has type 3, so shares of other portfolios
 * always pass. If a returned share differs from the checked one, an error is added to the followup
 * handler and the result is fatal.
 */
package com.brabetor.di.rules.check.linkedfund;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class CheckLinkedFundShareUniqueness implements CheckRule.SimpleMoChecker {
	
	@Override
	public FunctionalError check(ManagedObject portfShareMo, RulesManager.RulesContext rulesContext) {
		Db db = rulesContext.getDb();
		FollowupHandler followupHandler = rulesContext.getFollowupHandler();
		
		// shares of the same portfolio, when that portfolio is a linked fund (type 3)
		MoList portfShareMos = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.and(
				Constraints.equal(PortfolioShareClassType.PORTF_ID, portfShareMo.get(PortfolioShareClassType.PORTF_ID)),
				Constraints.equal(PortfolioShareClassType.PORTF_ID, PortfolioType.ID),
				Constraints.equal(PortfolioType.PORTFOLIO_TYPE, Integer.valueOf(3)))
		)
			.select(PortfolioShareClassType.PORTF_SHARE_ID)
			.getQuery().executeAsMoList();
		
		// Only the first row is compared: an empty result passes, and so does a first row with the
		// checked share's own key, so re-checking a stored share does not fail against itself.
		ManagedObject existingShareMo = portfShareMos.getFirstOrNull();
		if (existingShareMo != null && !existingShareMo.getKey().equals(portfShareMo.getKey())) {
			// The error is attached to PORTF_ID and carries no parameters.
			followupHandler.addMessage("PORTF_ID", Message.error("msg.linkedFund.oneShareAllowed"), null);
			return FunctionalError.FATAL;
		}
		
		return FunctionalError.NONE;
	}
	
}
