/*
 * Describes a static presence check that pits an instrument field (first operand) against a plain
 * value (second operand). Each override makes a single call on the processor it is given. The
 * processors therefore do the extraction, the scope checking and the rule building, while this
 * class only chooses the field-versus-value variants.
 */
package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticPresencePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;
import com.brabetor.checks.instrument.filters.xml.scope.InstrumentCheckScopePatternProcessor;

@StaticPresencePattern
public class InstrumentCheckStaticPatternFieldVsValue extends InstrumentCheckPattern {

	public InstrumentCheckStaticPatternFieldVsValue(PatternParameters patternParameters){

		super(patternParameters, 0);

	}

	@Override
	public boolean additionalConditionOnAccept() {

		// Both operand kinds must match, and the && stops early, so the value test runs only once
		// the first operand is known to be a field.
		return this.firstOperandIsInstrField() && this.secondOperandIsValue();

	}

	@Override
	public void extractFirstOperandValue(
			InstrumentCheckKeyPairForFirstOperandProcessorInterface pr) {

		pr.extractForFieldVs();
	}

	@Override
	public void checkScope(InstrumentCheckScopePatternProcessor pr) {

		pr.checkScopeFieldVsValue();

	}

	@Override
	public void extractSecondOperandValue(
			InstrumentCheckKeyPairForSecondOperandProcessorInterface pr) {

		// Shares this value extractor with the typo-versus-value pattern.
		pr.extractForVsValue();

	}

	@Override
	public void extractRule(InstrumentCheckPatternRuleProcessor pr) {

		pr.addSimpleOperand();

	}
}
