/*
 * Registers the generic check rules into a shared map from rule name to factory, so a rule can be
 * built when configuration names one of these keys. Each factory is a lambda that returns a
 * one-element array holding a CheckRule around a freshly built checker. None of the lambdas use
 * the rulesManager or servicesRepository arguments. Some pass the stop-on-error value read from
 * the parameters, and the rest pass null. Because each factory call builds a new checker,
 * per-instance caches such as the currency map or the entity-group set last only as long as that
 * one rule.
 */
package com.brabetor.di.rules.check.generics;

import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRule;
import com.brabetor.di.rules.check.generics.dataprovider.MixedSourceDataProviderChecker;
import com.brabetor.di.rules.check.generics.dataprovider.OnlySourceSettingDataProviderChecker;
import com.brabetor.di.rules.check.generics.dataprovider.ViewDataProviderChecker;
import com.brabetor.di.rules.check.instrument.InstrumentEventFieldIdChecker;
import com.brabetor.di.rules.load.ExternalComponentSettingChecker;

import java.util.Map;

public class GenericsCheckRuleRepositoryUtils {

    /**
     * Each value is the exact rule name configuration must use to reach its factory; the numeric
     * field check uses an inline literal key instead of a constant.
     */
    private static final String SUM_EQUALS_ONE = "sum.equals.one";
    private static final String ENTITY_SET_CHECK = "check.entityset.consistency";
    private static final String INTEGER_FIELD_CHECK = "check.integer.field";
    private static final String CURRENCY_VALUATION_POINT = "check.currency.valuation.point";
    private static final String SEARCH_DUPLICATED = "search.duplicates";
    private static final String VIEW_DATA_PROVIDER_CHECK = "view.data.provider.check";
    private static final String MIXED_SOURCE_DATA_PROVIDER_CHECK = "mixedsource.data.provider.check";
    private static final String ONLY_SOURCE_DATA_PROVIDER_CHECK = "portfolio.config.source.check";
    private static final String LANGUAGE_CHECK = "language.check";
    private static final String DOUBLE_NOT_EMPTY = "double.fields.not.empty";
    private static final String INSTRUMENT_TYPOGEN_FIELDS_CHECK = "instrument.typogen.fields.check";
    private static final String INSTRUMENT_FIELD_ID_CHECK = "instrument.field.id.check";
private static final String EXTERNAL_COMPONENT_SETTING_CHECK = "external.component.setting.check";

    /**
     * Each add method puts its keys with Map.put, so a factory already in the map under the same
     * key is replaced, and a later call here would override an earlier one.
     */
    public static void addGenericsCheckRules(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	addNumericFieldCheckRule(rulesFactories);
	addIntegerFieldCheckRule(rulesFactories);
	addWeightCheckRule(rulesFactories);
	addEntitySetCheckRule(rulesFactories);
	addSearchDuplicatesCheckRule(rulesFactories);
	addDoubleFieldsNotEmptyCheckRule(rulesFactories);
	addLanguageCheckRule(rulesFactories);
	addBenchmarkCurrencyValuationPointCheckRule(rulesFactories);
	addDataProviderCheckRule(rulesFactories);
	addInstrumentTypogenFieldsCheckRule(rulesFactories);
	addInstrumentFieldIdCheckRule(rulesFactories);
        addExternalComponentSettingCheckRule(rulesFactories);
    }

