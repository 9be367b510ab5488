/*
 * Builds the named factories for the check rules and adds them to a shared map that the rules
 * repository reads by name. addCheckRules first calls each domain's own registration helper, then
 * adds four rules defined here. Each factory is a lambda that receives the rule key, parameters,
 * dictionary, stream and rules manager and returns an array of Rule objects. Some factories share
 * one state object among the rules in their array, so those rules act as a group.
 * excludeAllIfError and the two public getters are also used on their own.
 */
package com.brabetor.di.rules.check;

import com.brabetor.core.util.StringUtils;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.check.benchmark.BenchmarkCheckRulesRepositoryUtils;
import com.brabetor.di.rules.check.datalock.DataLockFunctor;
import com.brabetor.di.rules.check.datalock.DataLockFunctorProvider;
import com.brabetor.di.rules.check.datalock.DataLockGipsCompositeFunctor;
import com.brabetor.di.rules.check.datalock.DataLockGipsFirmFunctor;
import com.brabetor.di.rules.check.datalock.DataLockRuleManager;
import com.brabetor.di.rules.check.fua.FuaCheckRulesRepositoryUtils;
import com.brabetor.di.rules.check.generics.GenericsCheckRuleRepositoryUtils;
import com.brabetor.di.rules.check.gips.CompositeFeeAssocChecker;
import com.brabetor.di.rules.check.gips.CompositeFeeAssocCheckerWithCancelAndReplace;
import com.brabetor.di.rules.check.gips.CompositeResultConsistencyChecker;
import com.brabetor.di.rules.check.gips.GipsCheckRuleRepositoryUtils;
import com.brabetor.di.rules.check.linkedfund.LinkedFundRulesRepositoryUtils;
import com.brabetor.di.rules.check.portfolio.PortfolioCheckRulesRepositoryUtils;
import com.brabetor.di.rules.check.portfolio.lifeperiod.OverlapChecker;
import com.brabetor.di.rules.check.portfolio.lifeperiod.OverlapCheckerWithCancelAndReplace;
import com.brabetor.di.rules.check.shares.BackFillSettingMoChecker;
import com.brabetor.di.rules.check.shares.ShareCheckRulesRepositoryUtils;
import com.brabetor.di.rules.check.shares.ShareSourceHoldingOneMainChecker;
import com.brabetor.di.rules.check.thirdparty.ThirdPartyCheckRulesRepositoryUtils;
import com.brabetor.di.rules.check.utils.CancelAndReplaceRuleStatus;
import com.brabetor.di.rules.load.AfterCreationRule;
import com.brabetor.di.rules.load.AfterUpdateRule;
import com.brabetor.di.rules.modification.FeeAssocCategoryModificationRuleFunctor;
import com.brabetor.di.rules.modification.ModificationMoOperationRule;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.portfolio.PortfolioLifePeriodType;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Stateless holder of static registration helpers: every map key is a rule name, and every value
 * builds the rules for one use of that name.
 */
public class CheckRulesRepositoryUtils {
    /**
     * Parameter name read by excludeAllIfError; it is passed on to DataLockRuleManager.
     */
    private static final String EXCLUDE_ALL_IF_ERROR_PARAMETER = "excludeAllIfError";
    /**
     * Public so other code can refer to the data locking rule by the same name it is registered
     * under.
     */
    public static final String GIPS_DATA_LOCKING_CHECK = "gips.data.locking";
    private static final String CHECK_ONE_MAIN_SOURCE = "check.at.least.one.main.source";
    private static final String CHECK_BACKFILL = "check.backfill";
    private static final String PORTFOLIO_LIFE_PERIOD_COHERENCY_CHECK = "portfolio.life.period.coherency.check";
    private static final String FEE_CATEGORY_COHERENCY_CHECK = "fee.category.coherency.check";

