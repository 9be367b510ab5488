/*
 * Declares the first-operand extraction variants a pattern can pick. Each pattern shown calls one
 * from extractFirstOperandValue, and implementations decide how that variant reads the operand.
 */
package com.brabetor.checks.instrument.filters.xml.pattern.processorInterface;

public interface InstrumentCheckKeyPairForFirstOperandProcessorInterface {

	public void extractForCharacTypoVs();
	
	public void extractForTypoVs();

	public void extractForExternalCodeVs();

	public void extractForFieldVs();

	public void extractForDynamicIndicatorVsIndicator();
	
	public void extractForDynamicIndicatorVsIndicatorWithRatio();
	
	public void extractForDynamicIndicatorVsValue();

	public void extractForCharacExternalCodeVs();

}
