/*
 * Builds the table that maps rule key strings to factories for modification rules.
 * addModificationRules first passes the caller's map to the portfolio, instrument-events and
 * asset-allocation helpers, then registers this class's own keys through one private helper each;
 * two of those helpers also register related check rules through the check utilities. Each factory
 * is a lambda that, when asked for a key, wraps freshly built functors in one or more Rule objects
 * under the supplied ruleKey, passing parameters, dictionary or stream only to the functors whose
 * constructors take them. Because Map.put replaces an existing entry, a key registered later wins
 * over an earlier registration of the same string.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.CheckRulesRepositoryUtils;
import com.brabetor.di.rules.check.portfolio.PortfolioCheckRulesRepositoryUtils;
import com.brabetor.di.rules.load.AfterCreationRule;
import com.brabetor.di.rules.load.AfterUpdateRule;
import com.brabetor.di.rules.load.beforetransco.ClassificationCreationRuleFunctor;
import com.brabetor.di.rules.modification.assetallocation.AssetAllocationIndicatorResultRuleRepositoryUtils;
import com.brabetor.di.rules.modification.instrument.InstrumentEventsRuleRepositoryUtils;
import com.brabetor.di.rules.modification.portfolio.PortfolioModificationRulesRepositoryUtils;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkWeightingsType;
import com.brabetor.metamodel.portfolio.LinkedFundCompoType;

import java.util.Map;

/**
 * Holds no state besides the key constants; calling addModificationRules again on the same map
 * puts this class's keys again with new lambdas of the same shape.
 */
public class ModificationRulesRepositoryUtils {

    /**
     * Each constant is the string a factory is stored under in the map, so renaming one breaks
     * every lookup that still uses the old string, and two constants with equal strings would
     * leave only the later put in effect.
     */
    private static final String AUTOMATIC_BACKFILL_SETTING_END_DATE_UPDATE = "automatic.backfill.setting.endDate.update";

    private static final String AUTOMATIC_BENCHMARK_TYPE_UPDATE = "automatic.benchmarkType.update";

    private static final String CHECK_COMPOSITE_RESULT_IS_ZPERF_PORTFOLIO_LEVEL = "check.composite.result.zperf.portfolio.level";
    private static final String CHECK_COMPOSITE_RESULT_CONSISTENCY = "check.composite.result.consistency";

    private static final String CHECK_GIPS_FIRM_RESULT_FIELDS_LOADED = "check.gips.firm.result.fields.loaded";
    private static final String AUTOMATIC_CONSTITUENT_CREATION = "automatic.constituent.creation";
    private static final String AUTOMATIC_WEIGHTING_CREATION = "automatic.weighting.creation";

    private static final String LINKED_FUND_CONSTITUENT_AUTOMATIC_CREATION = "linkedFund.constituent.automatic.creation";
    private static final String CORP_ACTION_MIL_RATES_RULE = "corpAction.milRates.rule";

    private static final String DISCLOSURE_ASSOCIATION_SWITCH = "disclosure.association.entity.switch";
    private static final String MANAGEMENT_ASSOCIATION_SWITCH = "management.association.entity.switch";
    private static final String DIVIDEND_SEARCH = "dividend.search.rule";
    private static final String FEE_VERSION_SEARCH = "fee.version.search";
    private static final String AUTOMATIC_REBALANCING_UPDATE = "automatic.rebalancing.update";
    /**
     * Public, unlike the other keys, so other classes can refer to the same key string.
     */
    public static final String EFFECTIVE_DATE_ADAPTER = "effective.date.adapter";
    public static final String TYPOGEN_VALUE_NAME_CREATION = "typogen.value.name.creation";

    private static final String COMPOSITE_STRATEGY_RULE_XML_GENERATOR = "composite.strategy.rule.xml.generator";
    private static final String CLASSIFICATION_CREATION = "classification.creation";

    private static final String GIPS_MEMBERSHIPS_UPDATER = "gips.membership.updater";
    private static final String PORTFOLIO_COMPOSITION_SYNCHRONISER = "portfolio.composition.synchronisation";

