/*
 * Registers two check rule factories under fixed keys in a caller-supplied map. Each factory, when
 * invoked with a rule key and its parameters, returns a one-element array holding a CheckRule that
 * wraps a checker: the benchmark definition checker or the benchmark constituent functor.
 */
package com.brabetor.di.rules.check.benchmark;

import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.CheckRulesRepositoryUtils;

import java.util.Map;

public class BenchmarkCheckRulesRepositoryUtils
{
  private static final String AUTOMATIC_CONSTITUENT_CHECK = "automatic.constituent.check";
  private static final String BENCHMARK_DEFINITION_CHECK = "benchmark.definition.check";


  public static void addBenchmarkCheckRules(Map <String, RulesRepository.RuleFactory> rulesFactories)
  {
    addBenchmarkDefinitionCheckRule(rulesFactories);
    addAutomaticConsituentCheckRule(rulesFactories);
  }


  private static void addAutomaticConsituentCheckRule(Map <String, RulesRepository.RuleFactory> rulesFactories)
  {
    // put replaces any factory already stored under the same key. The functor's flag comes from
    // CheckRulesRepositoryUtils.excludeAllIfError applied to the rule parameters, and decides
    // between FATAL and BY_PASS on failure.
    rulesFactories.put(AUTOMATIC_CONSTITUENT_CHECK,
                       (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) ->
                       new Rule[] {
                           new CheckRule(
                               ruleKey,
                               new BenchmarkConstituentCheckRuleFunctor(CheckRulesRepositoryUtils.excludeAllIfError(parameters, true)),
                               null
                               )});
  }


  private static void addBenchmarkDefinitionCheckRule(Map <String, RulesRepository.RuleFactory> rulesFactories)
  {
    // A new BenchmarkDefinitionChecker is created on every factory call, so its cached definition
    // set lives only as long as the rule built here.
    rulesFactories.put(BENCHMARK_DEFINITION_CHECK,
                       (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) ->
                       new Rule [] {
                           new CheckRule(
                               ruleKey,
                               new BenchmarkDefinitionChecker(),
                               null
                               )});
  }
}
