/*
 * Registers rule factories in a map keyed by rule name. When called with a rule key, parameters,
 * dictionary, stream, rules manager and services repository, each factory returns an array of
 * CheckRule objects that wrap one of the portfolio checkers. addPortfolioCheckRules installs only
 * the composition-exists rule and the three setting-type rules. The currency valuation point rule
 * and the hierarchy composition rules are installed only through their own public methods. Putting
 * a name that is already in the map replaces the earlier factory.
 */
package com.brabetor.di.rules.check.portfolio;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Map;

public class PortfolioCheckRulesRepositoryUtils {

	/**
	 * Rule names used as map keys; the three setting-type names all build the same
	 * SettingTypeChecker from the stream, key and parameters.
	 */
	private static final String SETTING_TYPE_CHECK = "check.setting.type";
	private static final String TOTAL_RETURN_SETTING_TYPE_CHECK = "check.total-return.setting.type";
	private static final String ATTRIB_AND_RISK_SETTING_TYPE_CHECK = "check.attribAndRisk.setting.type";
	private static final String PORTFOLIO_COMPOSITION = "portfolio.composition.exists";
	private static final String PORTFOLIO_CONFIG_CURRENCY_VALUATION_POINT_CHECKER = "portfolio.config.currency.valuation.point.checker";
	private static final String PORTFOLIO_COMPOSITION_CHECK = "portfolio.composition.check";
	private static final String PORTFOLIO_COMPOSITION_DATES_CHECK = "portfolio.composition.datescheck";

	/**
	 * Add all the PORTFOLIO check rules.
	 *
	 * @param rulesFactories
	 */
	public static void addPortfolioCheckRules(Map<String, RulesRepository.RuleFactory> rulesFactories) {
		// Only these two groups are installed here; the configuration and hierarchy composition
		// rules need their own add calls.
		addPortfolioCompositionCheckRule(rulesFactories);
		addSettingTypeCheckRule(rulesFactories);
	}

	/**
	 * Add default check rule for PortfolioConfigCurrencyValuationPoint
	 *
	 * @param rulesFactories
	 */
	public static void addDefaultPortfolioConfigCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
		// The checker reads its currencyValuationPointField parameter each time the factory runs,
		// and the CheckRule gets null as its third argument.
		rulesFactories.put(PORTFOLIO_CONFIG_CURRENCY_VALUATION_POINT_CHECKER, (RuleKey ruleKey, Rule.RuleParameter[] parameters, Dictionary dictionary, Dictionary.Stream stream, RulesManager rulesManager, ServicesRepository servicesRepository) -> {
			return new Rule[] { new CheckRule(ruleKey, new PortfolioConfigCurrencyValuationPointChecker(parameters), null) };
		});
	}

	/**
	 * Add the rules checking the portfolio hierarchy composition (no cycle,
	 * non-overlapping dates).
	 *
	 * @param rulesFactories
	 */
	public static void addPortfolioCompositionSynchronizerCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
		rulesFactories.put(PORTFOLIO_COMPOSITION_CHECK,
				(RuleKey ruleKey, Rule.RuleParameter[] parameters, Dictionary dictionary, Dictionary.Stream stream, RulesManager rulesManager, ServicesRepository servicesRepository) -> {
					return new Rule[] { new CheckRule(ruleKey, new CheckPortfolioComposition(), null) };
				});

		rulesFactories.put(PORTFOLIO_COMPOSITION_DATES_CHECK,
				(RuleKey ruleKey, Rule.RuleParameter[] parameters, Dictionary dictionary, Dictionary.Stream stream, RulesManager rulesManager, ServicesRepository servicesRepository) -> {
					 // One status object is shared by both rules built below. The plain dates
					 // checker returns NONE while the status is activated, and the
					 // cancel-and-replace checker only tests coherence while it is activated, so
					 // for any state just one of them does the work.
					 CancelAndReplaceRuleStatus status = new CancelAndReplaceRuleStatus(rulesManager, PortfolioHierarchyCompositionType.INSTANCE);
					// Both rules use the same rule key, and the object type looked up by stream
					// name is the formatted-data type whose columns both checkers read.
					return new Rule[] {
							new CheckRule(ruleKey, new PortfolioHierarchyCompositionDatesChecker(dictionary.getObjectType(stream.getName()), status), null),
							new CheckRule(ruleKey, new PortfolioHierarchyCompositionDatesCheckerWithCancelAndReplace(ruleKey, dictionary, stream, status), null)
					};
				});
	}

	private static void addSettingTypeCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
		rulesFactories.put(SETTING_TYPE_CHECK,
				(RuleKey ruleKey, Rule.RuleParameter[] parameters, Dictionary dictionary, Dictionary.Stream stream, RulesManager rulesManager, ServicesRepository servicesRepository) -> {
					return new Rule[] { new CheckRule(ruleKey, new SettingTypeChecker(stream, ruleKey, parameters), null) };
				});
		rulesFactories.put(TOTAL_RETURN_SETTING_TYPE_CHECK,
				(RuleKey ruleKey, Rule.RuleParameter[] parameters, Dictionary dictionary, Dictionary.Stream stream, RulesManager rulesManager, ServicesRepository servicesRepository) -> {
					return new Rule[] { new CheckRule(ruleKey, new SettingTypeChecker(stream, ruleKey, parameters), null) };
				});
		rulesFactories.put(ATTRIB_AND_RISK_SETTING_TYPE_CHECK,
				(RuleKey ruleKey, Rule.RuleParameter[] parameters, Dictionary dictionary, Dictionary.Stream stream, RulesManager rulesManager, ServicesRepository servicesRepository) -> {
					return new Rule[] { new CheckRule(ruleKey, new SettingTypeChecker(stream, ruleKey, parameters), null) };
				});
	}

	private static void addPortfolioCompositionCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
		rulesFactories.put(PORTFOLIO_COMPOSITION,
				(RuleKey ruleKey, Rule.RuleParameter[] parameters, Dictionary dictionary, Dictionary.Stream stream, RulesManager rulesManager, ServicesRepository servicesRepository) -> {
					// Unlike the other rules here, this one passes the stop-on-error setting from
					// the parameters, and its checker implements the stop-on-error variant of the
					// checker interface.
					return new Rule[] {new CheckRule(ruleKey, new PortfolioCompositionChecker(ruleKey), RulesRepository.getStopOnError(parameters))};
				});
	}

}
