/*
 * Pairs a rule key with a managed object filter for bypassing creation; visitRule dispatches to
 * the visitor's bypass-creation handler, which can read the filter through getMoFilter.
 */
package com.brabetor.di.rules.load.bypass;

import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.di.rules.Rule;
import com.brabetor.di.rules.RuleKey;

/**
 * rule ByPass for the creation of a line under certain conditions
 */
public class ByPassCreationRule implements Rule {

    private final RuleKey ruleKey;
    private final MoFilter moFilter;

    public ByPassCreationRule(final RuleKey ruleKey, final MoFilter moFilter) {
        this.ruleKey = ruleKey;
        this.moFilter = moFilter;
    }

    @Override
    public void visitRule(final Rule.RuleVisitor visitor) {
        visitor.visitByPassCreationRule(this);
    }

    @Override
    public RuleKey getRuleKey() {
        return ruleKey;
    }

    /**
     * @return the moFilter
     */
    public MoFilter getMoFilter() {
        return moFilter;
    }

}
