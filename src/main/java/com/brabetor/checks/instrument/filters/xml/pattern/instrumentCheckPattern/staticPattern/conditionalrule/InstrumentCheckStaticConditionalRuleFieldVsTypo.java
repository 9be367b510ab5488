package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticConditionalPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;
import com.brabetor.checks.instrument.filters.xml.scope.InstrumentCheckScopePatternProcessor;

/**
 * <p>
 *     Klasse für  Regeln und Ausnahmen bei bedingten Pattern bei Objekte mit  Passivschlüsselgruppe
 *     unabhängig vom Characteristic: Feld vs. Typogen
 * </p>
 *
 * <ul>
 * <li><b>Name : </b>Regeln / Ausnahmen bei bedingten Pattern bei Objekte mit Passivschlüsselgruppe unabhängig vom Characteristic:
 * Feld vs. Typogen</li>
 * <li><b>Type : </b> Column Metric Sheet</li>
 * </ul>
 *
 * <H2>XML definition of such an input</H2>
 *
 * <p>
 *     Example: <table AlternativeCheck="" Action="Accept" AlternativeAction="Accept" Check="001"
 * Name="wenn vorhanden muss " RPEx=""
 * RPIn="Bescheidartvor\d\s?=\s?AA|AE|AG|AF|AJ#ZA|ZL|ZN|ZM|ZP#Aufteilungsbescheid^Bescheidartvor\d$">
 * <filter> <field FiledId="DG1129020061109001" OperandValue="Bescheidart" name="Bescheidart vor"/>
 * <dynamic_operators operatorId="015" description="enthaltenin">enthaltenin</dynamic_operators>
 * <field FiledId="DG1129020061109001" value="Aufteilungsbescheid" name="Aufteilungsbescheid"/>
 * </filter> </table>
 * </p>
 *
 */
@StaticConditionalPattern
@TypoPattern
public class InstrumentCheckStaticConditionalRuleFieldVsTypo extends InstrumentCheckPattern {

    /**
     * Konstruktor Class <br> Erzeuge Static conditional rule : Field Vs Typogene Values
     *
     * @param patternParameters
     */
    public InstrumentCheckStaticConditionalRuleFieldVsTypo(PatternParameters patternParameters) {
        // Category code 4, as for all conditional rules.
        super(patternParameters, 4);
    }

    /**
     * <p>linke Operand muss Feld  und zweite Operand ein Werte der typogene Tabellen sein</p>
     */
    @Override
    public boolean additionalConditionOnAccept() {
        // Left must be a field and right a typogen table value; both must hold.
        return this.firstOperandIsInstrField() && this.secondOperandIsTypo();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        // Left side read as a field.
        firstOperandProcessor.extractForFieldVs();
    }

    @Override
    public void checkScope(InstrumentCheckScopePatternProcessor processor) {
        // Scope is checked in the field-versus-typo form, matched to this operand pairing.
        processor.checkScopeFieldVsTypo();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        // Right side read as a typogen value.
        secondOperandProcessor.extractForVsTypo();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // Rule value comes from the typo table entry of the operand.
        ruleProcessor.addTypoFromOperand();
    }

}
