package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.dynamicPattern;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.DynamicPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

/**
 * <p>Dynamic pattern of presence and consistency: free indicator vs. fixed value. The rule builders pass the indicator type id in the typogen id slot of the pattern parameters.</p>
 */
@DynamicPattern
public class InstrumentCheckDynamicPatternIndicatorVsValue extends InstrumentCheckPattern {

    /**
     * @param patternParameters
     */
    public InstrumentCheckDynamicPatternIndicatorVsValue(PatternParameters patternParameters) {
        // Rule type 10: Dynamic presence and consistency.
        super(patternParameters, 10);
    }

    @Override
    public boolean additionalConditionOnAccept() {
        return this.firstOperandIsTypogen() && this.secondOperandIsValue();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        firstOperandProcessor.extractForDynamicIndicatorVsValue();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        secondOperandProcessor.extractForDynamicPattern();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        ruleProcessor.addSimpleOperand();
    }
}
