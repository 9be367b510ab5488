/*
 * Builds a single impact analysis entity that describes the date span touched by pending edits to
 * one linked fund's constituents. It scans every LinkedFundCompoType object in the MoSet and keeps
 * only the new or updated ones. For those, it folds the initial and current dates into a running
 * lowest begin date and highest end date. The resulting span becomes the entity's from and to
 * change dates, tagged with the linked fund id.
 */
package com.brabetor.attrib.client.panels.portfolio.linkedFund.impact;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.interfaces.impact.types.ImpactAnalysisEntityMosRetriever;
import com.brabetor.metamodel.impact.ImpactAnalysisEntityType;
import com.brabetor.metamodel.portfolio.LinkedFundCompoType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.Date;

/**
 * 
 * Retriever {@link ImpactAnalysisEntityMosRetriever} given the linked fund. It will
 * (re)build impact analysis entity list looking at the following linked fund
 * constituents:
 * <ul>
 * <li>new: complete constituent
 * <li>updated: the begin and end date before and after the update
 * </ul>
 */
public class LinkedFundConstituentsImpactEntitiesRetriever implements ImpactAnalysisEntityMosRetriever {

    private final Integer linkedFundId;
    private final MoSet moSet;

    public LinkedFundConstituentsImpactEntitiesRetriever(Integer linkedFundId, MoSet moSet) {
        super();
        this.linkedFundId = linkedFundId;
        this.moSet = moSet;
    }

    @Override
    public MoList retrieveImpactAnalysisEntityMos() {
        // Both bounds start at the opposite extremes so the first considered date replaces them.
        // If no constituent is new or updated, the entity carries MAX_DATE as its from date and
        // MIN_DATE as its to date.
        Date minBeginDate = DateUtils.MAX_DATE;
        Date maxEndDate = DateUtils.MIN_DATE;
        MoList compoMos = this.moSet.getAll(LinkedFundCompoType.INSTANCE);
        for (final ManagedObject compoMo : compoMos) {
            // Constituents that are neither new nor updated do not contribute to the span, so they
            // are skipped.
            if (!this.moSet.isNew(compoMo.getKey()) && !this.moSet.isUpdated(compoMo.getKey())) {
                continue;
            }
            // BEGIN DATE
            Date initialBeginDate = this.moSet.getInitialValue(compoMo.getKey(), LinkedFundCompoType.BEGIN_DATE);
            // Both the initial and the current begin date pass through getMinDate, so the span
            // covers the value before and after the edit.
            minBeginDate = getMinDate(getMinDate(minBeginDate, initialBeginDate), compoMo.get(LinkedFundCompoType.BEGIN_DATE));
            // END DATE
            Date initialEndDate = this.moSet.getInitialValue(compoMo.getKey(), LinkedFundCompoType.END_DATE);
            maxEndDate = getMaxDate(getMaxDate(maxEndDate, initialEndDate), compoMo.get(LinkedFundCompoType.END_DATE));
        }
        // create impact analysis entity
        return new MoList(ManagedObjectBuilder.init(ImpactAnalysisEntityType.INSTANCE) //
                .set(ImpactAnalysisEntityType.ID, 1) //
                .set(ImpactAnalysisEntityType.ENTITY_TYPE_ID, 1) //
                .set(ImpactAnalysisEntityType.ENTITY_ID, this.linkedFundId) //
                .set(ImpactAnalysisEntityType.FROM_CHANGE_DATE, minBeginDate) //
                .set(ImpactAnalysisEntityType.TO_CHANGE_DATE, maxEndDate) //
                .set(ImpactAnalysisEntityType.TRIGGER_TYPE_ID, 1) //
                .getMo());
    }

    /**
     * Returns null whenever the running value minBeginDate is null, and that null then carries
     * through the remaining constituents. Otherwise it returns DateUtils.minDate of the two dates.
     */
    private Date getMinDate(Date minBeginDate, Date beginDate) {
        Date minDate = null;
        if (beginDate == null) {
            minDate = null;
        }
        if (minBeginDate != null) {
            minDate = DateUtils.minDate(beginDate, minBeginDate);
        }
        return minDate;
    }

    /**
     * Mirrors getMinDate for end dates. A null running value gives null; otherwise the result is
     * DateUtils.maxDate of the two dates.
     */
    private Date getMaxDate(Date maxEndDate, Date endDate) {
        Date maxDate = null;
        if (endDate == null) {
            maxDate = null;
        }
        if (maxEndDate != null) {
            maxDate = DateUtils.maxDate(endDate, maxEndDate);
        }
        return maxDate;
    }

    /**
     * Filters the PortfolioShareClassType objects in the MoSet to those whose PORTF_ID equals the
     * linked fund id, then returns the PORTF_SHARE_ID of the first match.
     */
    public Integer getLinkedFundShareId() {
        return this.moSet.getAll(PortfolioShareClassType.INSTANCE, new MoFieldFilter(PortfolioShareClassType.PORTF_ID, this.linkedFundId)).getFirstOrNull().get(PortfolioShareClassType.PORTF_SHARE_ID);
    }
}
