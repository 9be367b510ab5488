/*
 * Date helpers for GIPS checks: an overlap test between a composite's active range and a check
 * window, clipping of a check period to a composite's dates through PortfolioManager, and a
 * portfolio's tracking date with a fallback. All three read dates from ManagedObject fields and
 * compare them through DateUtils.
 */
package com.brabetor.functionaltools.checks;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.PortfolioManager;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.Date;

public class GipsCheckUtils {
    static public boolean compositeIsAvailableBetweenCheckDates(ManagedObject compositeMo, Date checkStartDate, Date checkEndDate) {
        Date compositeStartDate = compositeMo.get(GipsCompositeType.START_DATE);
        Date compositeEndDate = compositeMo.get(GipsCompositeType.END_DATE);
        
        // A null composite end date means the composite is still open, so only its start has to
        // fall on or before the check end.
        return DateUtils.isBeforeOrEquals(compositeStartDate, checkEndDate) && ((compositeEndDate == null) || DateUtils.isAfterOrEquals(compositeEndDate, checkStartDate));
    }
    
    public static Period adjustPeriod(Integer compositeId, Date startDate, Date endDate, PortfolioManager portfolioManager) {
        ManagedObject compositeMo = portfolioManager.getComposite(compositeId);
        Date startDateToCheck = DateUtils.maxDate(startDate, compositeMo.get(GipsCompositeType.START_DATE));
        Date endDateToCheck = DateUtils.minDate(endDate, compositeMo.get(GipsCompositeType.END_DATE));
        Period periodToCheck = new PeriodImpl(startDateToCheck, endDateToCheck);
        // The clipped period is rejected when its end is on or before its start, so both an empty
        // overlap and a single-day overlap return null.
        if(DateUtils.isBeforeOrEquals(endDateToCheck, startDateToCheck)) {
            return null;
        }
        return periodToCheck;
    }
    
    public static Date getPortfolioTrackingDate(ManagedObject portfolioMo) {
        Date trackingDate = portfolioMo.get(PortfolioType.PORTF_TRACKING_DATE);
        if(trackingDate == null) {
            // A portfolio without a tracking date is tracked from its creation date.
            return portfolioMo.get(PortfolioType.PORTF_CREATION_DATE);
        }
        return trackingDate;
    }

}
