/*
 * Base class for the functors that PeriodUtils.split drives over sub-periods during elementary
 * computation and chaining. The constructor stores the shared chaining context: the attribution
 * method, the chaining options, type and geometric flag, the portfolio locking date and the set of
 * chained months. The set is kept by reference, so every functor built from the same set sees the
 * same months. Its helpers move a sub-period's start up to the locking date, or flag a sub-period
 * that ends on or before it, and decide whether a month still needs computing.
 */
package com.brabetor.calculator.chaining;

import com.brabetor.core.message.Message;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.period.PeriodUtils;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.Date;
import java.util.Set;

public abstract class AbstractPeriodFunctor implements PeriodUtils.PeriodFunctor {

    protected final ServicesRepository servicesRepository;
    /**
     * Shared, mutable set of month dates; AttribLauncher passes its own instance, so what one
     * functor records is visible to the launcher and to later functors.
     */
    final Set<Date> monthsChained;
    protected final TechnicalMessageHandler technicalMessageHandler;
    final AttribMethod attribMethod;
    protected final ChainingCalcOptions chainingCalcOptions;

    /**
     * Dates up to this one are treated as locked; the start-date helpers below compare every
     * sub-period against it.
     */
    protected final Date portfolioLockingDate;

    final Integer chainingMethodType;
    protected final boolean geometricChaining;

    AbstractPeriodFunctor(Set<Date> monthsChained, TechnicalMessageHandler technicalMessageHandler,
                                 ServicesRepository servicesRepository, AttribMethod attribMethod,
                                 ChainingCalcOptions chainingCalcOptions, Date portfolioLockingDate, Integer chainingMethodType, boolean geometricChaining) {
        this.monthsChained = monthsChained;
        this.technicalMessageHandler = technicalMessageHandler;
        this.servicesRepository = servicesRepository;
        this.attribMethod = attribMethod;
        this.chainingCalcOptions = chainingCalcOptions;
        this.portfolioLockingDate = portfolioLockingDate;
        this.chainingMethodType = chainingMethodType;
        this.geometricChaining = geometricChaining;
    }

    /**
     * Returns null if the locking date is on or after the end date, the locking date if it lies strictly
     * inside the period, otherwise the start date.
     */
    Date getStartDateWithLockingDate(Date endDate, Date startDate) {
        // The end-date test runs first, so a locking date equal to the end date yields null rather
        // than being treated as inside the period. Example with Jan 1 to Jan 31: locking Feb 15
        // gives null, locking Jan 10 gives Jan 10, locking Dec 15 gives Jan 1.
        if (checkEndDateIsAfterOrEqualsLockingDate(endDate, startDate)) {
            return null;
        }
        return checkLockingDateIsBeetweenStartDateAndEndDate(endDate, startDate);
    }

    private Date checkLockingDateIsBeetweenStartDateAndEndDate(Date endDate, Date startDate) {
        // Strict test: a locking date equal to the start date falls to the else branch and returns
        // the start date, which is the same value anyway.
        if (DateUtils.isStrictlyBetween(this.portfolioLockingDate, startDate, endDate)) {
            if (isLogRequestEnabled()) {
                // The warning records both dates so the shift of the start is traceable; the
                // returned value is the same whether or not logging is enabled.
                technicalMessageHandler.log(Message.warning("msg.attributionPerformance.startDateMoved")
                        .set("OLD_START_DATE", startDate)
                        .set("NEW_START_DATE", this.portfolioLockingDate));
            }
            return this.portfolioLockingDate;
        } else {
            return startDate;
        }
    }

    boolean checkEndDateIsAfterOrEqualsLockingDate(Date endDate, Date startDate) {
        // The result is package-visible on its own, so subclasses can skip a sub-period without
        // computing a shifted start; the warning lists the original start and end of the skipped
        // range.
        if (DateUtils.isAfterOrEquals(this.portfolioLockingDate, endDate)) {
            if (isLogRequestEnabled()) {
                technicalMessageHandler.log(Message.warning("msg.attributionPerformance.locking.date.not.computed")
                        .set("START_DATE", startDate)
                        .set("END_DATE", endDate));
            }
            return true;
        }
        return false;
    }

    /**
     * Only controls whether the two warnings above are emitted, never the dates returned.
     */
    protected abstract boolean isLogRequestEnabled();

    /* A month needs computing only if no attribution result exists for it yet */
    boolean monthNeedToBeComputed(Date calculDate) {
        // With the AttribMethod default of hasMonthAttrib, which always returns false, every month
        // is reported as needing computation.
        return !attribMethod.hasMonthAttrib(calculDate);
    }

}
