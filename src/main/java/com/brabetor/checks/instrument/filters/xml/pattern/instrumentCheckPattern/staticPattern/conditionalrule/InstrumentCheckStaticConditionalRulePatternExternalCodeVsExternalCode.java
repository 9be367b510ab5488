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
 *     Regeln / Ausnahmen bei bedingten Pattern bei Objekte mit Passivschlüsselgruppe unabhängig vom Characteristic:
 *     ExternalCode vs. ExternalCode
 * </p>
 *
 * <ul>
 * <li><b>Name : </b> Regeln / Ausnahmen bei bedingten Pattern bei Objekte mit Passivschlüsselgruppe unabhängig 
 * vom Characteristic: ExternalCode vs. ExternalCode</li>
 * <li><b>Type :</b> Column metric Sheet</li>
 * </ul>
 * 
 * <H2>XML definition of such an input</H2>
 * 
 * <p :>Example: Regeln und Ausnahmen:RPIn="8029vor\dKFZDaten=[^08]#(Kraftstoff_art=AndereEinrichtungen#
 *                                                                            Kraftstoff_art=Gas)'\d'"
 * <table Action="Accept" AlternativeAction="" AlternativeCheck="" Check="013"
 * Name="BeurkundungvorhandenWennEF1LesenKZwerkleichoderkleinerFahrerlaubnisentzugen"
 * RPEx="" RPIn="^BeurkundungvorhandenWennEFlesVKZArtwerkleichoderkleinerFahrerlaubnisentzugen\d$"> <filter>
 * <directoryExternalCode Id="1241784640786001" ExternalCode="Fahrerlaubnisentzug"
 * directory="Fahrerlaubnisentzug"> <characteristic Id="1241784803457001"
 * ExternalCode="ArtwerkleichoderkleinerFahrerlaubnisentzugen"/> <characteristic
 * Id="1263833284563001" ExternalCode="Land" characteristicType="4"/> <characteristic
 * Id="1265287394881001" ExternalCode="Lesen" characteristicType="2"/> <characteristic
 * Id="1271327773206001" ExternalCode="vKZ" characteristicType="2"/> <characteristic
 * Id="1271327858144001" ExternalCode="Beurkundung" characteristicType="1"/> </directoryExternalCode>
 * <dynamic_operators operatorId="001" description="gleich">gleich</dynamic_operators>
 * <directoryExternalCode ExternalCode="Fahrerlaubnisentzug" directory="Fahrerlaubnisentzug"
 * Id="1241784640786001" name="Fahrerlaubnisentzug"> <characteristic Id="1271072710455001"
 * ExternalCode="ArtEF1"/> </directoryExternalCode> </filter> </table>
 * </p>
 *
 */
@StaticConditionalPattern
@ExternalCodePattern
public class InstrumentCheckStaticConditionalRulePatternExternalCodeVsExternalCode extends InstrumentCheckPattern {
	
	/**
	 * Construct Class<br>
     * Erzeuge einen Static conditional rule : Externalcode Vs ExternalCode
     *
	 * @param patternParameters
	 */
	public InstrumentCheckStaticConditionalRulePatternExternalCodeVsExternalCode(PatternParameters patternParameters) {
		// Category code 4, as for all conditional rules.
		super(patternParameters,4);
	}

    /**
    *<p>beide Operand muss Schlüsselgruppe (Characteristic entspricht 0) sein,</p>
    */

	@Override
	public boolean additionalConditionOnAccept() {
		// Both sides must be external codes; the right is tested with operandIsExternalCode, like
		// the field-versus-external-code rule.
		return this.firstOperandIsExternalCode() && this.operandIsExternalCode();
	}

	@Override
	public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
		// Left side uses the plain external code form, not the characteristic form of the category
		// 1 pattern.
		firstOperandProcessor.extractForExternalCodeVs();
	}

	@Override
	public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
		// Right side read as an external code, the same call as the field-versus-external-code
		// rule.
		secondOperandProcessor.extractForVsExternalCode();
	}

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // The rule refers to the external code named by the operand, so both operands resolve
        // through external codes.
        ruleProcessor.addExternalCodeForOperand();
    }
}
