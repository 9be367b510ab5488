/*
 * Describes a static conditional rule, rule type 4, that sets a typogen value against an
 * instrument field. It keeps no state beyond what it hands to the base constructor. It answers the
 * acceptance test and forwards scope checking, extraction of each operand and rule building to the
 * processor passed in. The field nature of the second operand shows up three times: in the
 * acceptance test, the second-operand extraction and the rule step.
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
 * <p>Static conditional rule: typogen value vs. instrument field.</p>
 */
@StaticConditionalPattern
@TypoPattern
public class InstrumentCheckStaticConditionalRuleTypoVsField extends InstrumentCheckPattern {

    /**
     * @param patternParameters
     */
    public InstrumentCheckStaticConditionalRuleTypoVsField(PatternParameters patternParameters) {
        // Rule type 4: Conditional rule.
        super(patternParameters, 4);
    }

    @Override
    public boolean additionalConditionOnAccept() {
        // Both tests must pass; && skips the field test as soon as the first operand is found not
        // to be a typogen.
        return this.firstOperandIsTypogen() && this.secondOperandIsInstrField();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        firstOperandProcessor.extractForTypoVs();
    }

    @Override
    public void checkScope(InstrumentCheckScopePatternProcessor processor) {
        // Replaces the inherited scope check with the typo-versus-field one, so it should keep
        // matching the two operand kinds tested in additionalConditionOnAccept.
        processor.checkScopeTypoVsField();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        secondOperandProcessor.extractForVsField();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // A field operand is added to the rule, in step with extractForVsField above.
        ruleProcessor.addFieldForOperand();
    }
}
