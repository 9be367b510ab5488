package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.characteristicchanges;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.ExternalCodePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

/**
 * <p>
 * Diese Klasse ist das Characeteristic Externcode vs ExternCode oder auch
 * Schlüsselgruppe vs Schlüsselgruppe nur über ein bestimmtes Characteristic eines Passivers
 * </p>
 * <ul>
 * <li><b>Name : </b> Static pattern: Characteristics of external code vs
 * external code</li>
 * <li><b>Type :</b> ColumnMetric Sheet</li>
 * </ul>
 *
 *
 * <H2>XML definition of such an input</H2>
 * <p/>
 * Example: <table Action="Accept" Check="011"
 * Name="BeurteilungBürgervon/biswürdigkeitvergebenwerden-orKeinEintragvorhanden"
 * RPEx=""
 * RPIn="^BeurteilungBürgervr/biswqvergeben\\s{0,doppelpunkt1}=\\s{0,doppelpunkt1}keinEintragvorhanden$"> <filter>
 * <directoryExternalCode> <directory
 * ExternalCode="BeurteilungBürger" Id="1245620155219001"/>
 * <characteristic ExternalCode="BeurteilungBürgervgb" Id="1245634800645001"/>
 * </directoryExternalCode> <dynamic_operators operatorId="001">equal </dynamic_operators>
 * <directoryExternalCode> <directory ExternalCode="BeurteilungBürger"
 * Id="1245620155219001"/> <characteristic ExternalCode="BeurteilungBürgerbwqv"
 * Id="1245634526582001"/> </directoryExternalCode> </filter> </table>
 * </p>
 *
 */
@ExternalCodePattern
public class InstrumentCheckStaticPatternCharacExternalCodeVsExternalCode extends InstrumentCheckPattern {

    /**
     * Construct class<br>
     * Erzeuge einen Character changes : External Code Vs External Code
     *
     * @param patternParameters
     */
    public InstrumentCheckStaticPatternCharacExternalCodeVsExternalCode(PatternParameters patternParameters) {
        // Category code 1 groups this with the characteristic typo-versus-typo pattern;
        // conditional rules use 4 instead.
        super(patternParameters, 1);
    }

    /**
     * <p>wenn der Operand auf der linken Seite (first operand) eine Schlüsselgruppe ist</p>
     *
     * @return
     */
    @Override
    public boolean additionalConditionOnAccept() {
        // Only the first operand is tested; the second operand's kind is not checked here, so any
        // right-hand side passes this condition once the left is an external code.
        return this.firstOperandIsExternalCode();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        // Uses the characteristic form of external code extraction, not the plain external code
        // form that the conditional rules use.
        firstOperandProcessor.extractForCharacExternalCodeVs();
    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
        // The second operand is read as an external code within a characteristic, matching the
        // first operand's form.
        secondOperandProcessor.extractForCharacExternalCodeVsExternalCode();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // Adds the operand as a plain part of the rule, with no field, typo or external code
        // lookup.
        ruleProcessor.addSimpleOperand();
    }
}
