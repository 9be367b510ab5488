package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.dynamicPattern;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.DynamicPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

/**
 * <p>Dynamic pattern of presence and consistency: free indicator vs. another free indicator. The rule builders pass the indicator type id in the typogen id slot of the pattern parameters; the second indicator is given to the builder apart (addOperandCriteria).</p>
 */
@DynamicPattern
public class InstrumentCheckDynamicPatternIndicatorVsIndicator extends InstrumentCheckPattern {

    /**
     * @param patternParameters
     */
    public InstrumentCheckDynamicPatternIndicatorVsIndicator(PatternParameters patternParameters) {
        // Rule type 10: Dynamic presence and consistency.
        super(patternParameters, 10);
    }

    @Override
    public boolean additionalConditionOnAccept() {
        return this.firstOperandIsTypogen() && !this.secondOperandIsValue();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        firstOperandProcessor.extractForDynamicIndicatorVsIndicator();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        secondOperandProcessor.extractForDynamicPattern();
    }

    /**
     * Nothing to add to the rule: the second indicator and the ratio are set by the rule builder.
     */
    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
    }
}
