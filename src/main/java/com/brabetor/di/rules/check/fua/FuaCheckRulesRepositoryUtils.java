/*
 * Registers the factories for the two FUA check rules in the shared factory map under their rule
 * keys; addFuaCheckRules adds both.
 */
package com.brabetor.di.rules.check.fua;

import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;

import java.util.Map;

public class FuaCheckRulesRepositoryUtils {
	
	private static final String FUA_COMPOSITION_CHECK = "fua.composition.check";
	public static final String FUA_COHERENCY_CHECK = "fua.coherency.check";

	private static void addFuaCoherencyCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories)
	{
		// The coherency checker receives the rule parameters, from which it reads its three
		// message field names.
		rulesFactories.put(FUA_COHERENCY_CHECK,
			(ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) ->
				new Rule[]
				{
					new CheckRule(ruleKey, new CheckFuaCoherency(parameters), null)
				});
	}
	
	private static void addFuaCompositionCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories)
	{
		// Each factory call builds a new checker, so a composition checker's caches belong to one
		// rule and are filled on its first check.
		rulesFactories.put(FUA_COMPOSITION_CHECK,
			(ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) ->
				new Rule[]
				{
						new CheckRule(ruleKey, new CheckFuaComposition(), null)
				});
	}

		
	public static void addFuaCheckRules(Map<String, RulesRepository.RuleFactory> rulesFactories)
	{
		addFuaCoherencyCheckRule(rulesFactories);
		addFuaCompositionCheckRule(rulesFactories);
	}

}
