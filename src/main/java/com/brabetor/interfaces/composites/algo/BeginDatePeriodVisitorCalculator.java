/*
 * Computes the start date of a reporting period by moving a calendar backwards from a given end
 * date. The constructor puts the calendar on the end date and records its day of month. One visit
 * call for the period kind then moves the calendar, and getBeginDate reads the result. Longer
 * month and year periods repeat the one-month step, so they all follow its day-of-month rules.
 */
package com.brabetor.interfaces.composites.algo;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.AbstractEmptyPeriodVisitor;

import java.util.Calendar;
import java.util.Date;

public class BeginDatePeriodVisitorCalculator extends AbstractEmptyPeriodVisitor {
    /**
     * Starts on the end date and is moved in place by the visit methods. It is set to null when a
     * composite has no start date.
     */
    private Calendar calendar = Calendar.getInstance();
    private final Boolean isEndOfMonth;
    /**
     * Day of month of the end date, kept so that month steps can return to it after passing
     * through a shorter month.
     */
    private final int initialDayOfMonth;

    private final ManagedObject compositeMo;
    private final ManagedObject periodMo;
    private final Date beginDateForAdHoc;

    public BeginDatePeriodVisitorCalculator(Date endDate, ManagedObject compositeMo,ManagedObject periodMo, Date beginDateForAdHoc) {
        this.compositeMo = compositeMo;
        this.periodMo = periodMo;
        this.beginDateForAdHoc = beginDateForAdHoc;
        calendar.setTime(endDate);
        this.initialDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        // True when the end date is the last day of its month, for example 30 April or 29 February
        // in a leap year. Such end dates keep landing on month ends at each month step.
        boolean endOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) == initialDayOfMonth;
        isEndOfMonth = endOfMonth ? Boolean.TRUE : Boolean.FALSE;
    }

    /**
     * Returns the end date itself if no visit method has run yet.
     */
    public Date getBeginDate() {
        if (calendar == null) {
            // can happen if the composite start date is null
            return null;
        } else {
            return calendar.getTime();
        }
    }

    @Override
    public void visitFromCreation() {
        // With no composite, the period reaches back to the earliest supported date.
        Date startDate = DateUtils.MIN_DATE;
        if (compositeMo != null) {
            startDate = compositeMo.get(GipsCompositeType.START_DATE);
            if (startDate == null) {
                // A null calendar is the signal that getBeginDate turns into a null result.
                this.calendar = null;
                return;
            }
        }
        calendar.setTime(startDate);
    }

    @Override
    public void visitAdHoc() {
        calendar.setTime(this.beginDateForAdHoc);
    }

    /**
     * Moves to the last day of the previous month, then back to the original day when the end date
     * was not a month end and that day exists. From 15 March, going back 15 days gives 28
     * February, then 15 February. From 30 March it gives 28 February, which is kept because 30 is
     * not below 28; the next step gives 31 January, then 30 January.
     */
    @Override
    public void visitOneMonth() {
        int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.DAY_OF_MONTH, -currentDayOfMonth);

        if (Boolean.FALSE.equals(isEndOfMonth) && this.initialDayOfMonth < calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            calendar.set(Calendar.DAY_OF_MONTH, initialDayOfMonth);
        }
    }

    @Override
     public void visitTwoMonths() {
        visitOneMonth();
        visitOneMonth();
    }

    @Override
    public void visitThreeMonths() {
        visitTwoMonths();
        visitOneMonth();
    }

    @Override
    public void visitSixMonths() {
        visitThreeMonths();
        visitThreeMonths();
    }

    @Override
    public void visitNineMonths() {
        visitSixMonths();
        visitThreeMonths();
    }

    /**
     * Lands on 31 December of the year before the calendar's year.
     */
    @Override
    public void visitBeginOfYear() {
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -1);
    }

    @Override
    public void visitQuarterToDate() {
        final Date date = calendar.getTime();
        final Date lastDayOfTwoQuarter = DateUtils.getLastDayOfLastQuarter(date);
        calendar.setTime(lastDayOfTwoQuarter);
    }

    @Override
    public void visitOneYear() {
        visitSixMonths();
        visitSixMonths();
    }

    @Override
    public void visitTwoYears() {
        visitOneYear();
        visitOneYear();
    }

    @Override
    public void visitThreeYears() {
         visitTwoYears();
         visitOneYear();
    }

    @Override
    public void visitFourYears() {
        visitTwoYears();
        visitTwoYears();
    }

    @Override
    public void visitFiveYears() {
        visitFourYears();
        visitOneYear();
    }

    @Override
    public void visitSevenYears() {
        visitFiveYears();
        visitTwoYears();
    }

    @Override
    public void visitTenYears() {
        visitFiveYears();
        visitFiveYears();
    }

    @Override
    public void visitFifteenYears() {
        visitTenYears();
        visitFiveYears();
    }

    @Override
    public void visitTwentyYears() {
        visitTenYears();
        visitTenYears();
     }

    /**
     * Handles user-defined periods. It steps back month by month when a month count is set,
     * otherwise by the day count. If both counts are null it throws InvalidCodeException with the
     * period's name.
     */
    @Override
    public void visitUnknown(int periodId) {
        Integer monthNumber = this.periodMo.get(TFrequencyType.MONTHS_NUMBER);
        if (monthNumber != null) {
            for (int i = 0; i < monthNumber; i++) {
                visitOneMonth();
            }
        } else {
            Integer dayNumber = this.periodMo.get(TFrequencyType.DAYS_NUMBER);
            if (dayNumber == null) {
                throw new InvalidCodeException("User Period cannot have NULL values for both month and day numbers: "
                                               + this.periodMo.get(TFrequencyType.EXT_NAME));
            }
            calendar.add(Calendar.DAY_OF_MONTH, -dayNumber);
        }
    }
}
