/*
 * Describes a static presence check comparing a Typogen first operand with an instrument field as
 * second operand, marked with the static-presence and typo annotations. Every override makes one
 * call on the processor passed in, choosing the typo-versus-field variants of extraction and scope
 * checking and the field-for-operand rule step. The class keeps no state of its own.
 */
package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticPresencePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;
import com.brabetor.checks.instrument.filters.xml.scope.InstrumentCheckScopePatternProcessor;

@StaticPresencePattern @TypoPattern
public class InstrumentCheckStaticPatternTypoVsField extends InstrumentCheckPattern {

	public InstrumentCheckStaticPatternTypoVsField(
			PatternParameters patternParameters) {
		
		super(patternParameters, 0);
		
	}

	@Override
	public boolean additionalConditionOnAccept() {

		// This is the reverse of the field-versus-value pairing: here the field is the second
		// operand, so acceptance tests the second operand for a field.
		return this.firstOperandIsTypogen() && this.secondOperandIsInstrField();

	}

	@Override
	public void extractFirstOperandValue(
			InstrumentCheckKeyPairForFirstOperandProcessorInterface pr) {

		pr.extractForTypoVs();

	}

	@Override
	public void checkScope(InstrumentCheckScopePatternProcessor pr) {

		pr.checkScopeTypoVsField();

	}

	@Override
	public void extractSecondOperandValue(
			InstrumentCheckKeyPairForSecondOperandProcessorInterface pr) {

		// This is second-operand field extraction; the first-operand field extractor,
		// extractForFieldVs, serves the reverse pairing.
		pr.extractForVsField();

	}

	@Override
	public void extractRule(InstrumentCheckPatternRuleProcessor pr) {

		pr.addFieldForOperand();

	}

}
