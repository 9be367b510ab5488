package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.characteristicchanges;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

/**
 *<p>
 *     Diese Klasse ist eine Typogene Wert mit einem andere Typogene Wert für Characteristic
 *     d.h zum Beispiel eine Partnerschildkrote wird zu anderen partner Schlüskskrote mit dem
 *      Code 2 referenziert dann ist es machen Fehler
 *
 * </p>
 * <ul>
 *     <li></b>Name</b> : Static pattern characteristics of Typos code vs typogen code</li>
 *     <li></b>Type</b> :  Column metric Sheet</li>
 * </ul>
 *
 * <H2>XML definition of such an input</H2>
 *
 *   <p>
 *             <CHECK Action="Accept" Check="012" Name="BeispielAusschlussWerteinClass-kle"  RPIn="^BeispielAusschlussWerteinCla\s?\td$"  RPEx="" >
 *                         <FILTER>
 *                              <DirectoryTypogen TypogeneID="BeispielAusschlussWerteinCla" value="a"/>
 *                               <DIRECTORY Value_2="d" />
 *                                           <DynamicOperators OperatorID="002" />
 *                           </FILTER>
 *             </CHECK>
 *     </p>
 *
 */
@TypoPattern
public class InstrumentCheckStaticPatternCharacTypoVsTypo extends InstrumentCheckPattern {

    /**
     * Construct
     *
     * @param patternParameters
     */
    public InstrumentCheckStaticPatternCharacTypoVsTypo(PatternParameters patternParameters) {
        // Category code 1, the same as the characteristic external code pattern.
        super(patternParameters, 1);
    }

    /**
     * <p>
     *     Wir brauchen nur der erste Operand ein Typogenen Werte sein
     * </p>
     *
     * @return
     */
    @Override
    public boolean additionalConditionOnAccept() {
        // As with the external code variant, only the first operand must be typogen; the second
        // operand's kind is left unchecked here.
        return this.firstOperandIsTypogen();
    }

    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        // Reads the left typogen value in the characteristic form.
        firstOperandProcessor.extractForCharacTypoVs();

    }

    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {
       // Reads the right side as a typogen value of a characteristic, paired with the left
       // extraction above.
       secondOperandProcessor.extractForCharacTypoVsTypo();
    }

    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
        // The rule takes the operand as a simple value, not through the typo lookup used by the
        // conditional typo rules.
        ruleProcessor.addSimpleOperand();
    }
}