    /**
     * Passes null instead of the parameters' stop-on-error value, and the checker is built with no
     * arguments, so the rule parameters do not reach it.
     */
    private static void addInstrumentFieldIdCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	rulesFactories.put(INSTRUMENT_FIELD_ID_CHECK, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(
		    ruleKey, new InstrumentEventFieldIdChecker(), null) });
    }

    /**
     * This factory also needs the stream, because EntitySetCheck resolves its configured column
     * through it.
     */
    private static void addEntitySetCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	rulesFactories.put(ENTITY_SET_CHECK, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(
		    ruleKey, new EntitySetCheck(parameters, stream), RulesRepository.getStopOnError(parameters)) });
    }

    /**
     * Registered under the literal key "check.numeric.field", which has no matching constant
     * above.
     */
    private static void addNumericFieldCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	rulesFactories.put("check.numeric.field", (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(
		    ruleKey, new NumericFieldMoChecker(ruleKey, parameters), RulesRepository.getStopOnError(parameters)) });
    }

    private static void addIntegerFieldCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	rulesFactories.put(INTEGER_FIELD_CHECK, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(
		    ruleKey, new IntegerFieldMoChecker(ruleKey, parameters), RulesRepository.getStopOnError(parameters)) });
    }

    /**
     * The weight checker receives the dictionary and the stream as well as the key and parameters,
     * unlike the simpler checkers here.
     */
    private static void addWeightCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	rulesFactories.put(SUM_EQUALS_ONE, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(
		    ruleKey, new WeightSumEqualsOneChecker(ruleKey, parameters, dictionary, stream), RulesRepository.getStopOnError(parameters)) });
    }

    /**
     * One method registers three keys, each with its own checker type built without arguments and
     * with a null stop-on-error value.
     */
    private static void addDataProviderCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	rulesFactories.put(VIEW_DATA_PROVIDER_CHECK, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(ruleKey, new ViewDataProviderChecker(), null) });

	rulesFactories.put(MIXED_SOURCE_DATA_PROVIDER_CHECK, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(ruleKey, new MixedSourceDataProviderChecker(), null) });

	rulesFactories.put(ONLY_SOURCE_DATA_PROVIDER_CHECK, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(ruleKey, new OnlySourceSettingDataProviderChecker(), null) });
    }

    /**
     * The stop-on-error value is null here, so a stopOnError parameter given for this key is not
     * read; the checker itself decides the outcome by returning FATAL.
     */
    private static void addBenchmarkCurrencyValuationPointCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	rulesFactories.put(CURRENCY_VALUATION_POINT, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(
		    ruleKey, new CurrencyValuationPointCheckFunctor(ruleKey, parameters), null) });
    }

    /**
     * Like the weight check, this factory passes the dictionary and the stream to its checker.
     */
    private static void addSearchDuplicatesCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	rulesFactories.put(SEARCH_DUPLICATED, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(
		    ruleKey, new SearchDuplicatesChecker(ruleKey, parameters, dictionary, stream), RulesRepository.getStopOnError(parameters)) });
    }

    /**
     * The language checker is built without arguments, so the rule parameters affect neither the
     * checker nor the stop-on-error value.
     */
    private static void addLanguageCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	rulesFactories.put(LANGUAGE_CHECK, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(
		    ruleKey, new LanguageChecker(), null) });
    }

    /**
     * The checker's constructor validates the "fields" parameter, so a bad configuration throws
     * when the factory runs, not when objects are checked.
     */
    private static void addDoubleFieldsNotEmptyCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	rulesFactories.put(DOUBLE_NOT_EMPTY, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(
		    ruleKey, new DoubleFieldsNotEmptyChecker(ruleKey, parameters), null) });
    }

    /**
     * The typogen checker is built without arguments, with a null stop-on-error value.
     */
    private static void addInstrumentTypogenFieldsCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	rulesFactories.put(INSTRUMENT_TYPOGEN_FIELDS_CHECK, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(
		    ruleKey, new InstrumentTypogenFieldsChecker(), null) });
    }
     /**
      * Registered last in addGenericsCheckRules; its checker is built without arguments and the
      * stop-on-error value is null.
      */
     private static void addExternalComponentSettingCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
	rulesFactories.put(EXTERNAL_COMPONENT_SETTING_CHECK, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository)
		-> new Rule[]{new CheckRule(
		    ruleKey, new ExternalComponentSettingChecker(), null) });
    }
}
