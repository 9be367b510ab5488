/*
 * Registers three rule factories, one each for index, benchmark and portfolio entity rights. Each
 * factory returns a pair of rules, one fired after creation and one after update, and each wraps
 * an UpdateTechEntityFunctor bound to that type's id field and tech-entity link field. Only the
 * rule key and parameters reach the functor; the factory's other arguments are ignored.
 */
package com.brabetor.di.rules.load;

import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.index.CompositeIndexType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Map;

class TechEntityRulesRepositoryUtils {

  /**
   * Entry point for the loader; Map.put replaces any factory already held under the same key.
   */
  public static void addTechEntityRules(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    addIndexEntityRightsRule(rulesFactories);
    addBenchmarkEntityRightsRule(rulesFactories);
    addPortfolioEntityRightsRule(rulesFactories);
  }

  private static final String INDEX_ENTITY_RIGHTS = "index.entityRights";
  private static void addIndexEntityRightsRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    // Each rule gets its own functor instance, so the creation rule and the update rule batch
    // their updates separately. Building the functor throws when the techEntityId parameter is
    // missing, so that error surfaces when the factory is invoked.
    rulesFactories.put(INDEX_ENTITY_RIGHTS, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
      -> new Rule[] {
        new AfterCreationRule(ruleKey, new UpdateTechEntityFunctor(parameters, ruleKey, CompositeIndexType.ID, CompositeIndexType.TECH_ENTITY_ID)),
        new AfterUpdateRule(ruleKey, new UpdateTechEntityFunctor(parameters, ruleKey, CompositeIndexType.ID, CompositeIndexType.TECH_ENTITY_ID ))});
  }

  private static final String BENCHMARK_ENTITY_RIGHTS = "benchmark.entityRights";
  private static void addBenchmarkEntityRightsRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {

    // Same pattern as the index rule, but keyed on the benchmark id field.
    rulesFactories.put(BENCHMARK_ENTITY_RIGHTS, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
      -> new Rule[] {
        new AfterCreationRule(ruleKey, new UpdateTechEntityFunctor(parameters, ruleKey, BenchmarkType.BENCH_ID, BenchmarkType.TECH_ENTITY_ID)),
        new AfterUpdateRule(ruleKey, new UpdateTechEntityFunctor(parameters, ruleKey, BenchmarkType.BENCH_ID, BenchmarkType.TECH_ENTITY_ID))});
  }

  private static final String PORTFOLIO_ENTITY_RIGHTS = "portfolio.entityRights";
  private static void addPortfolioEntityRightsRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
    rulesFactories.put(PORTFOLIO_ENTITY_RIGHTS, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
      -> new Rule[] {
        new AfterCreationRule(ruleKey, new UpdateTechEntityFunctor(parameters, ruleKey, PortfolioType.ID, PortfolioType.TECH_ENTITY_ID)),
        new AfterUpdateRule(ruleKey, new UpdateTechEntityFunctor(parameters, ruleKey, PortfolioType.ID, PortfolioType.TECH_ENTITY_ID))});
  }
}
