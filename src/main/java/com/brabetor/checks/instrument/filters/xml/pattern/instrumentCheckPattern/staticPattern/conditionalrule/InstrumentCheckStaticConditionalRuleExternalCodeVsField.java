package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.ExternalCodePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticConditionalPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

/**
 * <p>
 * Klasse für Regeln und Ausnahmen bei bedingten Pattern bei Objekten mit
 * Passivschlüsselgruppe unabhängig vom Characteristic. Falls bei den Objekten
 * geregelte Ausnahmen auftauchen, gilt zunächst der Präfix des Pattern, d.h. es
 * wird KEINE Überprüfung bei diesen Objekten vorgenommen
 * </p>
 * <ul>
 * <li><b>Name : </b> Regeln / Ausnahmen bei bedingten Pattern bei Objekte mit
 * Passivschlüsselgruppe unabhängig vom Characteristic: ExternalCode vs. Field</li>
 * <li><b>Type :</b> Column metric Sheet</li>
 * </ul>
 *
 *
 *
 * <H2>XML definition of such an input</H2>
 * <p/>
 * Example: <table Action="Accept" Check="019"
 * Name="wennAktionsplan entweder geschlossen oder geöffnete vom Benutzer"
 * RPEx="Aktionsplanvor\d" RPIn="Anmerkunggesetzt">
 * <filter> <directoryExternalCode Id="1242100099749001" ExternalCode="Aktionsplan"
 * directory="Aktionsplan"> <characteristic Id="1241546136243001"
 * ExternalCode="Aktionsplan_Status"/> <characteristic Id="1267012980813001"
 * ExternalCode="vorverantvor" characteristicType="4"/> <characteristic Id="1267012980813004"
 * ExternalCode="vornamevor" characteristicType="3"/> </directoryExternalCode> <field
 * FiledId="DG5068020050500022" name="beanstanden" value=""/> <dynamic_operators operatorId="002"
 * description="ist ungleich">ist ungleich</dynamic_operators> <field FiledId="DG5068020050500022"
 * name="Anmerkung" value=""/> </filter> </table>
 * </p>
 */
@StaticConditionalPattern
@ExternalCodePattern
public class InstrumentCheckStaticConditionalRuleExternalCodeVsField extends InstrumentCheckPattern {

    /**
     * Construct class <br>
     * Erzeuge einen Static conditional rule : Externalcode Vs Field
     *
     * @param patternParameters
     */
    public InstrumentCheckStaticConditionalRuleExternalCodeVsField(PatternParameters patternParameters) {
        // Category code 4 marks every conditional rule pattern; all conditional classes here pass
        // the same value.
        super(patternParameters, 4);
    }

    /**
     * <p>
     * linke Operand muss Schlüsselgruppe (Characteristic entspricht 0) sein,
     * und zweite Operand ein Feld
     * </p>
     */
    @Override
    public boolean additionalConditionOnAccept() {
        // Both sides are checked: left must be an external code and right an instrument field. If
        // either fails, the pattern is not accepted.
        return this.firstOperandIsExternalCode() && this.secondOperandIsInstrField();

    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        // Plain external code form on the left, shared with the other conditional external code
        // patterns.
        firstOperandProcessor.extractForExternalCodeVs();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        // Right operand is read as a field, the same extraction as the field-versus-field rule.
        secondOperandProcessor.extractForVsField();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // The rule refers to the field named by the operand rather than to its literal value.
        ruleProcessor.addFieldForOperand();
    }
}
