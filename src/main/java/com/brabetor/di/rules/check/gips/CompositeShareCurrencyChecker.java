/*
 * Verifies that every GIPS share class of a portfolio uses either the portfolio's currency or a
 * currency that TCurrencyType.areSiblings accepts as its sibling. It takes either a share-class
 * line, checked alone against its parent portfolio, or a portfolio line, whose GIPS shares are all
 * loaded; any other object type throws. Every failing share is reported with its own message, and
 * the result is FATAL if any share failed. Currency rows are loaded once per checker instance, and
 * only when some share's currency differs from the portfolio's.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.di.engine.load.utils.FunctionalError;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TCurrencyType;

import java.io.Serializable;

/**
 * A composite portfolio can have shares whose currency is the portfolio currency, or another currency within the same currency circle,
 * that is USD->USDt or USD.users->USD
 */
public class CompositeShareCurrencyChecker implements CheckRule.SimpleMoCheckerWithStopOnError {

  private final RuleKey ruleKey;
  private final ObjectType drimObjectType;
  private MoSet currencyMoSet; // Lazy cache

  public CompositeShareCurrencyChecker(RuleKey ruleKey) {
    this.ruleKey = ruleKey;
    // Fixed at construction; check branches on it for every line.
    this.drimObjectType = ruleKey.getDrimObjectType();
  }

  @Override
  public FunctionalError check(ManagedObject mo, RulesManager.RulesContext rulesContext, boolean stopOnError) {
    Db db = rulesContext.getDb();
    MoList shareMos;
    ManagedObject portfolioMo;
    if (PortfolioShareClassType.INSTANCE.equals(drimObjectType)) {
      // If the current line is not a GIPS share, it is not checked
      if (mo.get(PortfolioShareClassType.IS_GIPS) == null || !mo.get(PortfolioShareClassType.IS_GIPS)) {
        return FunctionalError.NONE;
      }
      // Wrapping the single line in a list lets the loop below serve both object types.
      shareMos = new MoList(mo);
      portfolioMo = db.getQueryBuilder(PortfolioType.INSTANCE, Constraints.equal(PortfolioType.ID, mo.get(PortfolioShareClassType.PORTF_ID))).selectAll().getQuery()
        .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
    }
    else if (PortfolioType.INSTANCE.equals(drimObjectType)) {
      portfolioMo = mo;
      // Only shares flagged as GIPS take part; a portfolio without any yields an empty list and
      // passes.
      shareMos = db.getQueryBuilder(PortfolioShareClassType.INSTANCE, Constraints.and(
          Constraints.equal(PortfolioShareClassType.PORTF_ID, mo.get(PortfolioType.ID)),
          Constraints.equal(PortfolioShareClassType.IS_GIPS, Boolean.TRUE)
        )).selectAll().getQuery()
        .executeAsMoList();
    }
    else {
      throw new InvalidCodeException("Wrong drim object type in GipsShareCurrencyChecker : " + drimObjectType.getName());
    }

    Integer portfolioCurrencyId = portfolioMo.get(PortfolioType.CURRENCY_ID);
    boolean isCheckOk = true;
    for (ManagedObject shareMo : shareMos) {
      Integer shareCurrencyId = shareMo.get(PortfolioShareClassType.CURRENCY_ID);
      // An identical currency id needs no lookup, so the currency cache is never loaded while
      // every share matches its portfolio.
      if (IntegerUtils.equals(shareCurrencyId, portfolioCurrencyId)) {
        continue;
      }
      MoSet currencyMoSet = getOrLoadCurrencyMos(db);
      ManagedObject shareCurrencyMo = currencyMoSet.getMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, shareCurrencyId));
      ManagedObject portfCurrencyMo = currencyMoSet.getMo(KeyBuilder.createSingle(TCurrencyType.INSTANCE, portfolioCurrencyId));
      // Both currency rows come from the cached set, and a pair that areSiblings accepts passes
      // just like an identical id.
      if (TCurrencyType.areSiblings(shareCurrencyMo, portfCurrencyMo)) {
        continue;
      }

      // The message level is chosen from stopOnError.
      rulesContext.getFollowupHandler().addMessage(null, Message.errorOrWarning("msg.di.gips.shareCurrencyRuleFailed", stopOnError)
        .set("RULE_NAME", ruleKey.getRuleName())
        .set("TABLE", drimObjectType)
        .set("PTF", (Serializable) portfolioMo.get(PortfolioType.NAME))
        .set("SHARE", (Serializable) shareMo.get(PortfolioShareClassType.NAME)), null);
      // The loop continues after a failure so each mismatching share gets its own message before
      // the overall result is decided.
      isCheckOk = false;
    }

    if (!isCheckOk) {
      return FunctionalError.FATAL;
    }
    return FunctionalError.NONE;
  }

  private MoSet getOrLoadCurrencyMos(Db db) {
    // Filled on first need and then reused for every later line handled by this instance; only the
    // ISO code column is explicitly selected.
    if (currencyMoSet == null) {
      currencyMoSet = MoSetBuilder.init().addAll(db.getQueryBuilder(TCurrencyType.INSTANCE).select(TCurrencyType.CURRENCY_ISO_CODE).getQuery().executeAsMoList()).getMoSet();
    }

    return currencyMoSet;
  }
}
