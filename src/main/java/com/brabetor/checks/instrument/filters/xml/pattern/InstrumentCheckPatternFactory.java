/*
 * Chooses the one pattern that applies to a set of PatternParameters by building every known
 * candidate over the same parameters and returning the first whose accept() is true. Candidates
 * come in two groups: static ones, grouped by first-operand kind (external code, field, typo) plus
 * characteristic-change patterns, and dynamic indicator patterns. The static array is passed to
 * the join ahead of the dynamic one. Because the first match wins, the order of the arrays and of
 * the entries within them decides precedence whenever more than one candidate accepts. When no
 * candidate accepts, MessageException is thrown rather than null being returned.
 */
package com.brabetor.checks.instrument.filters.xml.pattern;

import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.dynamicPattern.InstrumentCheckDynamicPatternIndicatorVsIndicator;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.dynamicPattern.InstrumentCheckDynamicPatternIndicatorVsIndicatorRatio;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.dynamicPattern.InstrumentCheckDynamicPatternIndicatorVsValue;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.acrossonecriteria.InstrumentCheckStaticAcrossOneCriteriaExtCode;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.acrossonecriteria.InstrumentCheckStaticAcrossOneCriteriaField;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.acrossonecriteria.InstrumentCheckStaticAcrossOneCriteriaTypo;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.acrosssources.InstrumentCheckStaticAcrossSourcesTypo;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.characteristicchanges.InstrumentCheckStaticPatternCharacExternalCodeVsExternalCode;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.characteristicchanges.InstrumentCheckStaticPatternCharacTypoVsTypo;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule.InstrumentCheckStaticConditionalRuleExternalCodeVsField;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule.InstrumentCheckStaticConditionalRuleExternalCodeVsTypo;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule.InstrumentCheckStaticConditionalRuleExternalCodeVsValue;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule.InstrumentCheckStaticConditionalRuleFieldVsExternalCode;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule.InstrumentCheckStaticConditionalRuleFieldVsField;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule.InstrumentCheckStaticConditionalRuleFieldVsTypo;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule.InstrumentCheckStaticConditionalRuleFieldVsValue;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule.InstrumentCheckStaticConditionalRulePatternExternalCodeVsExternalCode;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule.InstrumentCheckStaticConditionalRuleTypoVsExternalCode;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule.InstrumentCheckStaticConditionalRuleTypoVsField;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule.InstrumentCheckStaticConditionalRuleTypoVsTypo;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.conditionalrule.InstrumentCheckStaticConditionalRuleTypoVsValue;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency.InstrumentCheckStaticPatternExternalCodeVsExternalCode;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency.InstrumentCheckStaticPatternExternalCodeVsField;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency.InstrumentCheckStaticPatternExternalCodeVsTypo;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency.InstrumentCheckStaticPatternExternalCodeVsValue;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency.InstrumentCheckStaticPatternFieldVsExternalCode;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency.InstrumentCheckStaticPatternFieldVsField;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency.InstrumentCheckStaticPatternFieldVsTypo;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency.InstrumentCheckStaticPatternFieldVsValue;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency.InstrumentCheckStaticPatternTypoVsExternalCode;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency.InstrumentCheckStaticPatternTypoVsField;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency.InstrumentCheckStaticPatternTypoVsTypo;
import com.brabetor.checks.instrument.filters.xml.pattern.instrumentCheckPattern.staticPattern.presenceandconsistency.InstrumentCheckStaticPatternTypoVsValue;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.util.collections.ArrayUtils;

import java.util.stream.Stream;

public class InstrumentCheckPatternFactory {
    /**
     * Builds fresh instances of every candidate on each call, so nothing is cached between calls;
     * the only object all candidates share is the parameters instance passed in. Example: for
     * parameters that both a static and a dynamic candidate would accept, the static one is
     * returned because it comes earlier.
     */
    public static InstrumentCheckPattern getPattern(PatternParameters patternParameters) {

        InstrumentCheckPattern[] instrumentCheckPatternStatic = getInstrumentCheckStaticPattern(patternParameters);

        InstrumentCheckPattern[] instrumentCheckPatternDynamic = getInstrumentCheckDynamicPattern(patternParameters);

        // Stream.of on the joined array streams its elements, and filter with findFirst
        // short-circuits, so accept() runs only on candidates up to and including the first that
        // accepts. If every candidate rejects, orElseThrow raises MessageException carrying the
        // error built by Message.error from the msg.datacheck.patternFound key.
        return Stream.of( ArrayUtils. joinArray(instrumentCheckPatternStatic, instrumentCheckPatternDynamic) )
                .filter(InstrumentCheckPattern::accept)
                .findFirst()
                .orElseThrow(() -> new MessageException(Message.error("msg.datacheck.patternFound")));
    }

