/*
 * Fills a shared map of rule factories, keyed by rule name, with GIPS check and modification
 * rules. addGipsCheckRules is the only public entry; it calls one private helper per rule family,
 * and each helper puts a lambda that, when invoked with a rule key, parameters, dictionary,
 * stream, rules manager and services, builds a fresh array of rules. Most factories wrap one
 * SimpleMoChecker in a CheckRule. The strategy-association and pooled-fund factories instead
 * return several rules that share one cancel-and-replace status object. Because Map.put replaces,
 * any factory already stored under one of these keys is overwritten.
 */
package com.brabetor.di.rules.check.gips;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.di.rules.modification.CompositeStrategyAssocModificationRuleFunctor;
import com.brabetor.di.rules.modification.GIPSShareUpdateRuleFunctor;
import com.brabetor.di.rules.modification.ModificationMoOperationRule;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Map;

public class GipsCheckRuleRepositoryUtils {

  /**
   * These rule names are the map keys. Each one is registered exactly once below, so the sixteen
   * keys never overwrite one another.
   */
  private static final String GIPS_MEMBERSHIPS_REASON_IN_CHECK = "gips.membership.reason.in.check";

  private static final String CHECK_SHARE_GIPS_LOM = "check.share.gipsLom";

  private static final String GIPS_CROSS_HOLDING_COHERENCY_CHECK = "gips.cross.holding.coherency.check";

  private static final String CHECK_GIPS_COMPOSITE_IS_LEAF = "check.gips.composite.is.leaf";

  private static final String CHECK_GIPS_DISCLOSURE_ASSOC = "check.gips.disclosure.assoc";

  private static final String GIPS_MEMBERSHIPS_REASON_OUT_CHECK = "gips.membership.reason.out.check";

  private static final String CHECK_PORTF_IS_IN_COMPOSITE_FIRM = "check.portf.is.in.composite.firm";

  private static final String CHECK_COMPOSITE_THRESHOLD = "check.composite.threshold";

  private static final String CHECK_COMPOSITE_LOM_FIRM = "check.composite.lom.firm";

  private static final String CHECK_COMPOSITE_RESULT_IS_ZPERF = "check.composite.result.zperf";

  private static final String COMPOSITE_SHARE_CURRENCY_CHECK = "check.gips.share.currency";

  private static final String ZPERF_CONSISTENCY_CHECK = "check.zperf";

  private static final String CHECK_PORTFOLIO_RETURN_ZPERF = "check.portfolio.return.zperf";

  private static final String GIPS_SHARES = "gips.membership.shares";

  private static final String COMPOSITE_STRATEGY_RULE_ASSOC_COHERENCY_CHECK = "composite.strategy.rule.assoc.coherency.check";

  private static final String POOLED_FUND_COMPOSITION_CHECK = "pooled.fund.composition.check";

  /**
   * The order of these calls does not change the result, because every helper writes a different
   * key. The caller's map is filled in place and must accept puts; nothing is returned.
   */
  public static void addGipsCheckRules(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    addGipsMembershipsReasonsCheckRule(rulesFactories);
    addGipsCrossHoldingCoherencyCheckRule(rulesFactories);
    addGipsDisclosureAssocCheckRule(rulesFactories);
    addGipsCompositeIsLeafCheckRule(rulesFactories);
    addShareGipsLomCheckRule(rulesFactories);
    addCompositeCheckRules(rulesFactories);
    addZPerfConsistencyCheckRule(rulesFactories);
    addPortfolioReturnZPerfCheckRule(rulesFactories);
    addMembershipSharesUpdate(rulesFactories);
    addStrategyRuleAssocCheckRule(rulesFactories);
    addPooledFundCompositionCheckRule(rulesFactories);
  }

