/*
 * Static presence and consistency pattern for the pairing of an instrument field with a typogen
 * value. Each override hands one processing step to the processor it is given by calling that
 * processor's method for the field-vs-typo case. The class declares no fields of its own; any
 * other state is held by the base class, which receives rule type 0.
 */
package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticPresencePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;
import com.brabetor.checks.instrument.filters.xml.scope.InstrumentCheckScopePatternProcessor;

/**
 * <p>Static pattern of presence and consistency: instrument field vs. typogen value.</p>
 */
@StaticPresencePattern
@TypoPattern
public class InstrumentCheckStaticPatternFieldVsTypo extends InstrumentCheckPattern {

    /**
     * @param patternParameters
     */
    public InstrumentCheckStaticPatternFieldVsTypo(PatternParameters patternParameters) {
        // Rule type 0: Static presence and consistency.
        super(patternParameters, 0);
    }

    @Override
    public boolean additionalConditionOnAccept() {
        // Both checks must hold, so this pattern claims only a field first operand paired with a
        // typo second operand; any other pairing is refused.
        return this.firstOperandIsInstrField() && this.secondOperandIsTypo();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        // The first operand is read as a field, matching the first check of
        // additionalConditionOnAccept.
        firstOperandProcessor.extractForFieldVs();
    }

    @Override
    public void checkScope(InstrumentCheckScopePatternProcessor processor) {
        processor.checkScopeFieldVsTypo();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        // The second operand is read as a typo value, matching the second acceptance check.
        secondOperandProcessor.extractForVsTypo();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // The rule is built by adding the typo taken from the operand.
        ruleProcessor.addTypoFromOperand();
    }
}
