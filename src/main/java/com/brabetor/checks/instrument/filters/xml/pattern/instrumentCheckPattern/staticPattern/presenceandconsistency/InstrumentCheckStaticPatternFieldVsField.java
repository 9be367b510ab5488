/*
 * Describes a static presence and consistency rule, rule type 0, in which both operands are
 * instrument fields. It keeps no state beyond what goes to the base constructor. Each override
 * answers the acceptance test or forwards one step to the processor passed in: the scope check,
 * extraction of each operand, or building the rule. It is the only presence pattern shown that
 * overrides checkScope, and it uses the field-versus-field scope method.
 */
package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticPresencePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;
import com.brabetor.checks.instrument.filters.xml.scope.InstrumentCheckScopePatternProcessor;

/**
 * <p>Static pattern of presence and consistency: instrument field vs. instrument field.</p>
 */
@StaticPresencePattern
public class InstrumentCheckStaticPatternFieldVsField extends InstrumentCheckPattern {

    /**
     * @param patternParameters
     */
    public InstrumentCheckStaticPatternFieldVsField(PatternParameters patternParameters) {
        // Rule type 0: Static presence and consistency.
        super(patternParameters, 0);
    }

    @Override
    public boolean additionalConditionOnAccept() {
        // Both operands must be instrument fields; && skips the second test once the first fails.
        return this.firstOperandIsInstrField() && this.secondOperandIsInstrField();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        firstOperandProcessor.extractForFieldVs();
    }

    @Override
    public void checkScope(InstrumentCheckScopePatternProcessor processor) {
        // The field-versus-field scope check replaces the inherited one and must match the two
        // field tests in additionalConditionOnAccept.
        processor.checkScopeFieldVsField();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        secondOperandProcessor.extractForVsField();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // The rule gets a field for the operand, matching extractForVsField on the second side.
        ruleProcessor.addFieldForOperand();
    }
}