    private static final String FORMAT_HTML_DESCRIPTION = "format.html.description";
    /**
     * Mutates the caller's map in place, so the map must accept put. The delegated helpers run
     * before the local ones, and the order only matters when two registrations share a key, in
     * which case the later put replaces the earlier factory.
     */
    public static void addModificationRules(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        PortfolioModificationRulesRepositoryUtils.addPortfolioModificationRules(rulesFactories);
        InstrumentEventsRuleRepositoryUtils.addInstrumentEventsRules(rulesFactories);
        AssetAllocationIndicatorResultRuleRepositoryUtils.addAssetAllocationIndicatorResultDeleteRule(rulesFactories);
        AssetAllocationIndicatorResultRuleRepositoryUtils.addAssetAllocationIndicatorResultCreationRule(rulesFactories);

        addCheckBackfillSettingRule(rulesFactories);

        addCheckCompositeResultIsZPerfPortfolioLevelRule(rulesFactories);

        addCheckCompositeResultConsistency(rulesFactories);

        addCheckGipsFirmResultFieldLoaded(rulesFactories);
        addAutomaticConsituentCreationRule(rulesFactories);
        addAutomaticBenchmarkTypeUpdateRule(rulesFactories);
        addAutomaticWeightingCreationRule(rulesFactories);

        addDisclosureAssociationSwitch(rulesFactories);
        addManagementCommentAssociationSwitch(rulesFactories);
        addAutomaticLinkedFundConstituentCreationRule(rulesFactories);

        addCorpActionMilRatesRule(rulesFactories);
        addEffectiveDateAdapterRule(rulesFactories);
        addFeeVersionSearchRule(rulesFactories);
        addDividendSearchRule(rulesFactories);
        addAutomaticRebalancingUpdate(rulesFactories);
        addTypogenValueNameUpdateRule(rulesFactories);
        addCompositeStrategyXmlRuleGeneratorRule(rulesFactories);
        addClassificationCreationRule(rulesFactories);
        addGipsMembershipsUpdateRule(rulesFactories);
        addPortfolioCompositionSynchroniserRule(rulesFactories);
        addFormatHtmlDescriptionRule(rulesFactories);

    }

