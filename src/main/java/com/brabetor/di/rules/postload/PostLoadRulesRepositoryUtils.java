/*
 * Registers the single post-load rule factory, which ignores its parameters and builds one
 * PostLoadRule per call.
 */
package com.brabetor.di.rules.postload;

import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository;

import java.util.Map;

public class PostLoadRulesRepositoryUtils {

	private static final String CREATE_DYNAMIC_GROUP_FOR_AGGREGATED_PORTFOLIO = "create.dynamic.group.for.aggregated.portfolio";

	
	public static void addPostloadRules(Map<String, RulesRepository.RuleFactory> rulesFactories) {
		addCreateDynamicGroupForAggregatedPortfolioRule(rulesFactories);
	}

	private static void addCreateDynamicGroupForAggregatedPortfolioRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
		// A new functor per factory call keeps each rule's batch state separate.
		rulesFactories.put(CREATE_DYNAMIC_GROUP_FOR_AGGREGATED_PORTFOLIO, (ruleKey,ruleParameters,dictionary,stream,rulesManager,servicesRepository)
			-> new Rule[]{new PostLoadRule(ruleKey, new CreateDynamicGroupForAggregatedPortfolioFunctor())});
	}
	
}
