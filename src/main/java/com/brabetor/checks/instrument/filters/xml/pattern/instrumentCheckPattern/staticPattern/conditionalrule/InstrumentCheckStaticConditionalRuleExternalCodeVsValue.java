package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.ExternalCodePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticConditionalPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

/**
 * 
 * <p>
 *     Regeln / Ausnahmen bei bedingten Pattern bei Objekte mit Passivschlüsselgruppe unabhängig vom Characteristic :
 *     ExternalCode vs. Festwert
 * </p>
 *
 * <ul>
 * <li><b>Name : </b> Regeln / Ausnahmen bei bedingten Pattern bei Objekte mit Passivschlüsselgruppe unabhängig 
 * vom Characteristic: ExternalCode vs. Festwert</li>
 * <li><b>Type :</b> Column metric Sheet</li>
 * </ul>
 * 
 * <H2>XML definition of such an input</H2>
 * 
 * <p :>Example:  <table Action="Accept" Check="117" Name="blablabla" RPEx="" RPIn="Erklärung_juzeit=nichtabgegeben">
 *                      <filter>
 *                          <directoryExternalCode ExternalCode="Abgaben" directory="Abgaben">
 *                              <characteristic ExternalCode="Erklärung_ju" characteristicType="2"/>
 *                          </directoryExternalCode>
 *                          <dynamic_operators operatorId="001">equal</dynamic_operators>
 *                          <field OperandValue="nicht" directory="" value="abgegeben" />
 *                      </filter>
 *               </table>
 * </p>
 *
 */
@StaticConditionalPattern
@ExternalCodePattern
public class InstrumentCheckStaticConditionalRuleExternalCodeVsValue extends InstrumentCheckPattern {

	/**
	 * Construct class<br>
     * Erzeuge einen Static conditional rule : Externalcode Vs Festwert
     *
	 * @param patternParameters
	 */
	public InstrumentCheckStaticConditionalRuleExternalCodeVsValue(PatternParameters patternParameters) {
		// Category code 4, as for all conditional rules.
		super(patternParameters,4);
	}
	
	/**
     *
     * <p>linke Operand muss Schlüsselgruppe (Characteristic entspricht 0) und zweite Operand einen festwert  sein</p>
     */
	@Override
	public boolean additionalConditionOnAccept() {
		// Left must be an external code and right a fixed value; both must hold.
		return this.firstOperandIsExternalCode() && this.secondOperandIsValue() ;
	}

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        // Shared left-hand external code extraction.
        firstOperandProcessor.extractForExternalCodeVs();
    }

    @Override
	public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        // Right operand is read as a fixed value, the same call as the field-versus-value rule.
        secondOperandProcessor.extractForVsValue();
	}

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // A fixed value goes into the rule as a plain operand.
        ruleProcessor.addSimpleOperand();
	}

}
