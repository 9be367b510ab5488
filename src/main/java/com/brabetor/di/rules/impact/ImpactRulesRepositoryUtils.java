/*
 * Registers the impact analysis rule factories under their rule names in a map used by the rules
 * repository. Each factory is a lambda that builds the rules to install when it is invoked: an
 * after-creation rule and an after-update rule, plus modification rules for the period-based
 * variants. For those variants, one CancelAndReplaceRuleStatus is built per factory call and
 * handed to every functor it creates. This lets the load rules and the modification rule observe
 * the same status.
 */
package com.brabetor.di.rules.impact;

import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.di.rules.load.AfterCreationRule;
import com.brabetor.di.rules.load.AfterUpdateRule;
import com.brabetor.di.rules.modification.DeleteTotalReturnResultsModificationRuleFunctor;
import com.brabetor.di.rules.modification.ModificationMoOperationRule;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.gips.GipsReferenceAssocType;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;

import java.util.Map;

public class ImpactRulesRepositoryUtils {

  private static final String COMPOSITE_FEE_ASSOC_IMPACT_ANALYSIS = "composite.fee.assoc.impact.analysis";
  private static final String COMPOSITE_REF_ASSOC_IMPACT_ANALYSIS = "composite.ref.assoc.impact.analysis";
  public static final String IMPACT_ANALYSIS = "impact.analysis";


  // *******************************
  // Composite Fee Assoc ImpactAnalysis Rule Factory
  // *******************************
  private static void addCompositeFeeAssocImpactAnalysisRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    // Map.put replaces any factory already registered under this key.
    rulesFactories.put(COMPOSITE_FEE_ASSOC_IMPACT_ANALYSIS,
      (ruleKey, parameters, dictionary, binding, rulesManager, servicesRepository) -> {

        // Cancel and Replace mechanism
        CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus = new CancelAndReplaceRuleStatus(rulesManager,
         FeeAssocType.INSTANCE);

        // define rules
        Rule beforeRule = new AfterCreationRule(ruleKey, new CompositeFeeAssocImpactAnalysisFunctor(cancelAndReplaceRuleStatus));

        // Each rule receives a new functor instance; only the cancel-and-replace status is shared
        // between them.
        Rule afterRule = new AfterUpdateRule(ruleKey, new CompositeFeeAssocImpactAnalysisFunctor(cancelAndReplaceRuleStatus));

        // The modification rule uses the cancel-and-replace variant of the functor, the
        // counterpart of the two load rules above.
        Rule modificationRule = new ModificationMoOperationRule(ruleKey,
          new CompositeFeeAssocImpactAnalysisWithCancelAndReplaceFunctor(cancelAndReplaceRuleStatus));

        return new Rule[]{beforeRule, afterRule, modificationRule};
      });
  }


  // *******************************
  // Composite Ref Assoc ImpactAnalysis Rule Factory
  // *******************************
  private static void addCompositeRefAssocImpactAnalysisRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(COMPOSITE_REF_ASSOC_IMPACT_ANALYSIS,
      (ruleKey, parameters, dictionary, binding, rulesManager, servicesRepository) -> {

        // Cancel and Replace mechanism
        CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus = new CancelAndReplaceRuleStatus(rulesManager,
         GipsReferenceAssocType.INSTANCE);

        // define rules
        Rule beforeRule = new AfterCreationRule(ruleKey, new CompositeReferenceAssocImpactAnalysisFunctor(cancelAndReplaceRuleStatus));

        Rule afterRule = new AfterUpdateRule(ruleKey, new CompositeReferenceAssocImpactAnalysisFunctor(cancelAndReplaceRuleStatus));

        Rule modificationRule = new ModificationMoOperationRule(ruleKey,
          new CompositeReferenceAssocImpactAnalysisWithCancelAndReplaceFunctor(cancelAndReplaceRuleStatus));

        // Same three-rule shape as the fee association factory, bound to GipsReferenceAssocType
        // instead of FeeAssocType.
        return new Rule[]{beforeRule, afterRule, modificationRule};
      });
  }

  // *******************************
  // ImpactAnalysis Rule Factory
  // *******************************
  private static void addImpactAnalysisRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(IMPACT_ANALYSIS,
      (ruleKey, parameters, dictionary, binding, rulesManager, servicesRepository) -> {

        // define rules
        Rule createRule = new AfterCreationRule(ruleKey, new ImpactAnalysisFunctor(ruleKey, parameters));

        // Parameters are parsed in each ImpactAnalysisFunctor constructor, so a missing or invalid
        // parameter makes this factory throw a MessageException before any rule is returned.
        Rule updateRule = new AfterUpdateRule(ruleKey, new ImpactAnalysisFunctor(ruleKey, parameters));

        // No modification rule and no cancel-and-replace status are set up for the generic rule.
        return new Rule[]{createRule, updateRule};
      });
  }


  // *******************************
  // Life Period Impact Analysis Rule Factory
  // *******************************
  private static void addLifePeriodImpactAnalysisRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put("life.period.impact.analysis",
      (ruleKey, parameters, dictionary, binding, rulesManager, servicesRepository) -> {

        // Cancel and Replace mechanism
        CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus = new CancelAndReplaceRuleStatus(rulesManager,
         PortfolioLifePeriodType.INSTANCE);

        // define rules
        Rule createRule = new AfterCreationRule(ruleKey, new LifePeriodImpactAnalysisFunctor(ruleKey, parameters, cancelAndReplaceRuleStatus));

        // Both load functors get the same status object, so while it is activated their run
        // methods record nothing.
        Rule updateRule = new AfterUpdateRule(ruleKey, new LifePeriodImpactAnalysisFunctor(ruleKey, parameters, cancelAndReplaceRuleStatus));

        Rule modificationRule = new ModificationMoOperationRule(ruleKey,
          new LifePeriodImpactAnalysisWithCancelAndReplaceFunctor(cancelAndReplaceRuleStatus));


        // A second modification rule on the same key deletes total return results through the
        // services repository.
        Rule modificationRule_DeleteTotalReturns = new ModificationMoOperationRule(ruleKey,
          new DeleteTotalReturnResultsModificationRuleFunctor(servicesRepository));

        // Rules are returned in this order: create, update, cancel-and-replace modification, then
        // total-return deletion.
        return new Rule[]{createRule, updateRule, modificationRule, modificationRule_DeleteTotalReturns};
      });
  }

  // *******************************
  // Public API
  // *******************************
  public static void addImpactRules(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    // The four keys are distinct, so the call order does not change which factory ends up under
    // each key.
    addImpactAnalysisRule(rulesFactories);
    addLifePeriodImpactAnalysisRule(rulesFactories);
    addCompositeFeeAssocImpactAnalysisRule(rulesFactories);
    addCompositeRefAssocImpactAnalysisRule(rulesFactories);
  }


}
