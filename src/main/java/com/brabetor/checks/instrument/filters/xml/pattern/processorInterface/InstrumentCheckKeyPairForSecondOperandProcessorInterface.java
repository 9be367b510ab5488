/*
 * Declares the second-operand extraction variants. A pattern's extractSecondOperandValue selects
 * one, and the implementing class does the actual extraction, taking no arguments and returning
 * nothing.
 */
package com.brabetor.checks.instrument.filters.xml.pattern.processorInterface;

public interface InstrumentCheckKeyPairForSecondOperandProcessorInterface {

	public void extractForVsValue();

	public void extractForVsField();

	public void extractForVsTypo();

	public void extractForVsExternalCode();

	public void extractForCharacExternalCodeVsExternalCode();

	public void extractForCharacTypoVsTypo();

	public void extractForDynamicPattern();
	
	public void extractForDynamicIndicatorVsIndicatorWithRatio();

}
