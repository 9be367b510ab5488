/*
 * Registers the third-party check rules in a shared factory map, each under its own string key.
 * Every factory, when called, builds a one-element Rule array holding a CheckRule that wraps a
 * checker and takes its stop-on-error setting from the rule parameters. addThirdPartyCheckRules is
 * the single public entry point and fills in five keys; because Map.put replaces, an earlier entry
 * under the same key is overwritten.
 */
package com.brabetor.di.rules.check.thirdparty;

import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository.RuleFactory;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.di.rules.load.RatingValueHasChangedChecker;
import com.brabetor.metamodel.thirdparty.ThirdPartyTypogenType;

import java.util.Map;

import static com.brabetor.di.rules.RulesRepository.getStopOnError;

public class ThirdPartyCheckRulesRepositoryUtils {

  /**
   * The typogen consistency key and the rating consistency key both map to
   * RatingConsistencyChecker, with its flag set to false and true respectively.
   */
  private static final String THIRD_PARTY_TYPOGEN_CONSISTENCY_CHECK = "third.party.typogen.consistency.check";
  private static final String RATING_BYPASS_CREATION_VALUE_HAS_NOT_CHANGED = "rating.bypass.creation.value.has.not.changed";
  private static final String RATING_CONSISTENCY_CHECK = "rating.consistency.check";

  private static final String THIRD_PARTY_PORTFOLIO_CLIENT_CHECK = "check.third.party.portfolio.client";
  private static final String THIRD_PARTY_PORTFOLIO_CHECK = "check.third.party.portfolio";

  public static void addThirdPartyCheckRules(Map<String, RuleFactory> rulesFactories) {
    addThirdPartyTypogenCheckRule(rulesFactories);
    addThirdPartyRatingsCheckRule(rulesFactories);
    addThirdPartyPortfolioClientCheckRule(rulesFactories);
    addThirdPartyPortfolioCheckRule(rulesFactories);
  }

  private static void addThirdPartyTypogenCheckRule(Map<String, RuleFactory> rulesFactories) {
    rulesFactories.put(THIRD_PARTY_TYPOGEN_CONSISTENCY_CHECK, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> {
      return new Rule[]{new CheckRule(ruleKey, new RatingConsistencyChecker(false), getStopOnError(parameters))};
    });
  }

  private static void addThirdPartyRatingsCheckRule(Map<String, RuleFactory> rulesFactories) {
    rulesFactories.put(RATING_BYPASS_CREATION_VALUE_HAS_NOT_CHANGED, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> {
      // The status object is bound to the third-party typogen type, so the checker can ask the
      // rules manager whether a cancel.and.replace rule exists for that type; a new one is made
      // each time the factory runs.
      CancelAndReplaceRuleStatus cancelAndReplaceStatus = new CancelAndReplaceRuleStatus(rulesManager, ThirdPartyTypogenType.INSTANCE);
      return new Rule[]{new CheckRule(ruleKey, new RatingValueHasChangedChecker(cancelAndReplaceStatus), getStopOnError(parameters))};
    });

    rulesFactories.put(RATING_CONSISTENCY_CHECK, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> {
      return new Rule[]{new CheckRule(ruleKey, new RatingConsistencyChecker(true), getStopOnError(parameters))};
    });
  }

  private static void addThirdPartyPortfolioClientCheckRule(Map<String, RuleFactory> rulesFactories) {
    // Neither portfolio checker has fields, so creating a fresh instance on each factory call
    // carries no per-rule state.
    rulesFactories.put(THIRD_PARTY_PORTFOLIO_CLIENT_CHECK, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) ->
        new Rule[]{new CheckRule(ruleKey, new ThirdPartyPortfolioClientChecker(), getStopOnError(parameters))});
  }

  private static void addThirdPartyPortfolioCheckRule(Map<String, RuleFactory> rulesFactories) {
    rulesFactories.put(THIRD_PARTY_PORTFOLIO_CHECK, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) ->
        new Rule[]{new CheckRule(ruleKey, new ThirdPartyPortfolioChecker(), getStopOnError(parameters))});
  }

}
