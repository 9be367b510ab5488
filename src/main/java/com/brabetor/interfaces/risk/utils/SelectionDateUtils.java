/*
 * Turns a look-back period code into the start timestamp of a range ending at a given millisecond
 * timestamp. Each SelectionDate maps a code to either a calendar field with a signed amount, or a
 * special to-date or inception rule. getDateFromPeriod looks the code up and asks getBeginDate for
 * the raw start. Except for one-day and one-week periods, it then truncates that start to the
 * start of the day and aligns it to month end when the end date is a month end. All calendar work
 * uses the default time zone.
 */
package com.brabetor.interfaces.risk.utils;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

public class SelectionDateUtils {

    /**
     * Returned by getBeginDate when the code matches no entry, i.e. when fromDays gave null. It is
     * the epoch instant 0.
     */
    private static final int DEFAULT_BEGIN_DATE = 0;

    /**
     * days is the lookup code. Entries built with the one-argument constructor have null
     * calendarAssociation and amount. getBeginDate never sends them to getDateFromOffset, whose
     * int parameters would fail when unboxing null.
     */
    public enum SelectionDate {
        ONE_DAY(1, Calendar.DAY_OF_YEAR, -1),
        ONE_WEEK(7, Calendar.WEEK_OF_YEAR, -1),
        ONE_MONTH(30, Calendar.MONTH, -1),
        TWO_MONTHS(60, Calendar.MONTH, -2),
        THREE_MONTHS(90, Calendar.MONTH, -3),
        SIX_MONTHS(180, Calendar.MONTH, -6),
        NINE_MONTHS(270, Calendar.MONTH, -9),
        ONE_YEAR(365, Calendar.YEAR, -1),
        TWO_YEARS(730, Calendar.YEAR, -2),
        THREE_YEARS(1095, Calendar.YEAR, -3),
        FOUR_YEARS(1460, Calendar.YEAR, -4),
        FIVE_YEARS(1825, Calendar.YEAR, -5),
        TEN_YEARS(3650, Calendar.YEAR, -10),

        QUARTER_TO_DATE(-90),
        SINCE_INCEPTION(-100),
        SINCE_BEGINNING_YEAR(-200),
        SINCE_BEGINNING_MONTH(-300);

        public final int days;
        private final Integer calendarAssociation;
        private final Integer amount;

        SelectionDate(int days) {
            this.days = days;
            this.calendarAssociation = null;
            this.amount = null;
        }

        SelectionDate(int days, int calendarAssociation, int amount) {
            this.days = days;
            this.calendarAssociation = calendarAssociation;
            this.amount = amount;
        }

        public Integer getDays() {
            return days;
        }

        /**
         * Linear scan over values(). It returns null for a code with no entry, such as 45. The
         * codes are all distinct, so at most one entry matches.
         */
        public static SelectionDate fromDays(int days) {
            for (SelectionDate selectionDate : SelectionDate.values()) {
                if (selectionDate.days == days) {
                    return selectionDate;
                }
            }
            return null;
        }
    }

