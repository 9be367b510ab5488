/*
 * Static registry that maps transco rule names to factories; create builds a new rule instance for
 * a known name and returns null for an unknown one. The map is filled once in the static
 * initializer.
 */
package com.brabetor.di.engine.transcos.rules;

import java.util.HashMap;
import java.util.Map;

public class TranscoRulesRepository {
    private static final String MANAGEMENT_COMMENT_IDENTIFICATION = "management.comment.identification";
    private static final String REFERENCE_ASSOCIATION_IDENTIFICATION = "reference.association.identification";

    private static final String INSTRUMENT_TYPOGEN_VALUE = "instrument.typogen.value";

    /**
     * Written only during class initialization and read afterwards by create.
     */
    private static final Map<String, TranscoRuleFactory> transcoRuleFactories = new HashMap<>();

    static {
        registerMgtCommentTranscoRule();
    }

    public static TranscoRule create(String ruleName) {
        TranscoRuleFactory transcoRuleFactory = transcoRuleFactories.get(ruleName);
        // Unknown rule names give null, so callers must check the result before using it.
        if(transcoRuleFactory == null) {
            return null;
        }
        return transcoRuleFactory.createRule();
    }

    /**
     * Registers all three rules, not only the management comment one.
     */
    private static void registerMgtCommentTranscoRule() {
        transcoRuleFactories.put(MANAGEMENT_COMMENT_IDENTIFICATION, ManagementCommentTranscoRule.FACTORY);
        transcoRuleFactories.put(REFERENCE_ASSOCIATION_IDENTIFICATION, ReferenceAssociationTranscoRule.FACTORY);
        transcoRuleFactories.put(INSTRUMENT_TYPOGEN_VALUE, InstrumentTypogenValueTranscoRule.FACTORY);
    }
}
