package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.dynamicPattern;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.DynamicPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

/**
 * <p>Dynamic spike pattern: a free indicator compared with its value on the previous date, within a ratio. The rule builders pass the indicator type id in the typogen id slot of the pattern parameters and set the ratio themselves.</p>
 */
@DynamicPattern
public class InstrumentCheckDynamicPatternIndicatorVsIndicatorRatio extends InstrumentCheckPattern {

    /**
     * @param patternParameters
     */
    public InstrumentCheckDynamicPatternIndicatorVsIndicatorRatio(PatternParameters patternParameters) {
        // Rule type 11: Dynamic spike.
        super(patternParameters, 11);
    }

    @Override
    public boolean additionalConditionOnAccept() {
        return this.firstOperandIsTypogen();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        firstOperandProcessor.extractForDynamicIndicatorVsIndicatorWithRatio();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        secondOperandProcessor.extractForDynamicIndicatorVsIndicatorWithRatio();
    }

    /**
     * Nothing to add to the rule: the second indicator and the ratio are set by the rule builder.
     */
    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
    }
}