    public static long getDateFromPeriod(final long initialDate, final Integer daysNumber) {
        final int days = IntegerUtils.getInt(daysNumber);

        SelectionDateUtils.SelectionDate selectionDate = SelectionDateUtils.SelectionDate.fromDays(days);

        long beginDate = getBeginDate(initialDate, selectionDate);

        // One-day and one-week starts keep the time of day of the end date. Every other period,
        // including an unmatched code, is normalized below.
        if (selectionDate == SelectionDateUtils.SelectionDate.ONE_DAY ||
                selectionDate == SelectionDateUtils.SelectionDate.ONE_WEEK) {
            return beginDate;
        }
        else {
            Calendar initDate = Calendar.getInstance();
            Calendar dateCalendar = Calendar.getInstance();

            dateCalendar.setTime(new Date(beginDate));
            initDate.setTime(new Date(initialDate));


            // This set call zeroes hour, minute and second but leaves the millisecond field
            // unchanged.
            initDate.set(initDate.get(Calendar.YEAR), initDate.get(Calendar.MONTH), initDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            dateCalendar.set(dateCalendar.get(Calendar.YEAR), dateCalendar.get(Calendar.MONTH), dateCalendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            
            // An initial date at month end keeps the begin date at month end too, except since inception
            if (selectionDate != SelectionDateUtils.SelectionDate.SINCE_INCEPTION &&
                    initDate.getActualMaximum(Calendar.DAY_OF_MONTH) == initDate.get(Calendar.DAY_OF_MONTH)) {
                // Example: an end of 30 April with THREE_MONTHS gets 30 January from the offset,
                // which is then moved to 31 January. An end of 28 February in a non-leap year with
                // ONE_MONTH gets 28 January, which is moved to 31 January.
                dateCalendar.set(Calendar.DAY_OF_MONTH, dateCalendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            }

            return dateCalendar.getTime().getTime();
        }
    }

    /**
     * Returns the raw start with no truncation or month-end alignment. A null selection skips the
     * switch and yields DEFAULT_BEGIN_DATE.
     */
    public static long getBeginDate(long initialDate, SelectionDate selectionDate) {
        if (selectionDate != null) {
            switch (selectionDate) {

                case ONE_DAY:
                case ONE_WEEK:
                case ONE_MONTH:
                case TWO_MONTHS:
                case THREE_MONTHS:
                case SIX_MONTHS:
                case NINE_MONTHS:
                case ONE_YEAR:
                case TWO_YEARS:
                case THREE_YEARS:
                case FOUR_YEARS:
                case FIVE_YEARS:
                case TEN_YEARS:
                    return getDateFromOffset(initialDate, selectionDate.calendarAssociation, selectionDate.amount);
                case QUARTER_TO_DATE:
                    return DateUtils.getLastDayOfLastQuarter(new Date(initialDate)).getTime();
                case SINCE_INCEPTION:
                    return getInceptionBeginDate();
                case SINCE_BEGINNING_YEAR:
                    return getSinceBeginningYear(initialDate);
                case SINCE_BEGINNING_MONTH:
                    return getSinceBeginningMonth(initialDate);
            }
        }
        return DEFAULT_BEGIN_DATE;
    }

    /**
     * Moves to the 1st of the month, then back one day, keeping the time of day. For example, 15
     * March becomes the last day of February.
     */
    private static long getSinceBeginningMonth(long initialDate) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(new Date(initialDate));
        gc.set(Calendar.DATE, 1);
        gc.add(Calendar.DATE, -1);
        return gc.getTime().getTime();
    }

    /**
     * Gives the last day of the previous year and keeps the time of day. For example, 15 March
     * becomes 31 December of the year before.
     */
    private static long getSinceBeginningYear(long initialDate) {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(new Date(initialDate));
        gc.set(Calendar.YEAR, gc.get(Calendar.YEAR)-1);
        gc.set(Calendar.MONTH, Calendar.DECEMBER);
        gc.set(Calendar.DATE, 31);
        return gc.getTime().getTime();
    }


    /**
     * Gives midnight, in the default time zone, of the local day that contains instant 0. Setting
     * HOUR to 0 with AM_PM at AM makes the hour of day 0. In a zone behind UTC that local day is
     * the day before, so the result is a negative timestamp.
     */
    private static long getInceptionBeginDate() {
        GregorianCalendar gc = new GregorianCalendar();
        gc.setTime(new Date(0L));
        gc.set(Calendar.HOUR, 0);
        gc.set(Calendar.MINUTE, 0);
        gc.set(Calendar.SECOND,0);
        gc.set(Calendar.MILLISECOND,0);
        gc.set(Calendar.AM_PM, Calendar.AM);
        return gc.getTime().getTime();
    }


    /**
     * calendar.add keeps the day of month where it can and clamps it to the length of the target
     * month. For example, 31 May minus three months gives the last day of February. WEEK_OF_YEAR
     * with an amount of -1 moves back seven days.
     */
    private static long getDateFromOffset(long initialDate, int periodType, int amount) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(new Date(initialDate));
        calendar.add(periodType, amount);
        return calendar.getTime().getTime();
    }

}
