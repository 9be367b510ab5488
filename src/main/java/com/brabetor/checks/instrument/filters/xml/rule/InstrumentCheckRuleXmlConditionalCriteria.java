/*
 * Holds an if/then rule: one pattern and data pair for the condition and one pair for the action,
 * exposed through the shared xml-criteria interface. The plain data and pattern accessors read and
 * write the condition side, while the container methods set and read the action side, which holds
 * a single pair. The list methods gather operand fields and ids from both sides, condition first,
 * and dereference all four values, so each must be set before they are called. Dates come only
 * from the condition data.
 */
package com.brabetor.checks.instrument.filters.xml.rule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckContainer;
import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.ExternalCodePattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.core.metamodel.Field;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Xml conditional criteria for xml checks.
 */
public class InstrumentCheckRuleXmlConditionalCriteria implements InstrumentCheckRuleXmlDataInterface {

    private InstrumentCheckPattern ifInstrumentCheckPattern;
    private InstrumentCheckRuleXmlData ifInstrumentCheckRuleXmlData;
    private InstrumentCheckPattern thenInstrumentCheckPattern;
    private InstrumentCheckRuleXmlData thenInstrumentCheckRuleXmlData;

    @Override
    public InstrumentCheckRuleXmlData getInstrumentCheckRuleXmlData() {
        // Returns the condition data; the action data is reachable only through
        // getInstrumentChecksContainer.
        return ifInstrumentCheckRuleXmlData;
    }

    @Override
    public void setInstrumentCheckRuleXmlData(InstrumentCheckRuleXmlData instrumentCheckRuleXmlData) {
        this.ifInstrumentCheckRuleXmlData = instrumentCheckRuleXmlData;
    }

    @Override
    public InstrumentCheckPattern getInstrumentCheckPattern() {
        return ifInstrumentCheckPattern;
    }

    @Override
    public void setInstrumentCheckPattern(InstrumentCheckPattern instrumentCheckPattern) {
        this.ifInstrumentCheckPattern = instrumentCheckPattern;
    }

    @Override
    public List<InstrumentCheckContainer> getInstrumentChecksContainer() {
        // Builds a new immutable one-element list on each call; before any action is added it
        // passes null data and pattern to the container.
        return Collections.singletonList(new InstrumentCheckContainer(thenInstrumentCheckRuleXmlData, thenInstrumentCheckPattern));
    }

    @Override
    public void addInstrumentCheckDataContainer(InstrumentCheckRuleXmlData instrumentCheckRuleXmlData, InstrumentCheckPattern instrumentCheckPattern) {
        // Replaces rather than appends: a second call discards the first action pair.
        this.thenInstrumentCheckRuleXmlData = instrumentCheckRuleXmlData;
        this.thenInstrumentCheckPattern = instrumentCheckPattern;
    }

    @Override
    public List<Field> getListOfFields() {
        // Always four entries in fixed order: condition first and second operands, then action
        // first and second; an entry is null where that operand was never set as a field.
        return Arrays.asList(
                ifInstrumentCheckRuleXmlData.getFirstOperand(),
                ifInstrumentCheckRuleXmlData.getSecondOperand(),
                thenInstrumentCheckRuleXmlData.getFirstOperand(),
                thenInstrumentCheckRuleXmlData.getSecondOperand());
    }

    @Override
    public List<Integer> getListOfTypoIds() {
        List<Integer> typoIds = new ArrayList<>();
        // Ids are added in pairs only for sides whose pattern class carries the annotation, so a
        // typo condition with a non-typo action yields two entries. Second-operand ids start null
        // and first-operand ids start at -1 unless set.
        if (ifInstrumentCheckPattern.getClass().isAnnotationPresent(TypoPattern.class)) {
            typoIds.add(ifInstrumentCheckRuleXmlData.getFirstOperandTypogenId());
            typoIds.add(ifInstrumentCheckRuleXmlData.getSecondOperandTypogenId());
        }
        if (thenInstrumentCheckPattern.getClass().isAnnotationPresent(TypoPattern.class)) {
            typoIds.add(thenInstrumentCheckRuleXmlData.getFirstOperandTypogenId());
            typoIds.add(thenInstrumentCheckRuleXmlData.getSecondOperandTypogenId());
        }
        return typoIds;
    }

    @Override
    public List<Integer> getListOfSourceIds() {
        List<Integer> sourceIds = new ArrayList<>();
        // Uses the same typo annotation test, so source ids come from typo-annotated sides only.
        if (ifInstrumentCheckPattern.getClass().isAnnotationPresent(TypoPattern.class)) {
            sourceIds.add(ifInstrumentCheckRuleXmlData.getFirstOperandSourceId());
            sourceIds.add(ifInstrumentCheckRuleXmlData.getSecondOperandSourceId());
        }
        if (thenInstrumentCheckPattern.getClass().isAnnotationPresent(TypoPattern.class)) {
            sourceIds.add(thenInstrumentCheckRuleXmlData.getFirstOperandSourceId());
            sourceIds.add(thenInstrumentCheckRuleXmlData.getSecondOperandSourceId());
        }
        return sourceIds;
    }

    @Override
    public List<Integer> getListOfExtcodeIds() {
        List<Integer> externalCodes = new ArrayList<>();
        if (ifInstrumentCheckPattern.getClass().isAnnotationPresent(ExternalCodePattern.class)) {
            // Pairs the first operand's external code id with the second operand's external code
            // type id.
            externalCodes.add(ifInstrumentCheckRuleXmlData.getFirstOperandExternalCodeId());
            externalCodes.add(ifInstrumentCheckRuleXmlData.getSecondOperandExternalCodeTypeId());
        }
        if (thenInstrumentCheckPattern.getClass().isAnnotationPresent(ExternalCodePattern.class)) {
            externalCodes.add(thenInstrumentCheckRuleXmlData.getFirstOperandExternalCodeId());
            externalCodes.add(thenInstrumentCheckRuleXmlData.getSecondOperandExternalCodeTypeId());
        }
        return externalCodes;
    }

    @Override
    public List<Integer> getListOfIndicatorIds() {
        return Collections.emptyList();
    }

    @Override
    public Date getOldDate() {
        return ifInstrumentCheckRuleXmlData.getOldDate();
    }

    @Override
    public Date getCurrentDate() {
        return ifInstrumentCheckRuleXmlData.getCurrentDate();
    }
}
