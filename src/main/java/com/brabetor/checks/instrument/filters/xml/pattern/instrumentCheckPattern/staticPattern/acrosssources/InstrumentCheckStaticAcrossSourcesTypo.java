package com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.acrosssources;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.PatternParameters;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticAcrossSources;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.StaticPresencePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForFirstOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.pattern.processorInterface.InstrumentCheckKeyPairForSecondOperandProcessorInterface;
import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckPatternRuleProcessor;

/**
 * <p>Klasse für  einen Pattern der acroos Sources Überprüfung von Typogenen Fixe
 * Werte ist. Dabei muss der erste Operand ein Typogene Wert sein. Wenn dieser Wert
 * einen Typogenenwert in einer Schlüsselgruppe darstellt und nicht in der erlaubten
 * Ausnahmen existiert dann ist es ein Fehler</p>
 * <ul>
 * <li><b>Name : </b> Static patterns across sources vs  fix value with typogene </li>
 * </ul>
 * <h2>XML structure example</h2>
 *
 * <p>Pattern <table Action="Accept" Check="01" CheckBasisAction="" Name="A00001" RPEx="" RPIn="(equal\s*\ta)|(=a)">
 *              <filter>
 *                  <directoryExternalCode>
 *                     <directory ExternalCode="KeyName" Id="CS00000000000000000x1" Name=""/></directoryExternalCode>
 *                     <fixvalue>a</fixvalue>
 *               </filter>
 *               </table></p>
 *
 */

@StaticPresencePattern
@StaticAcrossSources
@TypoPattern
public class InstrumentCheckStaticAcrossSourcesTypo extends InstrumentCheckPattern {

    /**
     * Construct<br>
     * Pattern Type between Field and Fix value with Typogene
     *
     * @param patternParameters
     */
    public InstrumentCheckStaticAcrossSourcesTypo(PatternParameters patternParameters) {
        // Passes this pattern's category code 3 to the base class; all other patterns here pass 1
        // or 4, so changing it moves this pattern into another group.
        super(patternParameters, 3);
    }

    /**
     * <p>erster Operand muss ein Typogene Werte sein</p>
     *
     * @return
     */
    @Override
    public boolean additionalConditionOnAccept() {
        // Accepts only when the first operand is a typogen value; nothing is checked on the second
        // operand, because the fix value is compared against the typogen key group and its allowed
        // exceptions.
        return firstOperandIsTypogen();
    }

    /**
     * The first operand is read in the typo-versus form, the same extraction used by no other
     * pattern here.
     */
    @Override
    public void extractFirstOperandValue(InstrumentCheckKeyPairForFirstOperandProcessorInterface firstOperandProcessor) {
        firstOperandProcessor.extractForTypoVs();
    }

    /**
     * Left empty: this pattern takes no second operand value from the processor, so a caller must
     * not expect one to be set.
     */
    @Override
    public void extractSecondOperandValue(InstrumentCheckKeyPairForSecondOperandProcessorInterface secondOperandProcessor) {

    }

    /**
     * No regular expression part is added for this pattern, unlike every other pattern here, which
     * calls one add method on the rule processor.
     */
    @Override
    public void extractRule(InstrumentCheckPatternRuleProcessor ruleProcessor) {
      //Nothing to generate Reg ex for this pattern
    }
}
