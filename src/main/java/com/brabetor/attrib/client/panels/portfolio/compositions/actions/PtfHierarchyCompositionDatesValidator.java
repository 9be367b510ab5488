/*
 * Validates a begin/end date pair for a portfolio hierarchy composition covering the portfolios in
 * selectedPortfIds. isValid runs its checks in a fixed order and stops at the first failure,
 * setting the matching message before returning false. The order is: begin date present, GIPS
 * month-end dates, end after begin, locked dates, overlap with existing compositions chosen by
 * ptfCompoValidatorFilter, and for GIPS composites the firm association bounds. The firm check
 * filters on firmId, so setFirmId must be called before isValid when isGipsComposite is true.
 */
package com.brabetor.attrib.client.panels.portfolio.compositions.actions;

import com.brabetor.attrib.client.panels.portfolio.compositions.DataLockingContext;
import com.brabetor.attrib.client.panels.portfolio.compositions.functor.AbstractDateFunctor;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.portfolio.PortfolioHierarchyCompositionType;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

public class PtfHierarchyCompositionDatesValidator extends AbstractDateFunctor {

    private final Set<Integer> selectedPortfIds;

    private final boolean allowedBeginDateEdition;

    private final MoFilter ptfCompoValidatorFilter;

    private final boolean isGipsComposite;

    /**
     * Set only through the fluent setFirmId and otherwise null; it is used only by the firm bounds
     * check.
     */
    private Integer firmId;

    public PtfHierarchyCompositionDatesValidator(Set<Integer> selectedPortfIds, boolean allowedBeginDateEdition,
            MoFilter ptfCompoValidatorFilter, DataLockingContext dataLockingContext, boolean isGipsComposite,
            MoSet mainMoSet) {
        super(dataLockingContext, mainMoSet);
        this.selectedPortfIds = selectedPortfIds;
        this.allowedBeginDateEdition = allowedBeginDateEdition;
        this.ptfCompoValidatorFilter = ptfCompoValidatorFilter;
        this.isGipsComposite = isGipsComposite;
    }

    public PtfHierarchyCompositionDatesValidator setFirmId(Integer firmId) {
        this.firmId = firmId;
        return this;
    }

    public boolean isValid(Date beginDate, Date endDate) {
        // Starts from a reset message state so each run reports only its own failure.
        resetMessage();

        if (beginDate == null) {
            setMissingBeginDateMessage();
            return false;
        }

        // For GIPS composites both dates must fall on a month end; a null end date means an open
        // end and skips its own month-end check.
        if (isGipsComposite && !DateUtils.isEndOfMonth(beginDate)) {
            setEndOfMonthMessage();
            return false;
        }

        if (endDate != null && isGipsComposite && !DateUtils.isEndOfMonth(endDate)) {
            setEndOfMonthMessage();
            return false;
        }

        // A difference of zero or less fails, so an end date equal to the begin date is always
        // rejected.
        if (endDate != null && DateUtils.daysBetween(beginDate, endDate) <= 0) {
            setWrongDatesMessage();
            return false;
        }

        // The lock check looks at the day after each date. The begin date is checked only when
        // begin date editing is allowed, and the end date only when present.
        if (allowedBeginDateEdition && dataLockingContext.isLockedDate(//
                DateUtils.addDays(beginDate, 1))) {
            setDataLockedMessage();
            return false;
        }

        if (endDate != null && dataLockingContext.isLockedDate(DateUtils.addDays(endDate, 1))) {
            setDataLockedMessage();
            return false;
        }

        if (datesOverlapWithExistingCompositions(beginDate, endDate)) {
            setOverlapPeriodsMessage();
            return false;
        }

        // Firm bounds are checked only for GIPS composites and only after every other check has
        // passed.
        if (isGipsComposite && datesOutOfFirmBounds(beginDate, endDate)) {
            setFirmOutOfBoundsMessage();
            return false;
        }
        return true;

    }

    /**
     * One selected portfolio outside its firm bounds fails the whole pair; an empty id set passes.
     */
    private boolean datesOutOfFirmBounds(Date beginDate, Date endDate) {
        for (Integer portfolioId : selectedPortfIds) {
            if (datesOutOfFirmBounds(beginDate, endDate, portfolioId, firmId)) {
                return true;
            }
        }

        return false;
    }

    /**
     * A portfolio with no association to the firm counts as out of bounds. Otherwise one
     * association that contains the range is enough: a null association begin means an open start,
     * a null end means an open end, and both null accept any dates.
     */
    private boolean datesOutOfFirmBounds(Date beginDate, Date endDate, Integer portfolioId, Integer firmId) {
        MoList firmAssocMos = mainMoSet.getAll(GipsFirmAssocType.INSTANCE, //
                new AndFilter(new MoFilter[] { //
                        new MoFieldFilter(GipsFirmAssocType.PORTFOLIO_ID, portfolioId), //
                        new MoFieldFilter(GipsFirmAssocType.FIRM_ID, firmId) }));

        if (firmAssocMos.isEmpty()) {
            return true;
        }

        for (ManagedObject firmAssocMo : firmAssocMos) {
            Date beginFirmAssocDate = firmAssocMo.get(GipsFirmAssocType.BEGIN_DATE);
            Date endFirmAssocDate = firmAssocMo.get(GipsFirmAssocType.END_DATE);

            if (beginFirmAssocDate == null && endFirmAssocDate == null) {
                return false;
            }

            if (beginFirmAssocDate == null && DateUtils.isBeforeOrEquals(endDate, endFirmAssocDate)) {
                return false;
            }

            if (endFirmAssocDate == null && DateUtils.isAfterOrEquals(beginDate, beginFirmAssocDate)) {
                return false;
            }

            if (DateUtils.isAfterOrEquals(beginDate, beginFirmAssocDate)
                    && DateUtils.isBeforeOrEquals(endDate, endFirmAssocDate)) {
                return false;
            }
        }

        return true;
    }

    private boolean datesOverlapWithExistingCompositions(Date beginDate, Date endDate) {
        // check date overlap with existing compositions
        List<ManagedObject> existingPtfCompositionMos = mainMoSet.getAll(PortfolioHierarchyCompositionType.INSTANCE,
                ptfCompoValidatorFilter);
        // Sorting by begin date only changes which existing row is met first, because the loop
        // returns at the first overlap it finds.
        Collections.sort(existingPtfCompositionMos, new MoFieldComparator(
                PortfolioHierarchyCompositionType.BEGIN_DATE));

        for (ManagedObject ptfCompoMo : existingPtfCompositionMos) {
            Date existingBeginDate = ptfCompoMo.get(PortfolioHierarchyCompositionType.BEGIN_DATE);
            Date existingEndDate = ptfCompoMo.get(PortfolioHierarchyCompositionType.END_DATE);

            // The four tests catch an edge of the new period falling inside an existing one, or an
            // edge of an existing period falling inside the new one. Example: existing January to
            // March against new February to April overlaps, because February lies inside the
            // existing period.
            if (beginDateBetween(beginDate, existingBeginDate, existingEndDate)) {
                return true;
            }

            if (endDateBetween(endDate, existingBeginDate, existingEndDate)) {
                return true;
            }

            if (beginDateBetween(existingBeginDate, beginDate, endDate)) {
                return true;
            }

            if (endDateBetween(existingEndDate, beginDate, endDate)) {
                return true;
            }
        }

        return false;
    }
}
