/*
 * Describes a static presence check whose first operand is a Typogen and whose second is an
 * external code, carrying the static-presence, external-code and typo marker annotations. Each
 * override forwards to one processor method chosen for this pairing. Unlike its sibling patterns
 * in this package, it does not override checkScope, so scope handling is whatever the superclass
 * provides.
 */
package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.ExternalCodePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticPresencePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

@StaticPresencePattern
@ExternalCodePattern
@TypoPattern
public class InstrumentCheckStaticPatternTypoVsExternalCode extends InstrumentCheckPattern {

	public InstrumentCheckStaticPatternTypoVsExternalCode(PatternParameters patternParameters){

		super(patternParameters, 0);

	}

	@Override
	public boolean additionalConditionOnAccept() {

		// The second test is operandIsExternalCode rather than a secondOperandIs check. Both must
		// be true, and the first failing test ends evaluation.
		return this.firstOperandIsTypogen() && this.operandIsExternalCode();

	}

	@Override
	public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface pr) {
		
		pr.extractForTypoVs();
		
	}

	@Override
	public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface pr) {
		
		pr.extractForVsExternalCode();
		
	}

	@Override
	public void extractRule(InstrumentCheckPatternRuleProcessor pr) {
		
		pr.addExternalCodeForOperand();
		
	}

}
