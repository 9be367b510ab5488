/*
 * Holds a group-by rule: one pattern and data pair for the grouping operand plus an ordered,
 * growing list of check containers, one added per call. The plain data and pattern accessors read
 * and write the grouping side, while getInstrumentChecksContainer returns the live list itself, so
 * callers see later additions and their own changes reach it. Field and id collection needs the
 * grouping pattern and data set, and reads ids from first operands only. External code and
 * indicator ids are never collected.
 */
package com.brabetor.checks.instrument.filters.xml.rule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckContainer;
import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.checks.instrument.filters.xml.pattern.annotation.TypoPattern;
import com.brabetor.core.metamodel.Field;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Xml group By criteria for xml checks.
 */
public class InstrumentCheckRuleXmlGroupByCriteria implements InstrumentCheckRuleXmlDataInterface {

    private InstrumentCheckPattern groupByInstrumentCheckPattern;
    private InstrumentCheckRuleXmlData groupByInstrumentCheckRuleXmlData;
    /**
     * Created once and never replaced; its order is the order in which checks were added.
     */
    private final List<InstrumentCheckContainer> instrumentChecksContainer = new ArrayList<>();

    @Override
    public void setInstrumentCheckRuleXmlData(InstrumentCheckRuleXmlData instrumentCheckRuleXmlData) {
        this.groupByInstrumentCheckRuleXmlData = instrumentCheckRuleXmlData;
    }

    @Override
    public InstrumentCheckRuleXmlData getInstrumentCheckRuleXmlData() {
        return groupByInstrumentCheckRuleXmlData;
    }

    @Override
    public List<InstrumentCheckContainer> getInstrumentChecksContainer() {
        return instrumentChecksContainer;
    }

    @Override
    public List<Field> getListOfFields() {
        // Result order is every container's first operand, then every container's second operand,
        // then the grouping first operand last: containers A and B give A1, B1, A2, B2, G1, with
        // null operands kept.
        List<InstrumentCheckRuleXmlData> instrumentCheckRuleXmlDataList = instrumentChecksContainer.stream()
                .map(InstrumentCheckContainer::getInstrumentCheckRuleXmlData)
                .collect(Collectors.toList());
        List<Field> listOfSecondOperandField = Stream.concat(
                instrumentCheckRuleXmlDataList.stream().map(InstrumentCheckRuleXmlData::getFirstOperand),
                instrumentCheckRuleXmlDataList.stream().map(InstrumentCheckRuleXmlData::getSecondOperand))
                .collect(Collectors.toList());
        List<Field> listOfFields = new ArrayList<>();
        listOfFields.addAll(listOfSecondOperandField);
        listOfFields.add(groupByInstrumentCheckRuleXmlData.getFirstOperand());
        return listOfFields;
    }

    @Override
    public List<Integer> getListOfTypoIds() {
        List<Integer> typoIds = new ArrayList<>();
        // The grouping entry comes first, then one id per typo-annotated container in list order;
        // with no containers the result holds at most one id.
        if (groupByInstrumentCheckPattern.getClass().isAnnotationPresent(TypoPattern.class)) {
            typoIds.add(groupByInstrumentCheckRuleXmlData.getFirstOperandTypogenId());
        }
        for (InstrumentCheckContainer instrumentCheckDataContainer : instrumentChecksContainer) {
            InstrumentCheckRuleXmlData ruleXmlData = instrumentCheckDataContainer.getInstrumentCheckRuleXmlData();
            if (instrumentCheckDataContainer.getInstrumentCheckPattern().getClass().isAnnotationPresent(TypoPattern.class)) {
                typoIds.add(ruleXmlData.getFirstOperandTypogenId());
            }
        }
        return typoIds;
    }

    @Override
    public List<Integer> getListOfSourceIds() {
        List<Integer> sourceIds = new ArrayList<>();
        // Uses the same typo annotation test, so each typo-annotated entry contributes its
        // first-operand source id, -1 unless set.
        if (groupByInstrumentCheckPattern.getClass().isAnnotationPresent(TypoPattern.class)) {
            sourceIds.add(groupByInstrumentCheckRuleXmlData.getFirstOperandSourceId());
        }
        for (InstrumentCheckContainer instrumentCheckDataContainer : instrumentChecksContainer) {
            InstrumentCheckRuleXmlData ruleXmlData = instrumentCheckDataContainer.getInstrumentCheckRuleXmlData();
            if (instrumentCheckDataContainer.getInstrumentCheckPattern().getClass().isAnnotationPresent(TypoPattern.class)) {
                sourceIds.add(ruleXmlData.getFirstOperandSourceId());
            }
        }
        return sourceIds;
    }

    @Override
    public List<Integer> getListOfExtcodeIds() {
        return Collections.emptyList();
    }

    @Override
    public List<Integer> getListOfIndicatorIds() {
        return Collections.emptyList();
    }

    @Override
    public Date getOldDate() {
        return groupByInstrumentCheckRuleXmlData.getOldDate();
    }

    @Override
    public Date getCurrentDate() {
        return groupByInstrumentCheckRuleXmlData.getCurrentDate();
    }

    @Override
    public InstrumentCheckPattern getInstrumentCheckPattern() {
        return groupByInstrumentCheckPattern;
    }

    @Override
    public void setInstrumentCheckPattern(InstrumentCheckPattern instrumentCheckPattern) {
        this.groupByInstrumentCheckPattern = instrumentCheckPattern;
    }

    @Override
    public void addInstrumentCheckDataContainer(InstrumentCheckRuleXmlData instrumentCheckRuleXmlData, InstrumentCheckPattern instrumentCheckPattern) {
        // Appends, so repeated calls accumulate containers and duplicates are kept.
        instrumentChecksContainer.add(new InstrumentCheckContainer(instrumentCheckRuleXmlData, instrumentCheckPattern));
    }
}
