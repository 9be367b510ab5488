/*
 * Describes a static presence and consistency rule, rule type 0, that sets an external code
 * against a fixed value. It keeps no state beyond what it passes to the base constructor. Each
 * override answers the acceptance test or forwards one extraction step to the processor it
 * receives, and checkScope is inherited unchanged. Because the second side is a fixed value, the
 * rule needs only a simple operand.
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
 * <p>Static pattern of presence and consistency: external code vs. fixed value.</p>
 */
@StaticPresencePattern
@ExternalCodePattern
public class InstrumentCheckStaticPatternExternalCodeVsValue extends InstrumentCheckPattern {

    /**
     * @param patternParameters
     */
    public InstrumentCheckStaticPatternExternalCodeVsValue(PatternParameters patternParameters) {
        // Rule type 0: Static presence and consistency.
        super(patternParameters, 0);
    }

    @Override
    public boolean additionalConditionOnAccept() {
        // Accepts only an external-code first operand paired with a value second operand; && ends
        // the test at the first false result.
        return this.firstOperandIsExternalCode() && this.secondOperandIsValue();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        firstOperandProcessor.extractForExternalCodeVs();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        secondOperandProcessor.extractForVsValue();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // The fixed value enters the rule as a simple operand, the same call used by the
        // typo-versus-value conditional rule.
        ruleProcessor.addSimpleOperand();
    }
}
