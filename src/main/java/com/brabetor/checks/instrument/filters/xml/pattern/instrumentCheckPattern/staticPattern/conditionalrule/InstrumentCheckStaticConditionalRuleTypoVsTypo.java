/*
 * Describes a static conditional rule, rule type 4, in which both operands are typogen values. It
 * holds no state of its own beyond the parameters and type code given to the base constructor.
 * Each override answers the acceptance test or forwards one step to the processor it receives: the
 * scope check, extraction of each operand, or building the rule. It differs from its conditional
 * siblings only in the typo-specific second-side calls.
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
 * <p>Static conditional rule: typogen value vs. typogen value.</p>
 */
@StaticConditionalPattern
@TypoPattern
public class InstrumentCheckStaticConditionalRuleTypoVsTypo extends InstrumentCheckPattern {

    /**
     * @param patternParameters
     */
    public InstrumentCheckStaticConditionalRuleTypoVsTypo(PatternParameters patternParameters) {
        // Rule type 4: Conditional rule.
        super(patternParameters, 4);
    }

    @Override
    public boolean additionalConditionOnAccept() {
        // Accepts only when the first operand is a typogen and the second is a typo; && stops
        // early if the first test fails.
        return this.firstOperandIsTypogen() && this.secondOperandIsTypo();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        firstOperandProcessor.extractForTypoVs();
    }

    @Override
    public void checkScope(InstrumentCheckScopePatternProcessor processor) {
        // The typo-versus-typo scope check replaces the inherited one and must match the operand
        // kinds accepted above.
        processor.checkScopeTypoVsTypo();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        secondOperandProcessor.extractForVsTypo();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // The rule takes a typo from the operand, where the sibling conditional rules add a field,
        // an external code or a simple operand instead.
        ruleProcessor.addTypoFromOperand();
    }
}
