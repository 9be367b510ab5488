/*
 * Describes a static presence check where both operands are typo kinds: the first must be a
 * Typogen and the second a typo. Each override forwards to one processor method for this pairing.
 * The processors carry out extraction, scope checking and rule building.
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
public class InstrumentCheckStaticPatternTypoVsTypo extends InstrumentCheckPattern {

	public InstrumentCheckStaticPatternTypoVsTypo(
			PatternParameters patternParameters) {

		super(patternParameters, 0);

	}

	@Override
	public boolean additionalConditionOnAccept() {

		// The two tests differ: firstOperandIsTypogen for the first operand but
		// secondOperandIsTypo for the second. Both must hold, and the && skips the second when the
		// first fails.
		return this.firstOperandIsTypogen() && this.secondOperandIsTypo();

	}

	@Override
	public void extractFirstOperandValue(
			InstrumentCheckKeyPairForFirstOperandProcessorInterface pr) {

		pr.extractForTypoVs();

	}

	@Override
	public void checkScope(InstrumentCheckScopePatternProcessor pr) {

		pr.checkScopeTypoVsTypo();

	}

	@Override
	public void extractSecondOperandValue(
			InstrumentCheckKeyPairForSecondOperandProcessorInterface pr) {

		pr.extractForVsTypo();

	}

	@Override
	public void extractRule(InstrumentCheckPatternRuleProcessor pr) {

		// The rule step draws from the operand rather than adding a field or a simple operand as
		// the other pairings do.
		pr.addTypoFromOperand();

	}

}