    /**
     * Three indicator-based candidates that go after every static candidate in the join, so they
     * are asked only once the static ones have rejected.
     */
    private static InstrumentCheckPattern[] getInstrumentCheckDynamicPattern(PatternParameters patternParameters) {
        return new InstrumentCheckPattern[]{
                new InstrumentCheckDynamicPatternIndicatorVsValue(patternParameters),
                new InstrumentCheckDynamicPatternIndicatorVsIndicator(patternParameters),
                new InstrumentCheckDynamicPatternIndicatorVsIndicatorRatio(patternParameters)
        };
    }

    /**
     * Builds the static candidates in four blocks that are joined in the order given below. Each
     * of the first three blocks is for one first-operand kind and lists plain patterns first, then
     * across-criteria ones, then conditional-rule ones.
     */
    private static InstrumentCheckPattern[] getInstrumentCheckStaticPattern(PatternParameters patternParameters) {

        // External code block: the four plain patterns take value, external code, typo and field
        // as second operand, in that order. The across-one-criteria entry follows, and then the
        // conditional-rule variants in the same second-operand order; nine entries in all.
        InstrumentCheckPattern[] instrumentCheckExternalCodeVsPatterns = {
                new InstrumentCheckStaticPatternExternalCodeVsValue(patternParameters),
                new InstrumentCheckStaticPatternExternalCodeVsExternalCode(patternParameters),
                new InstrumentCheckStaticPatternExternalCodeVsTypo(patternParameters),
                new InstrumentCheckStaticPatternExternalCodeVsField(patternParameters),

                new InstrumentCheckStaticAcrossOneCriteriaExtCode(patternParameters),

                new InstrumentCheckStaticConditionalRuleExternalCodeVsValue(patternParameters),
                new InstrumentCheckStaticConditionalRulePatternExternalCodeVsExternalCode(patternParameters),
                new InstrumentCheckStaticConditionalRuleExternalCodeVsTypo(patternParameters),
                new InstrumentCheckStaticConditionalRuleExternalCodeVsField(patternParameters)
        };

        // Field block: the plain and the conditional-rule patterns both list the second operand as
        // value, typo, external code, field, with the across-one-criteria entry between them; nine
        // entries.
        InstrumentCheckPattern[] instrumentCheckFieldVsPatterns = {
                new InstrumentCheckStaticPatternFieldVsValue(patternParameters),
                new InstrumentCheckStaticPatternFieldVsTypo(patternParameters),
                new InstrumentCheckStaticPatternFieldVsExternalCode(patternParameters),
                new InstrumentCheckStaticPatternFieldVsField(patternParameters),

                new InstrumentCheckStaticAcrossOneCriteriaField(patternParameters),

                new InstrumentCheckStaticConditionalRuleFieldVsValue(patternParameters),
                new InstrumentCheckStaticConditionalRuleFieldVsTypo(patternParameters),
                new InstrumentCheckStaticConditionalRuleFieldVsExternalCode(patternParameters),
                new InstrumentCheckStaticConditionalRuleFieldVsField(patternParameters)
        };

        // Typo block: this is the only block with an across-sources entry, placed right after the
        // across-one-criteria one, which gives ten entries; plain and conditional-rule patterns
        // use the order value, typo, external code, field.
        InstrumentCheckPattern[] instrumentCheckTypoVsPatterns = {
                new InstrumentCheckStaticPatternTypoVsValue(patternParameters),
                new InstrumentCheckStaticPatternTypoVsTypo(patternParameters),
                new InstrumentCheckStaticPatternTypoVsExternalCode(patternParameters),
                new InstrumentCheckStaticPatternTypoVsField(patternParameters),

                new InstrumentCheckStaticAcrossOneCriteriaTypo(patternParameters),
                new InstrumentCheckStaticAcrossSourcesTypo(patternParameters),

                new InstrumentCheckStaticConditionalRuleTypoVsValue(patternParameters),
                new InstrumentCheckStaticConditionalRuleTypoVsTypo(patternParameters),
                new InstrumentCheckStaticConditionalRuleTypoVsExternalCode(patternParameters),
                new InstrumentCheckStaticConditionalRuleTypoVsField(patternParameters)
        };

        // Characteristic-change patterns cover only same-kind pairs, typo against typo and
        // external code against external code, and come last among the static candidates.
        InstrumentCheckPattern[] instrumentCheckCharacPatterns = {
                new InstrumentCheckStaticPatternCharacTypoVsTypo(patternParameters),
                new InstrumentCheckStaticPatternCharacExternalCodeVsExternalCode(patternParameters)
        };

        // The four blocks hold 9, 9, 10 and 2 candidates, 30 in all; with the 3 dynamic ones, 33
        // candidates are built on every getPattern call.
        return ArrayUtils.joinArray(    instrumentCheckExternalCodeVsPatterns,
                                        instrumentCheckFieldVsPatterns,
                                        instrumentCheckTypoVsPatterns,
                                        instrumentCheckCharacPatterns);
    }
}
