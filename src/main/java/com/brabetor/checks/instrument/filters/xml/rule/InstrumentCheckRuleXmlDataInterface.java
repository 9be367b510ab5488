package com.brabetor.checks.instrument.filters.xml.rule;

import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckContainer;
import com.brabetor.checks.instrument.filters.xml.pattern.InstrumentCheckPattern;
import com.brabetor.core.metamodel.Field;

import java.util.Date;
import java.util.List;

/**
 * Xml data criteria for xml checks.
 */
public interface InstrumentCheckRuleXmlDataInterface {

    /**
     * Set instrument check data.
     *
     * @param instrumentCheckRuleXmlData instrument check data
     */
    void setInstrumentCheckRuleXmlData(InstrumentCheckRuleXmlData instrumentCheckRuleXmlData);

    /**
     * Get instrument check data.
     *
     * @return instrument check data
     */
    InstrumentCheckRuleXmlData getInstrumentCheckRuleXmlData();

    /**
     * Return select pattern of xml checks.
     *
     * @return select pattern of xml checks
     */
    InstrumentCheckPattern getInstrumentCheckPattern();

    /**
     * Add select pattern to xml checks.
     *
     * @param instrumentCheckPattern select pattern of xml checks
     */
    void setInstrumentCheckPattern(InstrumentCheckPattern instrumentCheckPattern);

    /**
     * Return list of instrument check containers.
     *
     * @return rule list of instrument check containers
     */
    List<InstrumentCheckContainer> getInstrumentChecksContainer();

    /**
     * Add instrument check data container.
     *
     * @param instrumentCheckRuleXmlData instrument check data
     * @param instrumentCheckPattern     action pattern
     */
    void addInstrumentCheckDataContainer(InstrumentCheckRuleXmlData instrumentCheckRuleXmlData, InstrumentCheckPattern instrumentCheckPattern);

    /**
     * Return a list of all instrument check fields.
     */
    List<Field> getListOfFields();

    /**
     * Return a list of all instrument check typo ids.
     */
    List<Integer> getListOfTypoIds();

    /**
     * Return a list of all instrument check source ids.
     */
    List<Integer> getListOfSourceIds();

    /**
     * Return a list of all instrument check external code ids.
     */
    List<Integer> getListOfExtcodeIds();

    /**
     * Return a list of all instrument check indicators ids.
     */
    List<Integer> getListOfIndicatorIds();

    /**
     * Return old date.
     *
     * @return old date
     */
    Date getOldDate();

    /**
     * Return current date.
     *
     * @return current date
     */
    Date getCurrentDate();
}
