/*
 * Ensures the third party on a third-party/portfolio link has the client role: it loads that third
 * party's role id and code by id and, if the role differs from the client role, adds an error
 * keyed THIRD_PARTY_CODE and returns FATAL.
 */
package com.brabetor.di.rules.check.thirdparty;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.select.Query;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager.RulesContext;
import com.brabetor.di.rules.check.CheckRule.SimpleMoChecker;
import com.brabetor.metamodel.misc.ThirdPartyType;

import java.io.Serializable;

import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.util.IntegerUtils.notEquals;
import static com.brabetor.metamodel.misc.ThirdPartyPortfolioType.THIRD_PARTY_ID;
import static com.brabetor.metamodel.misc.ThirdPartyType.CODE;
import static com.brabetor.metamodel.misc.ThirdPartyType.ID;
import static com.brabetor.metamodel.misc.ThirdPartyType.THIRD_PART_ROLE_ID;
import static com.brabetor.metamodel.typology.TThirdPartRoleType.MO_CLIENT;

public class ThirdPartyPortfolioClientChecker implements SimpleMoChecker {

  @Override
  public FunctionalError check(ManagedObject thirdPartyPortfolioMo, RulesContext rulesContext) {

    Integer thirdPartyId = thirdPartyPortfolioMo.get(THIRD_PARTY_ID);
    ManagedObject thirdPartyMo = rulesContext.getDb()
        .getQueryBuilder(ThirdPartyType.INSTANCE, equal(ID, thirdPartyId))
        .select(THIRD_PART_ROLE_ID)
        .select(CODE)
        .getQuery()
        .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

    // Only the role id is compared with the id of MO_CLIENT, so a third party with any other role
    // id fails here; otherwise the check ends with NONE.
    if (notEquals(MO_CLIENT.getId(), thirdPartyMo.<Integer>get(THIRD_PART_ROLE_ID))) {
      rulesContext.getFollowupHandler().addMessage("THIRD_PARTY_CODE", Message.error("msg.di.check.third.party.portfolio.client").set("THIRD_PARTY_CODE", thirdPartyMo.<String>get(CODE)), null);
      return FunctionalError.FATAL;
    }
    return FunctionalError.NONE;
  }

}