    /**
     * The map is filled in place and order matters: Map.put replaces any earlier entry, so if two
     * helpers use the same name, the one called later wins.
     */
    public static void addCheckRules(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        LinkedFundRulesRepositoryUtils.addLinkedFundCheckRules(rulesFactories);
        PortfolioCheckRulesRepositoryUtils.addPortfolioCheckRules(rulesFactories);
        GipsCheckRuleRepositoryUtils.addGipsCheckRules(rulesFactories);
        ShareCheckRulesRepositoryUtils.addShareCheckRules(rulesFactories);
        BenchmarkCheckRulesRepositoryUtils.addBenchmarkCheckRules(rulesFactories);
        FuaCheckRulesRepositoryUtils.addFuaCheckRules(rulesFactories);
        ThirdPartyCheckRulesRepositoryUtils.addThirdPartyCheckRules(rulesFactories);
        GenericsCheckRuleRepositoryUtils.addGenericsCheckRules(rulesFactories);

        // These rules are added after the domain helpers, so if a name is reused they replace the
        // domain helpers' entries.
        addPortfolioLifePeriodCoherencyCheckRule(rulesFactories);
        addFeeCategoryCoherencyCheckRule(rulesFactories);

        addGipsDataLockingCheckRule(rulesFactories);

        // addBackFillCheckRule is not called here, so check.backfill is only present if it is
        // added separately.
        addAtLeastOnlyOneSourceAsMainCheckRule(rulesFactories);
    }

