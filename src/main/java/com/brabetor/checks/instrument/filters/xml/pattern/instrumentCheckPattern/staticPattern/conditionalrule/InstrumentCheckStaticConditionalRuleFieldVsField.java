package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticConditionalPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;
import com.brabetor.checks.instrument.filters.xml.scope.InstrumentCheckScopePatternProcessor;

/**
 * <p>
 * Klasse für Regeln und Ausnahmen bei bedingten Pattern bei Objekte mit
 * Passivschlüsselgruppe unabhängig vom Characteristic: Feld vs. Feld / Zeitfeld oder
 * Benutzerfeld
 * </p>
 * <ul>
 * <li><b>Name : </b> Regeln / Ausnahmen bei bedingten Pattern bei Objekte mit
 * Passivschlüsselgruppe unabhängig vom Characteristic: Feld vs. Feld / Zeitfeld oder
 * Benutzerfeld</li>
 * <li><b>Type :</b> Column metric Sheet</li>
 * </ul>
 *
 *
 *
 * <H2>XML definition of such an input</H2>
 * <p/>
 * Example: <table Action="Accept" Check="007" Name="wenn VOR abgelaufen" RPEx="[BDEIJ03]"
 * RPIn="Bescheidart=AA|AE|AG|AF|AJ#ZA|ZL|ZN|ZM|ZP#Bescheidaufhebung|Aufteilungsbescheid"> <filter>
 * <field FiledId="DG4129020061109001" value="" OperandValue="Bescheidart" name="Bescheidart"/>
 * <dynamic_operators operatorId="014" description="enthaltenin">enthaltenin</dynamic_operators> <field
 * FiledId="ausrichtpers" value="" OperandValue="TerminVOR" name="VOR Termin"
 * isUserDefinedControlField="True" field="Termin"/> </filter> </table>
 * </p>
 *
 */
@StaticConditionalPattern
public class InstrumentCheckStaticConditionalRuleFieldVsField extends InstrumentCheckPattern {

    /**
     * Konstruktor Class <br>
     * Erzeuge Static conditional rule : Field Vs Field
     *
     * @param patternParameters
     */
    public InstrumentCheckStaticConditionalRuleFieldVsField(PatternParameters patternParameters) {
        // Category code 4, as for all conditional rules.
        super(patternParameters, 4);
    }


    /**
     * <p>linke Operand muss Feld  und zweite Operand einen Feld  sein</p>
     */
    @Override
    public boolean additionalConditionOnAccept() {
        // Both operands must be instrument fields.
        return this.firstOperandIsInstrField() && this.secondOperandIsInstrField();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        // Left side read as a field.
        firstOperandProcessor.extractForFieldVs();

    }

    /**
     * Overrides the scope check with the field-versus-field variant; the external code conditional
     * rules here do not override it.
     */
    @Override
    public void checkScope(InstrumentCheckScopePatternProcessor processor) {
        processor.checkScopeFieldVsField();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        // Right side read as a field, the same call as the external-code-versus-field rule.
        secondOperandProcessor.extractForVsField();

    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // The rule refers to the field named by the operand.
        ruleProcessor.addFieldForOperand();
    }

}
