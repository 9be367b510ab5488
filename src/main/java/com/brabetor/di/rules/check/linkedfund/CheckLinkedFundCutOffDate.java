/*
 * Rejects a net value of a linked fund (portfolio type 3) dated after its share class's cut-off
 * date. It first loads the portfolio's type and code, passing values of unknown or other-type
 * portfolios. It then loads the share class's cut-off date and compares it with the net value
 * date, reporting a fatal error with the fund code, id and cut-off date when the value date is
 * later.
 */
package com.brabetor.di.rules.check.linkedfund;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.ShareNetValueType;

import java.util.Date;

public class CheckLinkedFundCutOffDate implements CheckRule.SimpleMoChecker {

    @Override
    public FunctionalError check(ManagedObject shareNetValueMo, RulesManager.RulesContext rulesContext) {
        Integer portfId = shareNetValueMo.get(ShareNetValueType.PORTF_ID);

        Db db = rulesContext.getDb();
        FollowupHandler followupHandler = rulesContext.getFollowupHandler();
        
        // getFirstOrNull turns an unknown portfolio id into null, which the next test accepts
        // instead of failing.
        ManagedObject portfMo = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, portfId))
        .select(PortfolioType.PORTFOLIO_TYPE).select(PortfolioType.CODE).getQuery().executeAsMoList().getFirstOrNull();
        // only linked funds (portfolio type 3) are checked
        if (portfMo == null || !IntegerUtils.equals(portfMo.get(PortfolioType.PORTFOLIO_TYPE), Integer.valueOf(3))) {
            return FunctionalError.NONE;
        }
        
        Integer portfShareID = shareNetValueMo.get(ShareNetValueType.PORTF_SHARE_ID);
        // Only the cut-off date is selected; the share is looked up by the net value's share id.
        ManagedObject portfShareMo = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.equal(PortfolioShareClassType.PORTF_SHARE_ID, portfShareID))
        .select(PortfolioShareClassType.LKF_CUT_OFF_DATE)
        .getQuery().executeAsMoList().getFirstOrNull();
        // A net value whose share class row is not found passes unchecked.
        if (portfShareMo != null) {
            Date cutOffDate = portfShareMo.get(PortfolioShareClassType.LKF_CUT_OFF_DATE);
            Date shareNetValueDate = shareNetValueMo.get(ShareNetValueType.DATE);
            
            // Only a value date after the cut-off fails; the message reports the cut-off date
            // itself, not the rejected value date.
            if (DateUtils.isAfter(shareNetValueDate, cutOffDate)) {
                followupHandler.addMessage("PORTF_CODE", Message.error("msg.linkedFund.navCutOffDate")
                .set("LKF_CODE", portfMo.get(PortfolioType.CODE))
                .set("LKF_ID", portfId)
                .set("DATE", cutOffDate), null);
                
                return FunctionalError.FATAL;
            }
        }
        
        return FunctionalError.NONE;
    }
    
}
