package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.acrossonecriteria;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.ExternalCodePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

/**
 * <p>Static pattern across one instrument characteristic, on an external code: the operand only tells whether this criterion is the group-by one.</p>
 */
@ExternalCodePattern
public class InstrumentCheckStaticAcrossOneCriteriaExtCode extends InstrumentCheckPattern {

    /**
     * @param patternParameters
     */
    public InstrumentCheckStaticAcrossOneCriteriaExtCode(PatternParameters patternParameters) {
        // Rule type 2: Across one instrument characteristic.
        super(patternParameters, 2);
    }

    @Override
    public boolean additionalConditionOnAccept() {
        return this.firstOperandIsExternalCode();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        firstOperandProcessor.extractForExternalCodeVs();
    }

    /**
     * No second operand: the criterion only marks the group-by characteristic.
     */
    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
    }

    /**
     * Nothing to add to the rule: the group-by flag is not a value of the rule.
     */
    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
    }
}
