/*
 * Registers two rule factories for the GIPS load step in the given factory map, each under its own
 * key. The default-data factory wraps a new GipsDefaultDataFunctor in a single AfterCreationRule,
 * and the membership-reasons factory wraps a new GipsMembershipReasonsModificationRuleFunctor in a
 * single PostLoadRule. Each factory call builds a fresh functor from the rule parameters and
 * stream, so functor state is not shared between rules. Map.put replaces any factory already
 * registered under the same key.
 */
package com.brabetor.di.rules.load.gips;

import com.brabetor.core.services.ServicesRepository;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.load.AfterCreationRule;
import com.brabetor.di.rules.postload.PostLoadRule;

import java.util.Map;

/**
 * Additional repository of rules for the load step of adding a new GIPS composite or membership.
 */
public class GipsLoadRulesRepositoryUtils {

    private static final String GIPS_DEFAULT_DATA = "gips.default.data";
    private static final String GIPS_MEMBERSHIPS_REASONS = "gips.membership.reasons";

    public static void addGipsLoadRules(final Map<String, RulesRepository.RuleFactory> rulesFactories) {
        addGipsDefaultDataRule(rulesFactories);
        addGipsMembershipsReasonsRule(rulesFactories);
    }

    private static void addGipsDefaultDataRule(final Map<String, RulesRepository.RuleFactory> rulesFactories) {
        // Only the parameters and stream reach the functor; the other factory arguments are
        // ignored.
        rulesFactories.put(GIPS_DEFAULT_DATA, (final RuleKey ruleKey, final Rule.RuleParameter[] parameters, final Dictionary dictionary,
                final Dictionary.Stream stream, final RulesManager rulesManager, final ServicesRepository servicesRepository) -> new Rule[] { new AfterCreationRule(ruleKey, new GipsDefaultDataFunctor(parameters, stream)) });
    }

    private static void addGipsMembershipsReasonsRule(final Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(GIPS_MEMBERSHIPS_REASONS, (final RuleKey ruleKey, final Rule.RuleParameter[] parameters, final Dictionary dictionary,
                final Dictionary.Stream stream, final RulesManager rulesManager, final ServicesRepository servicesRepository) -> new Rule[] { new PostLoadRule(ruleKey, new GipsMembershipReasonsModificationRuleFunctor(parameters, stream)) });
    }
}
