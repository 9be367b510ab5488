/*
 * Pairs one rule data object with one pattern and keeps both as fixed references for later
 * reading.
 */
package com.brabetor.checks.instrument.filters.xml.pattern;

import com.brabetor.checks.instrument.filters.xml.rule.InstrumentCheckRuleXmlData;

public class InstrumentCheckContainer {
    private final InstrumentCheckRuleXmlData instrumentCheckRuleXmlData;
    private final InstrumentCheckPattern instrumentCheckPattern;

    /**
     * Stores both arguments as given with no null check, so either getter may return null.
     */
    public InstrumentCheckContainer(InstrumentCheckRuleXmlData instrumentCheckRuleXmlData, InstrumentCheckPattern instrumentCheckPattern) {
        this.instrumentCheckRuleXmlData = instrumentCheckRuleXmlData;
        this.instrumentCheckPattern = instrumentCheckPattern;
    }

    public InstrumentCheckRuleXmlData getInstrumentCheckRuleXmlData() {
        return instrumentCheckRuleXmlData;
    }

    public InstrumentCheckPattern getInstrumentCheckPattern() {
        return instrumentCheckPattern;
    }
}
