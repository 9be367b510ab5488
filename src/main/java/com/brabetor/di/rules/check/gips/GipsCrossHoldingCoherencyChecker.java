/*
 * Validates a cross-holding record in three steps and stops at the first that fails, posting an
 * error on the offending field and returning BY_PASS. Exactly one of firm and composite must be
 * set, exactly one of the cross-holding amount and the cross-holding value must be set, and the
 * date must fall at the end of a month.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.gips.GipsCrossHoldingType;

public class GipsCrossHoldingCoherencyChecker implements CheckRule.SimpleMoChecker {

  @Override
  public FunctionalError check(ManagedObject checkedMo, RulesManager.RulesContext rulesContext) {
    FollowupHandler followUp = rulesContext.getFollowupHandler();
    Integer firmId = checkedMo.get(GipsCrossHoldingType.FIRM_ID);
    Integer compositeId = checkedMo.get(GipsCrossHoldingType.COMPOSITE_ID);
    // Since && binds tighter than ||, this reads as both null or both set. A record with only a
    // firm, or only a composite, passes.
    if (firmId == null && compositeId == null
        || (firmId != null && compositeId != null)) {
      followUp.addMessage("FIRM_CODE",
          Message.error("msg.di.gips.cross.hoding.onlyOneEntity"), null);

      return FunctionalError.BY_PASS;
    }
    Double crossHoldingAmount = checkedMo.get(GipsCrossHoldingType.CROSS_HOLDING_AMOUNT);
    Double crossHolder = checkedMo.get(GipsCrossHoldingType.CROSS_HOLDING);
    // This uses the same exactly-one rule as the entity test. For example, an amount with no
    // cross-holding value passes, while both set fails.
    if ((crossHoldingAmount == null && crossHolder == null)
        || (crossHoldingAmount != null && crossHolder != null)) {
      followUp.addMessage("CROSS_HOLDING_AMOUNT",
          Message.error("msg.di.gips.cross.hoding.onlyOneValue"), null);
      return FunctionalError.BY_PASS;
    }

    java.util.Date crossHoldingDate = checkedMo.get(GipsCrossHoldingType.DATE);
    if (!DateUtils.isEndOfMonth(crossHoldingDate)) {
      followUp.addMessage("DATE", Message.error("msg.di.gips.cross.hoding.onlyEndOfMonth"), null);

      return FunctionalError.BY_PASS;
    }
    // NONE is reached only when all three tests pass.
    return FunctionalError.NONE;
  }

}
