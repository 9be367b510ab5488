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
 * Passivschlüsselgruppe unabhängig vom Characteristic: Feld vs. Festwert
 * </p>
 * <ul>
 * <li><b>Name : </b> Static conditional rule : Field Vs Value</li>
 * <li><b>Type :</b> Column metric Sheet</li>
 * </ul>
 *
 * <H2>XML definition of such an input</H2>
 * <p/>
 * Example: <table Action="Accept" Check="11" Name="wenn vorhanden o.B" RPEx=""
 * RPIn="Berufvateroffen|="> <filter> <field FiledId="DG2098930042430001" name="Berufvater"
 * description="Berufvater"/> <dynamic_operators operatorId="006"
 * description="NichtStartsWidth">NichtStartsWidth</dynamic_operators> <field FiledId="DG9959507003003001"
 * OperandValue="o.B" value="" name="o.B"/> <dynamic_operators operatorId="018"
 * description="nichtentthält">nichtentthält</dynamic_operators> <field FiledId="DG9959507003003001"
 * OperandValue="noA" value="" name="noa"/> </filter> </table>
 * </p>
 *
 */
@StaticConditionalPattern
public class InstrumentCheckStaticConditionalRuleFieldVsValue extends InstrumentCheckPattern {

    /**
     * Construct class<br>
     * Erzeuge einen Static conditional rule : Field Vs Value
     *
     * @param patternParameters
     */
    public InstrumentCheckStaticConditionalRuleFieldVsValue(PatternParameters patternParameters) {
        // Category code 4, as for all conditional rules.
        super(patternParameters, 4);
    }


    /**
     * <p>linke Operand muss Feld  und zweite Operand einen festwert  sein</p>
     */
    @Override
    public boolean additionalConditionOnAccept() {
        // Left must be a field and right a fixed value; both must hold.
        return this.firstOperandIsInstrField() && this.secondOperandIsValue();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        // Left side read as a field.
        firstOperandProcessor.extractForFieldVs();

    }

    @Override
    public void checkScope(InstrumentCheckScopePatternProcessor processor) {
        // Scope is checked in the field-versus-value form.
        processor.checkScopeFieldVsValue();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        // Right side read as a fixed value.
        secondOperandProcessor.extractForVsValue();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // A fixed value is added to the rule as a plain operand.
        ruleProcessor.addSimpleOperand();
    }
}
