/*
 * Describes one static conditional rule, rule type 4, in which a typogen value is set against an
 * external code. It keeps no state beyond what it passes to the base constructor. Each override
 * either answers the acceptance test or forwards one extraction step to the processor it is
 * handed. Unlike the field, typo and value conditional variants, it does not override checkScope,
 * so the inherited scope check applies.
 */
package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.ExternalCodePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticConditionalPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

/**
 * <p>Static conditional rule: typogen value vs. external code.</p>
 */
@StaticConditionalPattern
@ExternalCodePattern
@TypoPattern
public class InstrumentCheckStaticConditionalRuleTypoVsExternalCode extends InstrumentCheckPattern {

    /**
     * @param patternParameters
     */
    public InstrumentCheckStaticConditionalRuleTypoVsExternalCode(PatternParameters patternParameters) {
        // Rule type 4: Conditional rule.
        super(patternParameters, 4);
    }

    @Override
    public boolean additionalConditionOnAccept() {
        // Both tests must pass, and && skips operandIsExternalCode whenever the first operand is
        // not a typogen.
        return this.firstOperandIsTypogen() && this.operandIsExternalCode();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        // The first side uses the same typo extraction as every typo-first conditional rule, so
        // only the second side and the rule step set this class apart.
        firstOperandProcessor.extractForTypoVs();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        secondOperandProcessor.extractForVsExternalCode();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // The rule step adds an external code for the operand, matching the external-code
        // extraction just above.
        ruleProcessor.addExternalCodeForOperand();
    }
}
