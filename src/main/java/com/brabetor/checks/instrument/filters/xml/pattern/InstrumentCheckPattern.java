/*
 * Base type for rule patterns: each candidate is built over shared PatternParameters and a fixed
 * rule type id, and accept() decides whether it applies to those parameters. Subclasses extract
 * the first operand, the second operand and the rule through the processor objects passed in, and
 * may add a scope check and an extra acceptance condition. The protected helpers classify the
 * first operand by which type id is set and the second operand by the shape of its text form.
 */
package com.brabetor.checks.instrument.filters.xml.pattern;

import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;
import com.brabetor.checks.instrument.filters.xml.scope.InstrumentCheckScopePatternProcessor;

public abstract class InstrumentCheckPattern {

    /**
     * Compared against the text before the first colon of the operand.
     */
    private static final String EXTERNAL_CODE_PARAM = "extcode";

    protected final PatternParameters patternParameters;
    private final int ruleTypeId;

    protected InstrumentCheckPattern(PatternParameters patternParameters, int ruleTypeId) {
        this.patternParameters = patternParameters;
        this.ruleTypeId = ruleTypeId;
    }

    /**
     * The subclass hook runs first, and && short-circuits, so when the hook returns false the rule
     * type id is never compared. Example: a pattern built with ruleTypeId 4 rejects parameters
     * whose ruleTypeId is 5 even when the hook returns true.
     */
    public boolean accept() {
        return additionalConditionOnAccept() && isExpectedRule();
    }

    public abstract void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface pairProcessor);

    public abstract void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface pairProcessor);

    public abstract void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor);

    public void checkScope(InstrumentCheckScopePatternProcessor scopePatternProcessor){
        // Description: Override this method when you require any scope criteria
    }

    protected boolean additionalConditionOnAccept(){
        return true;
    }
    /**
     * Example: operand text "extcode:abc" splits into two parts with the expected prefix, giving
     * true; "extcode:" splits into one part, since split drops trailing empty strings, giving
     * false.
     */
    protected boolean operandIsExternalCode(){
        Object operand = patternParameters.getOperand();
        if (operand == null) {
            return false;
        }
        String[] tableColumn = patternParameters.getOperand().toString().split(":");
        return tableColumn.length == 2 && EXTERNAL_CODE_PARAM.equals(tableColumn[0]);
    }
    /**
     * True for any operand whose text splits into exactly three parts, e.g. "a:b:c"; no prefix is
     * checked.
     */
    protected boolean secondOperandIsTypo() {
        Object operand = patternParameters.getOperand();
        if (operand == null) {
            return false;
        }
        String[] tableColumn = operand.toString().split(":");
        return tableColumn.length == 3;
    }
    /**
     * True for a missing operand as well as for one flagged constant; the operand's text is not
     * inspected.
     */
    protected boolean secondOperandIsValue(){
        return patternParameters.getOperand() == null || patternParameters.isConstantOperand();
    }
    protected boolean firstOperandIsExternalCode(){
        return patternParameters.getExternalCodeTypeId() != null;
    }
    protected boolean firstOperandIsTypogen(){
        return patternParameters.getTypogenTypeId() != null;
    }
    /**
     * True for anything neither three-part nor extcode-prefixed; a null operand also gives true,
     * as both tests return false for it.
     */
    protected boolean secondOperandIsInstrField() {
        return !secondOperandIsTypo() && !operandIsExternalCode();
    }
    /**
     * The first operand's kind is read only from the two type ids, never from the operand itself.
     */
    protected boolean firstOperandIsInstrField() {
        return !firstOperandIsExternalCode() && !firstOperandIsTypogen();
    }
    private boolean isExpectedRule() {
        return ruleTypeId == this.patternParameters.getRuleTypeId();
    }
}
