/*
 * Registers two rule factories under their configuration keys in the given factory map. Each
 * factory builds one functor and returns it wrapped in both an after-creation rule and an
 * after-update rule, so a single instance handles both events.
 */
package com.brabetor.di.rules.modification.assetallocation;

import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.load.AfterCreationRule;
import com.brabetor.di.rules.load.AfterUpdateRule;

import java.util.Map;

public class AssetAllocationIndicatorResultRuleRepositoryUtils {
    /**
     * Configuration key for the cancel-and-replace rule, whose functor takes no parameters.
     */
    private static final String ASSET_ALLOCATION_RESULT_CANCEL_AND_REPLACE = "asset.allocation.result.cancel.and.replace";
    /**
     * Configuration key for the indicator result creation rule, whose functor is built from the
     * rule parameters.
     */
    private static final String ASSET_ALLOCATION_INDICATOR_RESULT_CREATION = "asset.allocation.indicator.result.creation";

    public static void addAssetAllocationIndicatorResultDeleteRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(ASSET_ALLOCATION_RESULT_CANCEL_AND_REPLACE, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> {
            // One functor per factory call is shared by both rules, so its state serves created
            // and updated rows alike.
            AssetAllocationResultCancelAndReplaceRuleFunctor functor = new AssetAllocationResultCancelAndReplaceRuleFunctor();
            return new Rule[]{
                    new AfterCreationRule(ruleKey, functor),
                    new AfterUpdateRule(ruleKey, functor)
            };
        });
    }

    public static void addAssetAllocationIndicatorResultCreationRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(ASSET_ALLOCATION_INDICATOR_RESULT_CREATION, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> {
            // Sharing the functor means both rules use the same indicator type cache and batch
            // creators, which are closed through its on-commit functor.
            AssetAllocationIndicatorResultCreationRuleFunctor functor = new AssetAllocationIndicatorResultCreationRuleFunctor(parameters);
            return new Rule[]{
                    new AfterCreationRule(ruleKey, functor),
                    new AfterUpdateRule(ruleKey, functor)
            };
        });
    }
}