    /**
     * Each factory call creates a fresh CancelAndReplaceRuleStatus for portfolio life periods.
     * Both overlap checkers share it, so the plain and the cancel-and-replace checker see the same
     * status. Neither rule has a stop-on-error value.
     */
    private static void addPortfolioLifePeriodCoherencyCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(PORTFOLIO_LIFE_PERIOD_COHERENCY_CHECK, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> {
            final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus = new CancelAndReplaceRuleStatus(rulesManager, PortfolioLifePeriodType.INSTANCE);
            return new Rule[]{
                    new CheckRule(ruleKey, new OverlapChecker(stream, cancelAndReplaceRuleStatus), null),
                    new CheckRule(ruleKey, new OverlapCheckerWithCancelAndReplace(ruleKey, dictionary, stream, cancelAndReplaceRuleStatus), null)};
        });
    }

    /**
     * Registered under the same text as FEE_CATEGORY_COHERENCY_CHECK, written out as a literal.
     */
    private static void addFeeCategoryCoherencyCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put("fee.category.coherency.check", (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> {
            final CancelAndReplaceRuleStatus cancelAndReplaceRuleStatus = new CancelAndReplaceRuleStatus(rulesManager, FeeAssocType.INSTANCE);
            // The modification rule comes first in the array, ahead of the two fee association
            // checkers. Those two checkers share one CancelAndReplaceRuleStatus for FeeAssocType
            // and take their stop-on-error value from the parameters.
            return new Rule[]{
                    new ModificationMoOperationRule(ruleKey, new FeeAssocCategoryModificationRuleFunctor()),
                    new CheckRule(ruleKey, new CompositeFeeAssocChecker(cancelAndReplaceRuleStatus), RulesRepository.getStopOnError(parameters)),
                    new CheckRule(ruleKey, new CompositeFeeAssocCheckerWithCancelAndReplace(ruleKey, dictionary, stream, cancelAndReplaceRuleStatus), RulesRepository.getStopOnError(parameters))};
        });
    }

    /**
     * One checker per factory call, built from the rule key, dictionary and stream, with
     * stop-on-error taken from the parameters.
     */
    private static void addAtLeastOnlyOneSourceAsMainCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(CHECK_ONE_MAIN_SOURCE, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) ->
                new Rule[]{new CheckRule(ruleKey, new ShareSourceHoldingOneMainChecker(ruleKey, dictionary, stream), RulesRepository.getStopOnError(parameters))});
    }

    /**
     * Public, unlike the other add methods. The checker needs no stream or parameters, and
     * stop-on-error is null.
     */
    public static void addBackFillCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(CHECK_BACKFILL, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) ->
                new Rule[]{new CheckRule(ruleKey, new BackFillSettingMoChecker(), null)});
    }

    /**
     * Builds a new checker on each call, with no stop-on-error value.
     */
    @NotNull
    public static CheckRule getCompositionResultConsistencyCheckRule(RuleKey ruleKey) {
        return new CheckRule(ruleKey, new CompositeResultConsistencyChecker(), null);
    }

    /**
     * The data lock manager is itself the checker, so the check rule and the after-creation and
     * after-update rules built from the same manager all act on one object.
     */
    @NotNull
    public static CheckRule getDataLockingCheckRule(RuleKey ruleKey, DataLockRuleManager dataLockManager) {
        return new CheckRule(ruleKey, dataLockManager, null);
    }

    /**
     * Picks a data lock functor from the stream type first, then from the entity parameter, and
     * decides from that whether the audit rules are added.
     */
    private static void addGipsDataLockingCheckRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(GIPS_DATA_LOCKING_CHECK, (RulesRepository.RuleFactory) (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> {
            // The provider is a visitor: visit calls the method that matches the stream name, or
            // visitDefault when the name matches no constant, and the provider keeps the functor
            // and audit flag that call sets.
            final DataLockFunctorProvider dataLockFunctorProvider = new DataLockFunctorProvider();
            DIStreamsTriggerringImpactAnalysis.visit(
                    DIStreamsTriggerringImpactAnalysis.getDIStreamsTriggerringImpactAnalysis(stream.getName()),
                    dataLockFunctorProvider);
            DataLockFunctor dataLockFunctor = dataLockFunctorProvider.getDataLockFunctor();
            boolean audited = dataLockFunctorProvider.isAudited();

            // Fall back to the entity parameter when the stream gives no data lock functor
            if (dataLockFunctor == null || DataLockFunctor.NULL.equals(dataLockFunctor)) {
                // Only consulted when the provider yields no usable functor. Any value other than
                // COMPOSITE or FIRM, or no value, keeps the provider's functor and audit flag.
                String entity = RulesRepository.getParamValue("entity", parameters);

                // Both matches set audited to true, so a COMPOSITE or FIRM entity always gets the
                // three-rule array.
                if (StringUtils.equals(entity, "COMPOSITE")) {
                    dataLockFunctor = new DataLockGipsCompositeFunctor();
                    audited = true;

                } else if (StringUtils.equals(entity, "FIRM")) {
                    dataLockFunctor = new DataLockGipsFirmFunctor();
                    audited = true;
                }
            }

            // excludeAllIfError is off by default here.
            DataLockRuleManager dataLockManager = new DataLockRuleManager(ruleKey, parameters, dataLockFunctor, stream, excludeAllIfError(parameters, false));

            // When audited, one manager instance backs three rules: the check, plus hooks that run
            // after creation and after update. Otherwise only the check rule is returned.
            if (audited) {
                return new Rule[]{
                    getDataLockingCheckRule(ruleKey, dataLockManager),
                    new AfterCreationRule(ruleKey, dataLockManager),
                    new AfterUpdateRule(ruleKey, dataLockManager)};
            }
            return new Rule[]{
                getDataLockingCheckRule(ruleKey, dataLockManager)};
        });
    }

    /**
     * Reads excludeAllIfError from the parameters, falling back to defaultValue only when the
     * parameter is absent.
     */
    public static boolean excludeAllIfError(Rule.RuleParameter[] parameters, boolean defaultValue) {
        String excludeAllIfError = RulesRepository.getParamValue(EXCLUDE_ALL_IF_ERROR_PARAMETER, parameters);

        if (excludeAllIfError == null) {
            return defaultValue;
        }
        // Boolean.valueOf is true only for "true" in any letter case. For example "TRUE" gives
        // true, while "yes" or "1" gives false rather than the default.
        return Boolean.valueOf(excludeAllIfError);
    }
}
