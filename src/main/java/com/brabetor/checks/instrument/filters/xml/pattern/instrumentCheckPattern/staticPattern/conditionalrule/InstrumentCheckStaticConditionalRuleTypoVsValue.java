/*
 * Describes a static conditional rule, rule type 4, that sets a typogen value against a fixed
 * value. It keeps no state beyond what goes to the base constructor. Every override either answers
 * the acceptance test or forwards one step to the processor it is given: the scope check,
 * extraction of each operand, or building the rule. The fixed value needs no lookup, so the rule
 * step adds only a simple operand.
 */
package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticConditionalPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;
import com.brabetor.checks.instrument.filters.xml.scope.InstrumentCheckScopePatternProcessor;

/**
 * <p>Static conditional rule: typogen value vs. fixed value.</p>
 */
@StaticConditionalPattern
@TypoPattern
public class InstrumentCheckStaticConditionalRuleTypoVsValue extends InstrumentCheckPattern {

    /**
     * @param patternParameters
     */
    public InstrumentCheckStaticConditionalRuleTypoVsValue(PatternParameters patternParameters) {
        // Rule type 4: Conditional rule.
        super(patternParameters, 4);
    }

    @Override
    public boolean additionalConditionOnAccept() {
        // Both tests must hold; && skips secondOperandIsValue once the first operand fails the
        // typogen test.
        return this.firstOperandIsTypogen() && this.secondOperandIsValue();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        firstOperandProcessor.extractForTypoVs();
    }

    @Override
    public void checkScope(InstrumentCheckScopePatternProcessor processor) {
        // The typo-versus-value scope check replaces the inherited one and must match the operand
        // kinds tested in additionalConditionOnAccept.
        processor.checkScopeTypoVsValue();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        secondOperandProcessor.extractForVsValue();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // A simple operand carries the fixed value into the rule; the dynamic
        // indicator-versus-value pattern ends with the same call.
        ruleProcessor.addSimpleOperand();
    }
}
