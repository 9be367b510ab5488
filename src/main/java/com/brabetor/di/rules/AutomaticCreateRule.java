/*
 * Holds only its rule key, and when visited it hands itself to the visitor's automatic-creation
 * callback.
 */
package com.brabetor.di.rules;

public class AutomaticCreateRule implements Rule {
    private final RuleKey ruleKey;

    public AutomaticCreateRule(RuleKey ruleKey) {
        this.ruleKey = ruleKey;
    }

    @Override
    public void visitRule(RuleVisitor visitor) {
        visitor.visitAutomaticCreation(this);
    }

    @Override
    public RuleKey getRuleKey() {
        return ruleKey;
    }

}
