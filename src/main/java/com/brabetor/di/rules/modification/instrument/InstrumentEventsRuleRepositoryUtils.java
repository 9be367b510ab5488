/*
 * Registers rule factories for two instrument event rule keys: event creation and
 * cancel-and-replace. Each factory builds one functor and wraps that same instance in an
 * after-creation rule and an after-update rule. Both triggers therefore share the functor's state.
 */
package com.brabetor.di.rules.modification.instrument;

import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RulesRepository;
import com.brabetor.di.rules.load.AfterCreationRule;
import com.brabetor.di.rules.load.AfterUpdateRule;

import java.util.Map;

public class InstrumentEventsRuleRepositoryUtils {

    /**
     * Key under which the cancel-and-replace factory is stored; only the creation key is public.
     */
    private static final String INSTRUMENT_EVENT_CANCEL_AND_REPLACE = "instrument.event.cancel.and.replace";
    public static final String INSTRUMENT_EVENT_CREATION = "instrument.event.creation";


    /**
     * Entries under either key already in the map are replaced.
     */
    public static void addInstrumentEventsRules(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        addInstrumentEventCreationRule(rulesFactories);
        addInstrumentEventCancelAndReplaceRule(rulesFactories);
    }

    private static void addInstrumentEventCancelAndReplaceRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(INSTRUMENT_EVENT_CANCEL_AND_REPLACE, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> {

            // A new functor is made per factory call and not given the stream.
            InstrumentEventsCancelAndReplaceRuleFunctor functor = new InstrumentEventsCancelAndReplaceRuleFunctor();
            return new Rule[]{
                    new AfterCreationRule(ruleKey, functor),
                    new AfterUpdateRule(ruleKey, functor)
            };
        });
    }

    private static void addInstrumentEventCreationRule(Map<String, RulesRepository.RuleFactory> rulesFactories) {
        rulesFactories.put(INSTRUMENT_EVENT_CREATION, (ruleKey, parameters, dictionary, stream, rulesManager, servicesRepository) -> {
            // The stream is passed so the functor can find which stream field produced a typogen
            // value when applying format overwrite rules.
            InstrumentEventsCreationRuleFunctor functor = new InstrumentEventsCreationRuleFunctor(stream);
            return new Rule[]{
                    new AfterCreationRule(ruleKey, functor),
                    new AfterUpdateRule(ruleKey, functor)
            };
        });
    }

}