    /**
     * Also registers the backfill check rule through the check utilities, so this one call covers
     * a check key as well as the end-date update key.
     */
    private static void addCheckBackfillSettingRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        CheckRulesRepositoryUtils.addBackFillCheckRule(rulesFactories);
        // Two rules under one ruleKey, one run after creation and one after update, each built
        // with its own functor instance so any state one functor holds is never shared with the
        // other.
        rulesFactories.put(AUTOMATIC_BACKFILL_SETTING_END_DATE_UPDATE, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
                new AfterCreationRule(ruleKey, new BackfillSettingEndDateUpdateRuleFunctor()),
                new AfterUpdateRule(ruleKey, new BackfillSettingEndDateUpdateRuleFunctor())
        });
    }

    /**
     * Same creation-plus-update pairing as the backfill end-date rule, here with the benchmark
     * type update functor.
     */
    private static void addAutomaticBenchmarkTypeUpdateRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(AUTOMATIC_BENCHMARK_TYPE_UPDATE, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
                new AfterCreationRule(ruleKey, new BenchmarkTypeUpdateRuleFunctor()),
                new AfterUpdateRule(ruleKey, new BenchmarkTypeUpdateRuleFunctor())
        });
    }

    /**
     * A single ModificationMoOperationRule rather than an after-creation/after-update pair; the
     * functor is wrapped by the modification operation rule type.
     */
    private static void addCheckCompositeResultIsZPerfPortfolioLevelRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(CHECK_COMPOSITE_RESULT_IS_ZPERF_PORTFOLIO_LEVEL, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
                new ModificationMoOperationRule(ruleKey, new CompositeResultIsZPerfPortfolioLevelFunctor())});
    }

    /**
     * Returns two rules for one key: the returns functor as a modification rule, then the
     * consistency check rule that CheckRulesRepositoryUtils builds for the same ruleKey, so both
     * are switched on together by this key.
     */
    private static void addCheckCompositeResultConsistency(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(CHECK_COMPOSITE_RESULT_CONSISTENCY, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
                new ModificationMoOperationRule(ruleKey, new CompositeResultReturnsRuleFunctor()),
                CheckRulesRepositoryUtils.getCompositionResultConsistencyCheckRule(ruleKey)});
    }

    /**
     * One modification rule wrapping the GIPS firm result functor; it takes none of the factory
     * arguments besides ruleKey.
     */
    private static void addCheckGipsFirmResultFieldLoaded(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(CHECK_GIPS_FIRM_RESULT_FIELDS_LOADED, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
            new ModificationMoOperationRule(ruleKey, new GipsFirmResultRuleFunctor())
        });
    }

    /**
     * Three keys share ConstituentCreationRuleFunctor and differ only in the entity id given to
     * it: benchmark definition here, benchmark weightings in the next helper, linked fund
     * composition after that.
     */
    private static void addAutomaticConsituentCreationRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(AUTOMATIC_CONSTITUENT_CREATION, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
            new ModificationMoOperationRule(ruleKey, new ConstituentCreationRuleFunctor(BenchmarkDefinitionType.ENTITY_ID))});
    }

    private static void addAutomaticWeightingCreationRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(AUTOMATIC_WEIGHTING_CREATION, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
            new ModificationMoOperationRule(ruleKey, new ConstituentCreationRuleFunctor(BenchmarkWeightingsType.ENTITY_ID))});
    }

    /**
     * The linked-fund variant also passes the entity type id, the stream and the rule parameters,
     * so of the three constituent creation keys only this one depends on per-rule parameters and
     * the stream.
     */
    private static void addAutomaticLinkedFundConstituentCreationRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(LINKED_FUND_CONSTITUENT_AUTOMATIC_CREATION, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
            new ModificationMoOperationRule(ruleKey, new ConstituentCreationRuleFunctor(LinkedFundCompoType.ENTITY_ID, LinkedFundCompoType.ENTITY_TYPE_ID, stream, parameters))});
    }

    /**
     * One modification rule wrapping the corporate action rates functor, built without any factory
     * arguments besides ruleKey.
     */
    private static void addCorpActionMilRatesRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(CORP_ACTION_MIL_RATES_RULE, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
            new ModificationMoOperationRule(ruleKey, new CorpActionMilRatesFunctor())});
    }

    /**
     * The disclosure and management association keys share DisclosureAssociationSwitchRuleFunctor;
     * the constructor flag, true here and false for the management key, is the only difference
     * between them.
     */
    private static void addDisclosureAssociationSwitch(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(DISCLOSURE_ASSOCIATION_SWITCH, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
            new ModificationMoOperationRule(ruleKey, new DisclosureAssociationSwitchRuleFunctor(true))});
    }

    private static void addManagementCommentAssociationSwitch(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(MANAGEMENT_ASSOCIATION_SWITCH, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
            new ModificationMoOperationRule(ruleKey, new DisclosureAssociationSwitchRuleFunctor(false))});
    }

    /**
     * The only factory in this class that hands the dictionary to its functor, together with
     * parameters and stream.
     */
    private static void addDividendSearchRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(DIVIDEND_SEARCH, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
                new ModificationMoOperationRule(ruleKey, new DividendSearchRuleFunctor(parameters, dictionary, stream))});
    }

    /**
     * Registered under the public EFFECTIVE_DATE_ADAPTER key; the functor receives the rule
     * parameters.
     */
    private static void addEffectiveDateAdapterRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(EFFECTIVE_DATE_ADAPTER, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
                new ModificationMoOperationRule(ruleKey, new EffectiveDateAdapterModificationRuleFunctor(parameters))
        });
    }

    /**
     * One modification rule with the fee functor, built without parameters, dictionary or stream.
     */
    private static void addFeeVersionSearchRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(FEE_VERSION_SEARCH, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
                new ModificationMoOperationRule(ruleKey, new FeeModificationRuleFunctor())
        });
    }

    /**
     * Creation-plus-update pair; since RebalancingUpdateRuleFunctor keeps batch updaters in
     * fields, each of the two instances queues its own updates until its commit callback runs.
     */
    private static void addAutomaticRebalancingUpdate(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(AUTOMATIC_REBALANCING_UPDATE, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
                new AfterCreationRule(ruleKey, new RebalancingUpdateRuleFunctor()),
                new AfterUpdateRule(ruleKey, new RebalancingUpdateRuleFunctor())
        });
    }

    /**
     * Registered under the public TYPOGEN_VALUE_NAME_CREATION key; the functor receives the rule
     * parameters.
     */
    private static void addTypogenValueNameUpdateRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(TYPOGEN_VALUE_NAME_CREATION, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
                new ModificationMoOperationRule(ruleKey, new TypogenValueNameModificationRuleFunctor(parameters))
        });
    }

    /**
     * One modification rule wrapping the composite strategy XML generator functor, with no factory
     * arguments besides ruleKey.
     */
    private static void addCompositeStrategyXmlRuleGeneratorRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(COMPOSITE_STRATEGY_RULE_XML_GENERATOR, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
                new ModificationMoOperationRule(ruleKey, new CompositeStrategyRuleXmlGeneratorRuleFunctor())
        });
    }

    /**
     * ClassificationCreationRuleFunctor is imported from the load package and used here as a
     * modification rule; it is the only functor in this class given the ruleKey itself, along with
     * parameters and stream.
     */
    private static void addClassificationCreationRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(CLASSIFICATION_CREATION, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
                new ModificationMoOperationRule(ruleKey, new ClassificationCreationRuleFunctor(parameters, stream, ruleKey))
        });
    }

    /**
     * One modification rule wrapping the membership updater functor, with no factory arguments
     * besides ruleKey.
     */
    private static void addGipsMembershipsUpdateRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(GIPS_MEMBERSHIPS_UPDATER, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
                new ModificationMoOperationRule(ruleKey, new MemberShipsUpdaterModificationRuleFunctor())
        });
    }

    /**
     * Registers the composition synchroniser modification rule, then its companion check rule.
     */
    private static void addPortfolioCompositionSynchroniserRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(PORTFOLIO_COMPOSITION_SYNCHRONISER, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
                new ModificationMoOperationRule(ruleKey, new CompositionSynchroniserModificationRuleFunctor())
        });

        // Runs after the put above, so if this helper stores a factory under the same key string
        // it replaces the one just registered.
        PortfolioCheckRulesRepositoryUtils.addPortfolioCompositionSynchronizerCheckRule(rulesFactories);
    }

    /**
     * Called last by addModificationRules, so nothing later in that method can overwrite this key.
     */
    private static void addFormatHtmlDescriptionRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(FORMAT_HTML_DESCRIPTION, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> new Rule[]{
            new ModificationMoOperationRule(ruleKey, new FormatHtmlDescriptionRuleFunctor())
        });
    }
}
