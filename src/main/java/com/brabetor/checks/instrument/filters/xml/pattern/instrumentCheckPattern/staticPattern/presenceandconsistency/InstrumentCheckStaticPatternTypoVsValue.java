/*
 * Describes a static presence check comparing a Typogen first operand with a plain value as second
 * operand, marked with the static-presence and typo annotations. Each override makes one call on
 * the given processor. Every call except checkScopeTypoVsValue is also made by another pattern in
 * this package, so changing those processor methods affects those patterns too.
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
public class InstrumentCheckStaticPatternTypoVsValue extends InstrumentCheckPattern {

	public InstrumentCheckStaticPatternTypoVsValue(PatternParameters patternParameters){

		super(patternParameters, 0);

	}

	@Override
	public boolean additionalConditionOnAccept() {

		// Both tests must pass; a first operand that is not a Typogen rejects the pattern without
		// testing the second.
		return this.firstOperandIsTypogen() && this.secondOperandIsValue();

	}

	@Override
	public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface pr) {

		pr.extractForTypoVs();

	}

	@Override
	public void checkScope(InstrumentCheckScopePatternProcessor pr) {

		pr.checkScopeTypoVsValue();

	}

	@Override
	public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface pr) {

		pr.extractForVsValue();

	}

	@Override
	public void extractRule(InstrumentCheckPatternRuleProcessor pr) {

		// Same simple-operand rule step as field-versus-value, since the second operand is a plain
		// value in both.
		pr.addSimpleOperand();

	}

}
