/*
 * Describes a static presence and consistency rule, rule type 0, that sets an external code
 * against a typogen value. It is the only presence pattern here that carries both the
 * external-code and the typo marker annotations. It keeps no state beyond what goes to the base
 * constructor, and each override answers the acceptance test or forwards one step to the processor
 * it is handed. It inherits checkScope unchanged.
 */
package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.ExternalCodePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticPresencePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

/**
 * <p>Static pattern of presence and consistency: external code vs. typogen value.</p>
 */
@StaticPresencePattern
@ExternalCodePattern
@TypoPattern
public class InstrumentCheckStaticPatternExternalCodeVsTypo extends InstrumentCheckPattern {

    /**
     * @param patternParameters
     */
    public InstrumentCheckStaticPatternExternalCodeVsTypo(PatternParameters patternParameters) {
        // Rule type 0: Static presence and consistency.
        super(patternParameters, 0);
    }

    @Override
    public boolean additionalConditionOnAccept() {
        // Both tests must pass; && skips the typo test when the first operand is not an external
        // code.
        return this.firstOperandIsExternalCode() && this.secondOperandIsTypo();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        firstOperandProcessor.extractForExternalCodeVs();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        // The typo on the second side is extracted here and taken back out of the operand by
        // addTypoFromOperand in extractRule.
        secondOperandProcessor.extractForVsTypo();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        ruleProcessor.addTypoFromOperand();
    }
}
