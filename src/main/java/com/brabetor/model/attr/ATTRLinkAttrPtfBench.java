/*
 * Read-only holder of one portfolio-benchmark link row. It is filled from a managed object by the
 * static factory of() and then only read through its getters. With no setters, its values are
 * fixed once of() returns.
 */
package com.brabetor.model.attr;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;

import java.io.Serializable;
import java.util.Date;

import org.apache.commons.lang.builder.ToStringBuilder;

/**
 * One row of ATTR_LN_PTF_BENCH: the benchmark, segmentation and currency of a portfolio
 * configuration from its begin date on. Configuration groups the rows of one configuration.
 */
@SuppressWarnings("serial")
public class ATTRLinkAttrPtfBench implements Serializable {

    private Integer atptfId;
    private Integer portfConfigId;
    private Date beginDate;
    private Date endDate;
    private Integer benchId;
    private Integer segmentId;
    private Integer currencyId;

    /**
     * Copies each of the seven columns of the managed object into the matching field, one get per
     * column, into a new instance on every call. Every field is a boxed type, so a null column
     * stays null here rather than failing.
     */
    public static ATTRLinkAttrPtfBench of(final ManagedObject mo) {
        final ATTRLinkAttrPtfBench dto = new ATTRLinkAttrPtfBench();
        dto.atptfId = mo.get(ATTRLinkAttrPtfBenchType.ATPTF_ID);
        dto.portfConfigId = mo.get(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID);
        dto.beginDate = mo.get(ATTRLinkAttrPtfBenchType.BEGIN_DATE);
        dto.endDate = mo.get(ATTRLinkAttrPtfBenchType.END_DATE);
        dto.benchId = mo.get(ATTRLinkAttrPtfBenchType.BENCH_ID);
        dto.segmentId = mo.get(ATTRLinkAttrPtfBenchType.SEGMENT_ID);
        dto.currencyId = mo.get(ATTRLinkAttrPtfBenchType.CURRENCY_ID);
        return dto;
    }

    public Integer getAtptfId() {
        return atptfId;
    }

    public Integer getPortfConfigId() {
        return portfConfigId;
    }

    /**
     * Hands back the stored Date reference itself, so a caller that changes it also changes this
     * row.
     */
    public Date getBeginDate() {
        return beginDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public Integer getBenchId() {
        return benchId;
    }

    public Integer getSegmentId() {
        return segmentId;
    }

    public Integer getCurrencyId() {
        return currencyId;
    }

    @Override
    public String toString() {
        // Prints only the portfolio id, configuration id and begin date; the end date, benchmark,
        // segment and currency are left out of the text.
        return new ToStringBuilder(this).append("atptfId", atptfId).append("portfConfigId", portfConfigId)
                .append("beginDate", beginDate).toString();
    }
}
