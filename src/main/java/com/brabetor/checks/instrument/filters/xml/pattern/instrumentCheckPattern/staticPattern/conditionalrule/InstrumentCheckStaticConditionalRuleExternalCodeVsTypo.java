package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.ExternalCodePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticConditionalPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

/**
 * 
 * <p>
 * Diese Klasse ist das Static conditional rule : External code Vs Typogene Werte
 * d.H Operand ist Vs hier ein Typogene Wert z.B. a , b , c ...
 * </p>
 * 
 * <ul>
 * <li><b>Name : </b>: Regeln / Ausnahmen bei bedingten Pattern bei Objekte mit Passivschlüsselgruppe unabhängig 
 * vom Characteristic: ExternalCode vs. Typogen</li>
 * <li><b>Type :</b> Column metric Sheet</li>
 * </ul>
 * 
 * 
 * <H2>XML definition of such an input</H2>
 * 
 * <p>
 *     Example:  <table Action="Accept" Check="013" Name="testPrüfdatum" RPEx=""  
 *                     RPIn="^Auftraggebergeliefertvor\s?\td$">
 *                      <filter>
 *                          <directoryExternalCode ExternalCode="Auftraggeber" directory="Auftraggeber">
 *                              <characteristic ExternalCode="geliefertvor" characteristicType="2"/>
 *                          </directoryExternalCode>
 *                          <dynamic_operators operatorId="002" description="ist ungleich">ist ungleich</dynamic_operators>
 *                          <field OperandValue="d" directory="" value="" />
 *                      </filter>
 *               </table>
 * </p>
 *
 */
@StaticConditionalPattern
@ExternalCodePattern
@TypoPattern
public class InstrumentCheckStaticConditionalRuleExternalCodeVsTypo extends InstrumentCheckPattern {

	/**
     * Construct class<br>
     * Erzeuge einen Static conditional rule : Externalcode Vs Typogene Werte
     *
	 * @param patternParameters
	 */
	public InstrumentCheckStaticConditionalRuleExternalCodeVsTypo(PatternParameters patternParameters) {
		// Category code 4, as for all conditional rules.
		super(patternParameters,4);
	}
	



	/**
	 * 
	 * <p>linke Operand muss Schlüsselgruppe (Characteristic entspricht 0) und zweite Operand einen Typogenen Wert sein</p> 
	 * 
	 */
	@Override
	public boolean additionalConditionOnAccept() {
	    // Left must be an external code and right a typogen value; both conditions must hold for
	    // acceptance.
	    return this.firstOperandIsExternalCode() && this.secondOperandIsTypo();
	}

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        // Shared left-hand external code extraction.
        firstOperandProcessor.extractForExternalCodeVs();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        // Right side read as a typogen value, the same call as the field-versus-typo rule.
        secondOperandProcessor.extractForVsTypo();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // The rule takes its value from the typo table entry of the operand instead of adding the
        // operand as plain text.
        ruleProcessor.addTypoFromOperand();
    }
}
