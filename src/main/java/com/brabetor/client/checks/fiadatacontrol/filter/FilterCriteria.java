/*
 * Immutable holder for one set of data-control result filter values. FilterCriteriaGUI builds it
 * from its current selection and passes it to its FilterCriteriaHandler, and
 * FilterCriteriaGUI.setFilter reads it back to restore the widgets.
 */
package com.brabetor.client.checks.fiadatacontrol.filter;

import java.util.Date;

/**
 * Display option of the {@link FilterCriteriaGUI}.
 *
 */
public class FilterCriteria {

    private final Integer portfolioId;
    private final Integer portfolioConfigId;
    /**
     * When built by FilterCriteriaGUI, at least one of genericRuleId and templateId is non-null,
     * because its validation rejects the case where both are null.
     */
    private final Integer genericRuleId;
    private final Integer templateId;
    private final Date controlDate;
    /**
     * Primitive, so unlike the other criteria it can never be null.
     */
    private final boolean seeOnlyErrors;
    // Additionnal filters //
    private final Integer instrTypeId;
    private final String instrName;
    private final Integer dataProviderId;
    private final Integer controlDataTypeId;

    /**
     * Several parameters are Integer, so passing them in a different order still compiles but
     * mixes up the criteria. Callers must keep this exact order: portfolio, configuration, rule,
     * template, date, flag, then the additional filters.
     */
    public FilterCriteria(final Integer portfolioId, final Integer portfolioConfigId, final Integer genericRuleId,
            final Integer templateId, final Date controlDate, final boolean seeOnlyErrors, final Integer instrTypeId,
            final String instrName,
            final Integer dataProviderId, final Integer controlDataTypeId) {
        // The references are stored as given. The controlDate returned by the getter is the same
        // Date object that was passed in.
        this.portfolioId = portfolioId;
        this.portfolioConfigId = portfolioConfigId;
        this.genericRuleId = genericRuleId;
        this.templateId = templateId;
        this.controlDate = controlDate;
        this.seeOnlyErrors = seeOnlyErrors;
        this.instrTypeId = instrTypeId;
        this.instrName = instrName;
        this.dataProviderId = dataProviderId;
        this.controlDataTypeId = controlDataTypeId;
    }

    /**
     * @return the portfolioId
     */
    public Integer getPortfolioId() {
        return portfolioId;
    }

    /**
     * @return the portfolioConfigId
     */
    public Integer getPortfolioConfigId() {
        return portfolioConfigId;
    }

    /**
     * @return the genericRuleId
     */
    public Integer getGenericRuleId() {
        return genericRuleId;
    }

    /**
     * @return the templateId
     */
    public Integer getTemplateId() {
        return templateId;
    }

    /**
     * @return the controlDate
     */
    public Date getControlDate() {
        return controlDate;
    }

    /**
     * @return the instrName
     */
    public String getInstrName() {
        return instrName;
    }

    /**
     * @return the instrTypeId
     */
    public Integer getInstrTypeId() {
        return instrTypeId;
    }

    /**
     * @return the seeOnlyErrors
     */
    public boolean isSeeOnlyErrors() {
        return seeOnlyErrors;
    }

    /**
     * @return the dataProviderId
     */
    public Integer getDataProviderId() {
        return dataProviderId;
    }

    /**
     * @return the controlDataTypeId
     */
    public Integer getControlDataTypeId() {
        return controlDataTypeId;
    }

}
