/*
 * Registers factories for three linked-fund check rules in the given map under fixed keys. Each
 * factory ignores its configuration arguments except the key and returns a single CheckRule
 * wrapping a fresh checker, so every rule built gets its own checker state, including a new, empty
 * source-holding cache for the composition check. Because put replaces existing entries, these
 * factories overwrite any already stored under the same keys.
 */
package com.brabetor.di.rules.check.linkedfund;

import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;

import java.util.Map;

public class LinkedFundRulesRepositoryUtils {

    /**
     * The three strings are the map keys under which rule configurations find these factories;
     * changing one changes the name a configuration must use.
     */
    private static final String LINKED_FUND_CUT_OFF_DATE_CHECK = "linkedFund.cutOffDate.check";
    private static final String LINKED_FUND_SHARE_UNIQUENESS_CHECK = "linkedFund.share.uniqueness.check";
    private static final String LINKED_FUND_COMPO_COHERENCY_CHECK = "linkedFund.compo.coherency.check";
	
	/**
	 * The keys are distinct, so the call order does not affect the resulting map.
	 */
	public static void addLinkedFundCheckRules(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	    addLinkedFundCompoCoherencyCheckRule(rulesFactories);
	    addLinkedFundCutOffDateCheckRule(rulesFactories);
	    addLinkedFundShareUniquenessCheckRule(rulesFactories);
	}

    private static void addLinkedFundCutOffDateCheckRule(
            Map<String, RulesRepository.RuleFactory> rulesFactories) {
        // Each call builds a new checker; of the lambda arguments only key is passed on.
        rulesFactories.put(LINKED_FUND_CUT_OFF_DATE_CHECK, (key, parameters, dictionary, stream,
                rulesManager, servicesRepository) -> {
            return new Rule[] { new CheckRule(key, new CheckLinkedFundCutOffDate(), null) };
        });
    }

    private static void addLinkedFundShareUniquenessCheckRule(
            Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(LINKED_FUND_SHARE_UNIQUENESS_CHECK, (key, parameters, dictionary, stream,
                rulesManager, servicesRepository) -> {
            return new Rule[] { new CheckRule(key, new CheckLinkedFundShareUniqueness(), null) };
        });
    }
    
    private static void addLinkedFundCompoCoherencyCheckRule(
            Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(LINKED_FUND_COMPO_COHERENCY_CHECK, (key, parameters, dictionary, stream,
                rulesManager, servicesRepository) -> {
            // A fresh CheckLinkedFundCompoCoherency per built rule means its cache is loaded on
            // that rule's first check.
            return new Rule[] { new CheckRule(key, new CheckLinkedFundCompoCoherency(), null) };
        });
    }
    
}
