/*
 * Immutable inputs that every pattern tests: optional typogen and external code type ids for the
 * first operand, the second operand as any Object with a constant flag, and the rule type id.
 */
package com.brabetor.checks.instrument.filters.xml.pattern;

public class PatternParameters {
    private final Integer typogenTypeId;
    private final Integer externalCodeTypeId;
    private final Object operand;

    private final boolean constantOperand;
    private final int ruleTypeId;

    public PatternParameters(Integer typogenTypeId, Integer externalCodeTypeId, Object operand, boolean constantOperand, int ruleTypeId) {
        this.typogenTypeId = typogenTypeId;
        this.externalCodeTypeId = externalCodeTypeId;
        this.operand = operand;
        this.constantOperand = constantOperand;
        this.ruleTypeId = ruleTypeId;
    }

    public Integer getTypogenTypeId() { return typogenTypeId; }

    public Integer getExternalCodeTypeId() { return externalCodeTypeId; }

    public Object getOperand() { return operand; }

    public boolean isConstantOperand()
    {
        return this.constantOperand;
    }

    /**
     * Package-private, so only code in this package, such as the pattern's rule-type test, can
     * read it.
     */
    int getRuleTypeId() {
        return ruleTypeId;
    }
}
