/*
 * Checks that a composite result's PTF_RETURN equals the typed return it claims to be. That is
 * PTF_NET_RETURN when IS_NET_RETURN is 1 and PTF_GROSS_RETURN otherwise. On a mismatch it looks up
 * the composite's code in the portfolio table, logs an error on the PTF_RETURN column and returns
 * BY_PASS.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class CompositeResultConsistencyChecker implements CheckRule.SimpleMoChecker {

    @Override
    public FunctionalError check(ManagedObject compositeResultMo, RulesManager.RulesContext rulesContext) {

        FollowupHandler logger = rulesContext.getFollowupHandler();

        String messageKey;
        Double typedPtfReturn;
        Double ptfReturn = compositeResultMo.get(GipsCompositeResultType.PTF_RETURN);
        // There is nothing to compare when PTF_RETURN is empty.
        if (ptfReturn != null) {
            Integer isNetReturn = compositeResultMo.get(GipsCompositeResultType.IS_NET_RETURN);
            // Any other IS_NET_RETURN, including null or 0, selects the gross branch and its
            // message key.
            if (IntegerUtils.equals(Integer.valueOf(1), isNetReturn)) {
                messageKey = "msg.composite.net.return.consistency";
                typedPtfReturn = compositeResultMo.get(GipsCompositeResultType.PTF_NET_RETURN);
            } else {
                messageKey = "msg.composite.gross.return.consistency";
                typedPtfReturn = compositeResultMo.get(GipsCompositeResultType.PTF_GROSS_RETURN);
            }
            // A missing typed return is not a mismatch. For example, PTF_RETURN 5.0 with
            // IS_NET_RETURN 1 and PTF_NET_RETURN 4.8 fails, while a null PTF_NET_RETURN passes.
            if (typedPtfReturn != null && !DoubleUtils.equals(typedPtfReturn, ptfReturn)) {
                Integer compositeId = compositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID);
                // Composite IDs double as portfolio IDs, the same link the fee checker's join
                // relies on, so the code is read from the portfolio row.
                String compositeCode = rulesContext.getDb()
                        .getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, compositeId))
                        .select(PortfolioType.CODE)
                        .getQuery()
                        .executeAsUniqueMo(Query.MessageFunctor.DEFAULT)
                        .get(PortfolioType.CODE);
                logger.addMessage(GipsCompositeResultType.PTF_RETURN.getColumnName(), Message.error(messageKey).set("COMPOSITE", compositeCode), null);
                return FunctionalError.BY_PASS;


            }

        }

        return FunctionalError.NONE;
    }
}
