/*
 * Rejects a third-party/portfolio link whose portfolio may not take a third party: it loads the
 * linked portfolio's code, alive flag and type by id, and on rejection adds an error keyed
 * PORTF_CODE and returns FATAL.
 */
package com.brabetor.di.rules.check.thirdparty;

import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RulesManager.RulesContext;
import com.brabetor.di.rules.check.CheckRule.SimpleMoChecker;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.io.Serializable;

import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.metamodel.misc.ThirdPartyPortfolioType.PTF_ID;
import static com.brabetor.metamodel.portfolio.PortfolioType.ALL_PORTFOLIOS_ID;
import static com.brabetor.metamodel.portfolio.PortfolioType.CODE;
import static com.brabetor.metamodel.portfolio.PortfolioType.ID;
import static com.brabetor.metamodel.portfolio.PortfolioType.IS_ALIVE;
import static com.brabetor.metamodel.portfolio.PortfolioType.PORTFOLIO_TYPE;
import static org.apache.commons.lang.BooleanUtils.isFalse;

public class ThirdPartyPortfolioChecker implements SimpleMoChecker {

  @Override
  public FunctionalError check(ManagedObject thirdPartyPortfolioMo, RulesContext rulesContext) {

    Integer ptfId = thirdPartyPortfolioMo.get(PTF_ID);

    ManagedObject portfolioMo = rulesContext.getDb()
        .getQueryBuilder(PortfolioType.INSTANCE, equal(ID, ptfId))
        .select(PortfolioType.CODE)
        .select(IS_ALIVE)
        .select(PORTFOLIO_TYPE)
        .getQuery()
        .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);

    // A portfolio fails when IS_ALIVE is Boolean.FALSE (a null flag passes, since isFalse is false
    // for null), when its type is the GIPS composite type, or when its id is the all-portfolios
    // id. Example: an alive composite portfolio fails on the second test.
    boolean isValid = !(isFalse(portfolioMo.<Boolean>get(IS_ALIVE)) ||
        IntegerUtils.equals(TPortfolioTypeType.MO_GIPS_COMPOSITE.getId(), portfolioMo.<Integer>get(PORTFOLIO_TYPE)) ||
        IntegerUtils.equals(ALL_PORTFOLIOS_ID, ptfId));

    if (isValid) {
      return FunctionalError.NONE;
    } else {
      // The message carries the portfolio code from the loaded row rather than the id held by the
      // link.
      rulesContext.getFollowupHandler().addMessage("PORTF_CODE", Message.error("msg.di.check.third.party.portfolio").set("PORTF_CODE", portfolioMo.<String>get(CODE)), null);
      return FunctionalError.FATAL;
    }
  }

}
