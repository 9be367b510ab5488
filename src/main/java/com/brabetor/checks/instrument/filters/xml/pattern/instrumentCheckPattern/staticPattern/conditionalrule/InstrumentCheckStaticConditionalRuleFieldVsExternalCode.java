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
 * Klasse für Regeln und Ausnahmen bei bedingten Pattern bei Objekte mit
 * Passivschlüsselgruppe unabhängig vom Characteristic: Feld vs. ExternalCode
 * </p>
 * <ul>
 * <li><b>Name : </b>Klasse für Regeln und Ausnahmen bei bedingten Pattern bei Objekte mit
 * Passivschlüsselgruppe unabhängig vom Characteristic: Feld vs. ExternalCode</li>
 * <li><b>Type :</b> Column metric Sheet</li>
 * </ul>
 *
 *
 *
 * <H2>XML definition of such an input</H2>
 * <p/>
 * Example: <table Action="Accept" Check="017" Name="wenn abgeschlossen" RPEx="Aktionsplanvor\d"
 * RPIn="Aktionsplan_Statusvor\s?!=\s?offen"> <filter> <directoryExternalCode
 * Id="1242100099749001" ExternalCode="Aktionsplan" directory="Aktionsplan"> <characteristic
 * Id="1241546136243001" ExternalCode="Aktionsplan_Status"/> <characteristic Id="1267012980813001"
 * ExternalCode="vorverantvor" characteristicType="4"/> <characteristic Id="1267012980813004"
 * ExternalCode="vornamevor" characteristicType="3"/> </directoryExternalCode> <field
 * FiledId="DG1161520050401026" value="offen" name="Aktionsplan_Status"/> <dynamic_operators
 * operatorId="001" description="gleich">gleich</dynamic_operators> <field FiledId="DG2099880041120001"
 * value="" OperandValue="kategory" name="kategory"/> </filter> </table>
 * </p>
 *
 */
@StaticConditionalPattern
@ExternalCodePattern
public class InstrumentCheckStaticConditionalRuleFieldVsExternalCode extends InstrumentCheckPattern {

    /**
     * Construct Class <br>
     * Erzeuge einen Static conditional rule : Field Vs External code
     *
     * @param patternParameters
     */
    public InstrumentCheckStaticConditionalRuleFieldVsExternalCode(PatternParameters patternParameters) {
        // Category code 4, as for all conditional rules.
        super(patternParameters, 4);
    }


    /**
     *
     * <p>linke Operand muss Feld  und zweite Operand einen Schlüsselgruppe  sein</p>
     */
    @Override
    public boolean additionalConditionOnAccept() {
        // Right side is tested with operandIsExternalCode, not a secondOperand method; the
        // external code versus external code rule uses the same check.
        return this.firstOperandIsInstrField() && this.operandIsExternalCode();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        // Left operand is read as a field, shared with the other field-versus patterns.
        firstOperandProcessor.extractForFieldVs();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        // Right side read as an external code.
        secondOperandProcessor.extractForVsExternalCode();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // The rule refers to the external code named by the operand.
        ruleProcessor.addExternalCodeForOperand();
    }

}
