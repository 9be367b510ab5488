/*
 * Describes a static presence and consistency rule, rule type 0, that sets an external code
 * against an instrument field. It keeps no state beyond what it hands to the base constructor. Its
 * overrides answer the acceptance test and forward extraction of each operand and of the rule to
 * the processors they receive. Unlike the field-versus-field pattern, it does not override
 * checkScope, so the inherited scope check applies.
 */
package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.ExternalCodePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticPresencePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

/**
 * <p>Static pattern of presence and consistency: external code vs. instrument field.</p>
 */
@StaticPresencePattern
@ExternalCodePattern
public class InstrumentCheckStaticPatternExternalCodeVsField extends InstrumentCheckPattern {

    /**
     * @param patternParameters
     */
    public InstrumentCheckStaticPatternExternalCodeVsField(PatternParameters patternParameters) {
        // Rule type 0: Static presence and consistency.
        super(patternParameters, 0);
    }

    @Override
    public boolean additionalConditionOnAccept() {
        // Accepts only when the first operand is an external code and the second is an instrument
        // field, and stops at the first failing test.
        return this.firstOperandIsExternalCode() && this.secondOperandIsInstrField();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        firstOperandProcessor.extractForExternalCodeVs();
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
