package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

/**
 *  Checker to prevent invalid portfolio return share persistence. <br/><br/>
 *  
 *  	========== <br/><br/>
 *
 * <b>Description:</b>
 * <br/>
 * In the Portfolio return load, we add an error if the portfolio share is invalid.
 * <br/>
 * The portfolio share is invalid if it is FALSE for LOM share and FALSE for GIPS share.
 */
public class ShareGipsLomChecker implements CheckRule.SimpleMoChecker {

	//----------------------------------------------------------
	// Overriding methods
	//----------------------------------------------------------
	/** {@inheritDoc} */
	@Override
	public FunctionalError check(ManagedObject gipsPortfolioReturnMo, RulesManager.RulesContext rulesContext) {
		Integer shareId = gipsPortfolioReturnMo.get(GipsPortfolioReturnsType.SHARE_ID);
		Db db = rulesContext.getDb();
		FollowupHandler followupHandler = rulesContext.getFollowupHandler();
		
		// A return without a share id is not checked and passes.
		if (shareId != null) {
			// Only name, code and the two flags are selected; they are all that the test and the
			// message read. The share is expected to exist as a single row.
			final ManagedObject shareMo = db.getQueryBuilder(PortfolioShareClassType.INSTANCE,
					Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, shareId)).select(PortfolioShareClassType.NAME)
					.select(PortfolioShareClassType.PSH_CODE).select(PortfolioShareClassType.IS_GIPS)
					.select(PortfolioShareClassType.IS_LOM).getQuery().executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
			
		
		   // Each flag is cast and unboxed, so both must be non-null on the share row; the share
		   // is rejected only when it is neither LOM nor GIPS.
		   if (Boolean.FALSE.equals(shareMo.get(PortfolioShareClassType.IS_LOM).booleanValue())
				   && Boolean.FALSE.equals(shareMo.get(PortfolioShareClassType.IS_GIPS).booleanValue())) {
			  
			   followupHandler.addMessage(null, Message.error("msg.gips.portfolio.return.share.invalid")
						.set("SHARE_NAME", shareMo.get(PortfolioShareClassType.NAME))
						.set("SHARE_CODE", shareMo.get(PortfolioShareClassType.PSH_CODE)), null);
			
			   // FATAL stops this return from being persisted. The message above has already been
			   // logged.
			   return FunctionalError.FATAL; 
		    }
		
		}
		// Reached when the share id is null or at least one of the flags is TRUE.
		return FunctionalError.NONE;
	}
}
