/*
 * Maps rule names to factories that turn a rule key, its parameters and the stream into one or
 * more Rule objects, and maps rule and parameter names to parameter types. Both tables are static
 * and filled once in the static initializer: the helper classes add their factories first, then
 * the local add methods run, and a later put under the same name replaces an earlier one.
 * createRule looks up a factory by the key's rule name, and the parameter helpers read values from
 * a rule's parameter array.
 */
package com.brabetor.di.rules;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.Dictionary.Stream;
import com.brabetor.di.rules.Rule.RuleParameter;
import com.brabetor.di.rules.Rule.RuleParameterKey;
import com.brabetor.di.rules.aggregation.AggregationRule;
import com.brabetor.di.rules.check.CheckRulesRepositoryUtils;
import com.brabetor.di.rules.check.DIStreamsTriggerringImpactAnalysis;
import com.brabetor.di.rules.check.datalock.DataLockFeeScalesFunctor;
import com.brabetor.di.rules.check.datalock.DataLockFunctor;
import com.brabetor.di.rules.check.datalock.DataLockFunctorProvider;
import com.brabetor.di.rules.check.datalock.DataLockPortfolioFunctor;
import com.brabetor.di.rules.check.datalock.DataLockRuleManager;
import com.brabetor.di.rules.check.datalock.DataLockShareNetValueFunctor;
import com.brabetor.di.rules.impact.ImpactRulesRepositoryUtils;
import com.brabetor.di.rules.load.AfterCreationRule;
import com.brabetor.di.rules.load.AfterUpdateRule;
import com.brabetor.di.rules.load.LoadRulesRepositoryUtils;
import com.brabetor.di.rules.modification.IntegrationDateRuleForEventStream;
import com.brabetor.di.rules.modification.ModificationMoOperationRule;
import com.brabetor.di.rules.modification.ModificationRulesRepositoryUtils;
import com.brabetor.di.rules.parameters.FieldsRuleParameter;
import com.brabetor.di.rules.parameters.FilterRuleParameter;
import com.brabetor.di.rules.parameters.FormulaRuleParameter;
import com.brabetor.di.rules.parameters.OtherRuleParameter;
import com.brabetor.di.rules.parameters.TypeRuleParameter;
import com.brabetor.di.rules.postload.PostLoadRulesRepositoryUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RulesRepository {
	public static final String AUTOMATIC_CREATION = "automatic.creation";
	public static final String AGGREGATION = "aggregation";
	public static final String NUMERIC_FIELD_CHECK = "check.numeric.field";
	public static final String LIFE_PERIOD_IMPACT_ANALYSIS = "life.period.impact.analysis";
	private static final String DATA_LOCKING_CHECK = "data.locking";
	public static final String CANCEL_AND_REPLACE = "cancel.and.replace";
	private static final String INSTRUMENT_EVENT_DATE_UPDATE = "update.event.date.when.event.is.about.instrument.characteristics";
	/**
	 * Parameter name read by getStopOnError.
	 */
	private static final String STOPONERROR_PARAMETER = "stopOnError";

	/**
	 * A factory may return several rules for one key, as the data-locking factory does.
	 */
	public interface RuleFactory {
		Rule[] createRules(RuleKey ruleKey, RuleParameter[] parameters, Dictionary dictionary, Dictionary.Stream stream,
						   RulesManager rulesManager, ServicesRepository servicesRepository);
	}

	private final static Map<String, RuleFactory> rulesFactories = new HashMap<>();
	private final static Map<RuleParameterKey, TypeRuleParameter> rulesParametersType = new HashMap<>();

	static  {
		// Order matters: the local puts below run last, so they win over any helper entry with the
		// same name.
		ModificationRulesRepositoryUtils.addModificationRules(rulesFactories);
		CheckRulesRepositoryUtils.addCheckRules(rulesFactories);
		ImpactRulesRepositoryUtils.addImpactRules(rulesFactories);
		LoadRulesRepositoryUtils.addLoadRules(rulesFactories);
		PostLoadRulesRepositoryUtils.addPostloadRules(rulesFactories);

		addAutomaticCreationRule();
		addAggregationRule();
		addDataLockingCheckRule();
		addInstrumentEventDateRule();
	}

	private static void addAutomaticCreationRule() {
		// Automatic creation needs nothing but the key, so the parameters and stream are ignored.
		rulesFactories.put(AUTOMATIC_CREATION, (RuleKey ruleKey, RuleParameter[] parameters, Dictionary dictionary,
												Stream stream, RulesManager rulesManager, ServicesRepository servicesRepository) -> new Rule[]{new AutomaticCreateRule(ruleKey)});
	}

	private static void addAggregationRule() {
		// The aggregated object type is resolved by looking up the stream's name in the
		// dictionary.
		rulesFactories.put(AGGREGATION, (RuleKey ruleKey, RuleParameter[] parameters, Dictionary dictionary,
										 Stream stream, RulesManager rulesManager, ServicesRepository servicesRepository) -> new Rule[]{new AggregationRule(ruleKey, parameters, dictionary, dictionary.getObjectType(stream.getName()), stream)});

		// Only these aggregation parameters get a specific type; any other parameter name falls
		// back to OtherRuleParameter in getParamType.
		rulesParametersType.put(new RuleParameterKey(AGGREGATION, "update"), new FormulaRuleParameter());
		rulesParametersType.put(new RuleParameterKey(AGGREGATION, "constraint"), new FilterRuleParameter());
		rulesParametersType.put(new RuleParameterKey(AGGREGATION, "maxFields"), new FieldsRuleParameter());
		rulesParametersType.put(new RuleParameterKey(AGGREGATION, "minFields"), new FieldsRuleParameter());
		rulesParametersType.put(new RuleParameterKey(AGGREGATION, "averageFields"), new FieldsRuleParameter());
		rulesParametersType.put(new RuleParameterKey(AGGREGATION, "sumFields"), new FieldsRuleParameter());
		rulesParametersType.put(new RuleParameterKey(AGGREGATION, "groupByFields"), new FieldsRuleParameter());
	}

	private static void addDataLockingCheckRule() {
		rulesFactories.put(DATA_LOCKING_CHECK, (RuleKey ruleKey, RuleParameter[] parameters, Dictionary dictionary,
												 Stream stream, RulesManager rulesManager, ServicesRepository servicesRepository) -> {
			DataLockFunctorProvider dataLockFunctorProvider = new DataLockFunctorProvider();
			// The functor comes from the impact analysis registered for the stream name, and the
			// entity parameter is used only when that gives null or the NULL functor.
			DIStreamsTriggerringImpactAnalysis.visit(DIStreamsTriggerringImpactAnalysis.getDIStreamsTriggerringImpactAnalysis(stream.getName()), dataLockFunctorProvider);
			DataLockFunctor dataLockFunctor = dataLockFunctorProvider.getDataLockFunctor();
			if (dataLockFunctor == null || DataLockFunctor.NULL.equals(dataLockFunctor)) {
				String entity = getParamValue("entity", parameters);
				// Portfolio is the fallback: FEE_SCALES and SHARE_NET_VALUE replace it, and any
				// other entity value keeps it.
				dataLockFunctor = new DataLockPortfolioFunctor();
				if (StringUtils.equals(entity, "FEE_SCALES")) {
					dataLockFunctor = new DataLockFeeScalesFunctor();
				}
				if (StringUtils.equals(entity, "SHARE_NET_VALUE")) {
					dataLockFunctor = new DataLockShareNetValueFunctor();
				}
			}
			// The same manager instance is passed to the check rule and to both after-load rules
			// built below, so all three work on one shared state.
			DataLockRuleManager dataLockManager = new DataLockRuleManager(ruleKey, parameters, dataLockFunctor, stream, CheckRulesRepositoryUtils.excludeAllIfError(parameters, true));
			return new Rule[]{CheckRulesRepositoryUtils.getDataLockingCheckRule(ruleKey, dataLockManager), new AfterCreationRule(ruleKey, dataLockManager), new AfterUpdateRule(ruleKey, dataLockManager)};
		});
	}

	private static void addInstrumentEventDateRule() {
		rulesFactories.put(INSTRUMENT_EVENT_DATE_UPDATE, (RuleKey ruleKey, RuleParameter[] parameters, Dictionary dictionary,
														  Stream stream, RulesManager rulesManager, ServicesRepository servicesRepository) -> {
			// Parameters, dictionary and stream are ignored: the rule only wraps a fixed
			// modification handler.
			return new Rule[]{new ModificationMoOperationRule(ruleKey, new IntegrationDateRuleForEventStream())};
		});
	}

	public static boolean exist(String ruleName) {
		return rulesFactories.keySet().contains(ruleName);
	}

	public static TypeRuleParameter getParamType(String ruleName, String paramName) {
		RuleParameterKey ruleParameterKey = new RuleParameterKey(ruleName, paramName);
		TypeRuleParameter parameterType = rulesParametersType.get(ruleParameterKey);
		// Unknown rule and parameter pairs get a new OtherRuleParameter on each call instead of
		// null.
		if (parameterType == null) {
			return new OtherRuleParameter();
		}
		return parameterType;
	}

	public static String getParamValue(String name, RuleParameter[] params) {
		return getParamValue(name, null, params);
	}

	public static String getParamValue(String name, String field, RuleParameter[] params) {
		// Returns the first parameter with this name whose field is null or equals the requested
		// field. Example: with (entity, no field, X) a request for entity gives X for any field,
		// but a parameter whose field is f1 is never returned when the requested field is null.
		for (RuleParameter param : params) {
			String paramField = param.getField();
			if (param.getName().equals(name) && (paramField == null || param.getField().equals(field))) {
				return param.getValue();
			}
		}
		return null;
	}

	public static List<String> getParamFields(String paramName, RuleParameter[] params) {
		// Keeps fields in parameter order, skipping empty ones, and does not remove duplicates.
		List<String> fields = new ArrayList<>();
		for (RuleParameter param : params) {
			if (param.getName().equals(paramName)) {
				String field = param.getField();
				if (!StringUtils.isEmptyString(field)) {
					fields.add(field);
				}
			}
		}
		return fields;
	}

	public static Rule[] createRule(RuleKey ruleKey, RuleParameter[] parameters, Dictionary dictionary,
									Dictionary.Stream stream, RulesManager rulesManager, ServicesRepository servicesRepository) {
		RuleFactory ruleFactory = rulesFactories.get(ruleKey.getRuleName());
		// An unknown rule name gives null rather than an empty array, so callers must check for
		// it.
		if (ruleFactory == null) {
			return null;
		}
		return ruleFactory.createRules(ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository);
	}

	public static boolean isImpactAnalysisRule(String ruleName) {
		// Four names count as impact analysis, among them the data-locking check and the
		// life-period name defined above.
		return DATA_LOCKING_CHECK.equals(ruleName)
				|| "gips.data.locking".equals(ruleName)
				|| "impact.analysis".equals(ruleName)
				|| "life.period.impact.analysis".equals(ruleName);
	}

	public static String getStopOnError(RuleParameter[] parameters){
		// Gives null when the parameter is absent, and only entries without a field are matched.
		return getParamValue(STOPONERROR_PARAMETER, parameters);
	}
}