  /**
   * The in and out membership-reason checks share one checker class and differ only in the static
   * factory used. Each factory receives the rule parameters and the stream.
   */
  private static void addGipsMembershipsReasonsCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        GIPS_MEMBERSHIPS_REASON_IN_CHECK,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {new CheckRule(
            ruleKey, GipsMembershipInOutReasonCheck.forReasonIn(parameters, stream), null)});
    // This has the same shape as the reason-in entry above; only the key and the forReasonOut
    // factory differ.
    rulesFactories.put(
        GIPS_MEMBERSHIPS_REASON_OUT_CHECK,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {new CheckRule(
            ruleKey, GipsMembershipInOutReasonCheck.forReasonOut(parameters, stream), null)});
  }

  /**
   * The checker has no fields and takes no arguments, and a new one is built on every call of the
   * factory.
   */
  private static void addGipsCrossHoldingCoherencyCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        GIPS_CROSS_HOLDING_COHERENCY_CHECK,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {new CheckRule(
            ruleKey, new GipsCrossHoldingCoherencyChecker(), null)});
  }

  /**
   * Passes the rule key, stream and parameters to the checker. The checker reads the compositeCode
   * parameter and uses the key to build a translated rule description for its error.
   */
  private static void addGipsCompositeIsLeafCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        CHECK_GIPS_COMPOSITE_IS_LEAF,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {new CheckRule(
            ruleKey, new GipsCompositeIsLeafChecker(ruleKey, stream, parameters), null)});
  }

  /**
   * The disclosure-association checker gets the stream and parameters; the rule key reaches only
   * the CheckRule wrapper.
   */
  private static void addGipsDisclosureAssocCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        CHECK_GIPS_DISCLOSURE_ASSOC,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {new CheckRule(
            ruleKey, new GipsDisclosureAssocChecker(stream, parameters), null)});
  }

  /**
   * Passes null as the third CheckRule argument, the slot that the share-currency rule fills from
   * RulesRepository.getStopOnError.
   */
  private static void addShareGipsLomCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        CHECK_SHARE_GIPS_LOM,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {new CheckRule(
            ruleKey, new ShareGipsLomChecker(), null)});
  }

  /**
   * Groups the five composite-level checks. Each registers its own key, so their order does not
   * matter.
   */
  private static void addCompositeCheckRules(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    addCompositeShareCurrencyCheckRule(rulesFactories);
    addPortfIsInCompositeFirmCheckRule(rulesFactories);
    addCompositeThresholdCheckRule(rulesFactories);
    addCompositeLomFirmCheckRule(rulesFactories);
    addCompositeResultIsZperfCheckRule(rulesFactories);
  }

  /**
   * This is the only factory here that reads a stop-on-error setting from the rule parameters and
   * hands it to CheckRule. The checker itself gets just the rule key.
   */
  private static void addCompositeShareCurrencyCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        COMPOSITE_SHARE_CURRENCY_CHECK,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {new CheckRule(
            ruleKey, new CompositeShareCurrencyChecker(ruleKey), RulesRepository.getStopOnError(parameters))});
  }

  /**
   * The checker receives the key, stream and parameters, as the is-leaf checker does.
   */
  private static void addPortfIsInCompositeFirmCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        CHECK_PORTF_IS_IN_COMPOSITE_FIRM,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {new CheckRule(
            ruleKey, new PortfolioIsInCompositeFirmChecker(ruleKey, stream, parameters), null)});
  }

  /**
   * The threshold checker takes no configuration, because its accepted treatment ids are fixed in
   * its own constant list.
   */
  private static void addCompositeThresholdCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        CHECK_COMPOSITE_THRESHOLD,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {new CheckRule(
            ruleKey, new CompositeThresholdChecker(), null)});
  }

  /**
   * Only the parameters reach the firm LOM checker; the key and stream do not.
   */
  private static void addCompositeLomFirmCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        CHECK_COMPOSITE_LOM_FIRM,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {new CheckRule(
            ruleKey, new CompositeFirmLomChecker(parameters), null)});
  }

  /**
   * The checker is built with no arguments and no stop-on-error value.
   */
  private static void addCompositeResultIsZperfCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        CHECK_COMPOSITE_RESULT_IS_ZPERF,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {new CheckRule(
            ruleKey, new CompositeResultIsZPerfChecker(), null)});
  }

  /**
   * Like the composite result check, this checker is created without arguments.
   */
  private static void addZPerfConsistencyCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        ZPERF_CONSISTENCY_CHECK,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {new CheckRule(
            ruleKey, new ZPerfConsistencyChecker(), null)});
  }

  /**
   * This checker is also created without arguments, under its own key.
   */
  private static void addPortfolioReturnZPerfCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        CHECK_PORTFOLIO_RETURN_ZPERF,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {new CheckRule(
            ruleKey, new CompositePortfolioReturnsZPerfChecker(), null)});
  }

  /**
   * Registers a modification rule rather than a check. The share update functor is wrapped in a
   * ModificationMoOperationRule, which takes no stop-on-error argument.
   */
  private static void addMembershipSharesUpdate(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        GIPS_SHARES,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameters,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> new Rule[] {
            new ModificationMoOperationRule(ruleKey, new GIPSShareUpdateRuleFunctor())});
  }

  /**
   * Unlike the single-rule factories, this lambda has a block body because it must build the
   * shared status before the array.
   */
  private static void addStrategyRuleAssocCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        COMPOSITE_STRATEGY_RULE_ASSOC_COHERENCY_CHECK,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameter,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> {
          // One status object is created per factory call and handed to both unicity checkers, so
          // the plain and the cancel-and-replace variants work on the same state. Creating one per
          // checker would give each its own separate state.
          CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus = new CancelAndReplaceRuleStatus(
              rulesManager, CompositeStrategyAssocType.INSTANCE);
          // Four rules are returned under one key, in this array order: the association
          // modification, a coherency check, then the two unicity checks.
          return new Rule[] {
              new ModificationMoOperationRule(ruleKey, new CompositeStrategyAssocModificationRuleFunctor()),
              new CheckRule(ruleKey, new CompositeStrategyAssocCoherencyChecker(), null),
              new CheckRule(ruleKey,
                  new CompositeStrategyAssocUnicityChecker(cancelAndReplaceRuleStatus), null),
              new CheckRule(ruleKey, new CompositeStrategyAssocUnicityCheckerWithCancelAndReplace(
                  ruleKey, dictionary, stream, cancelAndReplaceRuleStatus), null)};
        });
  }

  /**
   * Mirrors the strategy-association factory, but without a modification rule.
   */
  private static void addPooledFundCompositionCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(
        POOLED_FUND_COMPOSITION_CHECK,
        (RuleKey ruleKey,
            Rule.RuleParameter[] parameter,
            Dictionary dictionary,
            Dictionary.Stream stream,
            RulesManager rulesManager,
            ServicesRepository servicesRepository) -> {
          // As in the strategy factory, a single status object, here bound to the portfolio
          // hierarchy composition type, is shared by both composition checkers of this call.
          CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus = new CancelAndReplaceRuleStatus(
              rulesManager, PortfolioHierarchyCompositionType.INSTANCE);
          // Returns two check rules, the plain composition check first. Both use the same key and
          // carry no stop-on-error value.
          return new Rule[] {
              new CheckRule(ruleKey, new PooledFundCompositeCompositionChecker(cancelAndReplaceRuleStatus), null),
              new CheckRule(ruleKey,
                  new PooledFundCompositeCompositionCheckerWithCancelAndReplace(ruleKey, dictionary, stream,
                      cancelAndReplaceRuleStatus), null)};
        });
  }

}
