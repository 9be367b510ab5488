/*
 * Registers portfolio rule factories in a shared map keyed by rule name, so the rules repository
 * can later build rules from a key. Each factory ignores its parameters, dictionary and services
 * and builds new rule instances on every call. Two of them wrap a functor in a
 * ModificationMoOperationRule; the other two pair an AfterCreationRule with an AfterUpdateRule
 * under the same key. Only the valuation-day factory uses the stream argument, handing it to its
 * functor.
 */
package com.brabetor.di.rules.modification.portfolio;

import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.load.AfterCreationRule;
import com.brabetor.di.rules.load.AfterUpdateRule;
import com.brabetor.di.rules.modification.ModificationMoOperationRule;

import java.util.Map;

public class PortfolioModificationRulesRepositoryUtils {

	private static final String PORTFOLIO_CODE_CHECK = "portfolio.code.check";
	private static final String FEES_MANAGEMENT_COHERENCY = "fees.management.coherency";
	private static final String PORTFOLIO_MANAGER_PORTFOLIO_ASSOCIATIONS_MERGE = "portfolio.manager.portfolio.associations.merge";
	private static final String UPDATE_PORTFOLIO_VALUATION_DAY = "portfolio.valuationDay.coherency";
	
	/**
	 * Each helper puts under a fixed key, so a factory already in the map under that key is
	 * replaced.
	 */
	public static void addPortfolioModificationRules(Map<String, RulesRepository.RuleFactory> rulesFactories) {
		addPortfolioManagerPortfolioAssociationsMergeRule(rulesFactories);
		addPortfolioCodeCheck(rulesFactories);
		addFeesManagementCoherencyRule(rulesFactories);
		addUpdatePortfolioValuationDay(rulesFactories);
	}

	private static void addPortfolioCodeCheck(Map<String, RulesRepository.RuleFactory> rulesFactories) {
		rulesFactories.put(PORTFOLIO_CODE_CHECK, (ruleKey, ruleParameters, dictionary, stream, rulesManager,
				servicesRepository) -> new Rule[] {new ModificationMoOperationRule(ruleKey, new PortfolioCodeCheckerFunctor())});
	}

	private static void addFeesManagementCoherencyRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
		// Creation and update rules get separate functor instances, so no functor state is shared
		// between them.
		rulesFactories.put(FEES_MANAGEMENT_COHERENCY,
				(ruleKey, ruleParameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[] {
						new AfterCreationRule(ruleKey, new PortfolioFeesManagementUpdateLoadFunctor()),
						new AfterUpdateRule(ruleKey, new PortfolioFeesManagementUpdateLoadFunctor()) });
	}

	private static void addPortfolioManagerPortfolioAssociationsMergeRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
		rulesFactories.put(PORTFOLIO_MANAGER_PORTFOLIO_ASSOCIATIONS_MERGE,
				(ruleKey, ruleParameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[] {
						new AfterCreationRule(ruleKey, new PortfolioManagerPortfolioAssociationRuleFunctor()),
						new AfterUpdateRule(ruleKey, new PortfolioManagerPortfolioAssociationRuleFunctor()) });
	}

	/**
	 * The functor resolves its formatted fields from the stream when this factory runs, so that
	 * stream must declare PORTF_NAME, PORTF_VALUATION_DAY and PORTF_VALUATION_FREQ.
	 */
	private static void addUpdatePortfolioValuationDay(Map<String, RulesRepository.RuleFactory> rulesFactories) {
		rulesFactories.put(UPDATE_PORTFOLIO_VALUATION_DAY,
				(ruleKey, ruleParameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[] {
						new ModificationMoOperationRule(ruleKey, new PortfolioValuationDayRuleFunctor(stream)) });
	}

}
