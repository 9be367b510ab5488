/*
 * Rejects a composite portfolio return row whose PORTF_ID is -500. It logs an error on the
 * PORTF_ID column with the row's theoretical begin and end dates and returns BY_PASS. Every other
 * row returns NONE.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;

import java.util.Date;

public class CompositePortfolioReturnsZPerfChecker implements CheckRule.SimpleMoChecker {


    public CompositePortfolioReturnsZPerfChecker() {

    }


    @Override
    public FunctionalError check(ManagedObject portfolioReturnMo, RulesManager.RulesContext rulesContext) {

        // Both dates are read only so the error can show the period of the rejected return.
        Date returnBeginDate = portfolioReturnMo.get(GipsPortfolioReturnsType.THEORICAL_BEGIN_DATE);
        Date returnEndDate = portfolioReturnMo.get(GipsPortfolioReturnsType.THEORICAL_END_DATE);
        if (IntegerUtils.equals(portfolioReturnMo.get(GipsPortfolioReturnsType.PORTF_ID), Integer.valueOf(-500))) {
            // Z_PERF NRV not accepted in Gips Composite portf returns
            rulesContext.getFollowupHandler().addMessage(GipsPortfolioReturnsType.PORTF_ID.getColumnName(),
                    Message.error("msg.composite.lom.zperf.return.forbidden")
                            .set("BEGIN_DATE", returnBeginDate)
                            .set("END_DATE", returnEndDate), null);

            // BY_PASS halts this row, where the end of the method lets later rules run.
            return FunctionalError.BY_PASS;
        }
// continue to check next rules
        return FunctionalError.NONE;
    }
}
