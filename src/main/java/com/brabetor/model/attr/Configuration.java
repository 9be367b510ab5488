/*
 * Holds the benchmark links of one portfolio configuration in a TreeMap keyed by begin date, and
 * picks the link in force at a given date. setSelectedDate must succeed before getBenchId,
 * getSegmentId, getCurrency or getEndDateOfValidity is called, because they read selectedLink,
 * which starts null.
 */
package com.brabetor.model.attr;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;

import java.util.Date;
import java.util.NoSuchElementException;
import java.util.TreeMap;

import org.apache.commons.lang.builder.ToStringBuilder;

public class Configuration {

    private Integer portfId;

    private Integer portfConfigId;

    private final TreeMap<Date, ATTRLinkAttrPtfBench> linkPtfBenchMap = new TreeMap<>();

    private ATTRLinkAttrPtfBench selectedLink = null;

    /**
     * The portfolio and configuration ids come from the first link only; later add calls don't
     * check that theirs match.
     */
    public Configuration(ATTRLinkAttrPtfBench link) {
        setPortfId(link.getAtptfId());
        setPortfConfigId(link.getPortfConfigId());
        add(link);
    }

    public Integer getPortfConfigId() {
        return portfConfigId;
    }

    void setPortfConfigId(Integer portfConfigId) {
        this.portfConfigId = portfConfigId;
    }

    public Integer getPortfId() {
        return portfId;
    }

    void setPortfId(Integer portfId) {
        this.portfId = portfId;
    }

    public void add(ATTRLinkAttrPtfBench link) {
        // A later link with the same begin date replaces the earlier one.
        linkPtfBenchMap.put(link.getBeginDate(), link);
    }

    /**
     * Tries an exact begin-date match first, then the link with the latest begin date before the
     * given date. With begin dates D1 < D2, a date between them picks D1. A date before D1 leaves
     * headMap empty, so lastKey throws, and that becomes a ConfigurationException.
     */
    private ATTRLinkAttrPtfBench getATTRLinkAttrPtfBench(Date date) throws ConfigurationException {
        if (linkPtfBenchMap.containsKey(date)) {
            return linkPtfBenchMap.get(date);
        }

        try {
            final Date lastDate = linkPtfBenchMap.headMap(date).lastKey();
            return linkPtfBenchMap.get(lastDate);
        } catch (final NoSuchElementException ex) {
            throw new ConfigurationException("Can't found configuration for date : " + date);
        }
    }

    public Date getEndDateOfValidity() {
        // Validity ends at the next link's begin date; only the last link falls back to its own
        // end date.
        Date nextDate = getNextDate(selectedLink.getBeginDate());
        if (nextDate == null) {
            nextDate = selectedLink.getEndDate();
        }
        return nextDate;
    }

    private Date getNextDate(final Date fromDate) {
        // keySet iterates in ascending order, so the first later date is the nearest one; null
        // when no later date exists.
        for (final Date date : linkPtfBenchMap.keySet()) {
            if (date.after(fromDate)) {
                return date;
            }
        }
        return null;
    }

    public Integer getBenchId() {
        return selectedLink.getBenchId();
    }

    public Integer getSegmentId() {
        return selectedLink.getSegmentId();
    }

    public Currency getCurrency() {
        // Currency tagged with the selected link's key: portfolio, configuration and begin date.
        return Currency.create(selectedLink.getCurrencyId(), ATTRLinkAttrPtfBenchType.CURRENCY_ID, ATTRLinkAttrPtfBenchType.CURRENCY_ID.getObjectType(), KeyBuilder.init(ATTRLinkAttrPtfBenchType.INSTANCE).set(ATTRLinkAttrPtfBenchType.ATPTF_ID, selectedLink.getAtptfId()).set(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID, selectedLink.getPortfConfigId()).set(ATTRLinkAttrPtfBenchType.BEGIN_DATE,
                selectedLink.getBeginDate()).getKey());
    }

    public void setSelectedDate(Date date) throws ConfigurationException {
        selectedLink = getATTRLinkAttrPtfBench(date);
    }

    @Override
    public String toString() {
        return new ToStringBuilder(this).append("portfId", portfId).append("portfConfigId", portfConfigId).toString();
    }
}
