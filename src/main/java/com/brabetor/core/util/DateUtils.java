/*
 * Static helpers for java.util.Date: calendar-aware arithmetic, comparisons, month, quarter,
 * semester and year boundaries, weekday and end-of-month rules, and fixed or locale-based
 * formatting and parsing. Most methods build a fresh Calendar in the JVM default time zone and
 * locale, so day boundaries and weekdays follow that zone. Comparisons come in two precisions.
 * Plain millisecond checks are used by isBefore, isAfter, equals and isBetween. A rounded day
 * difference from daysBetween is used by compare, isBeforeOrEquals, isAfterOrEquals and the range
 * and list helpers built on them. Shared mutable state is a calendar pool under its own lock,
 * fixed SimpleDateFormat instances locked on each use, and per-locale format caches filled on
 * first request.
 */
package com.brabetor.core.util;

import com.brabetor.core.message.Message;
import com.brabetor.core.message.MessageParamStringifier;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.core.util.stringifier.DateStringifier;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class DateUtils {

    /**
     * Durations are doubles so the divisions in daysBetween, hoursBetween and timeFormatedBetween
     * keep the fraction before rounding or truncation.
     */
    public static final double MILLISECONDS_IN_ONE_DAY = 24 * 60 * 60 * 1000d;
    public static final double MILLISECONDS_IN_ONE_HOUR = 60 * 60 * 1000d;
    public static final double MILLISECONDS_IN_ONE_MINUTE = 60 * 1000d;
    public static final double MILLISECONDS_IN_ONE_SECOND = 1000d;
    /**
     * Approximation used only by addDaysNumber to turn a day count into whole months; 45 days
     * becomes 45 / 30 = 1.5, rounded to 2 months.
     */
    private static final double DAYS_IN_MONTH = 30d;
    public static final double DAYS_IN_YEAR = 365d;
    public static final int HOUR_IN_A_DAY = 24;

    /**
     * Pool of reusable calendars handed out by getCalendar and returned by release; it starts with
     * six instances from the static block and is guarded by synchronizing on the list itself.
     */
    private static final LinkedList<Calendar> CALENDARS = new LinkedList<Calendar>();

    /**
     * SimpleDateFormat keeps internal state while formatting or parsing, so each shared instance
     * declared here is only used inside a synchronized block on that same instance.
     */
    private static final SimpleDateFormat SIMPLE_DATE_FORMAT_DD_MM_YYYY = new SimpleDateFormat("dd/MM/yyyy");

    private static final SimpleDateFormat SIMPLE_DATE_FORMAT_YYYY_MM_DD_HH_MM_SS = new SimpleDateFormat(
            "yyyy-MM-dd hh:mm:ss");

    private static final SimpleDateFormat SIMPLE_DATE_FORMAT_DD_MM_YYYY_HH_MM_SS = new SimpleDateFormat(
            "dd/MM/yyyy HH:mm:ss");

    private static final SimpleDateFormat SIMPLE_DATE_FORMAT_DD_MM_YYYY_HH_MM_SS_Z = new SimpleDateFormat(
            "dd/MM/yyyy HH:mm:ss z");

    /**
     * The single S prints milliseconds without padding, 5 ms as 5 and 250 ms as 250, so output
     * from this pattern varies in length.
     */
    private static final SimpleDateFormat DATE_AND_TIME_FORMAT_WITHOUT_SLASH = new SimpleDateFormat("yyyyMMdd_HHmmssS");

    private static final SimpleDateFormat DATE_FORMAT_WITHOUT_SLASH = new SimpleDateFormat("yyyyMMdd");

    /**
     * Midnight of 1 January 1970 in the default time zone at class load; isNotValidYear reads its
     * year as the lower bound of accepted years.
     */
    public static final Date MIN_DATE = new GregorianCalendar(1970, 0, 1).getTime();

    /**
     * The Calendar month argument is zero-based, so this is 1 February 3000 at local midnight;
     * isNotValidYear reads its year, 3000, as the upper bound.
     */
    public static final Date MAX_DATE = new GregorianCalendar(3000, 1, 1).getTime();

    /**
     * Days added by isLastWorkDayOfMonth to go from a Friday to the Sunday after it.
     */
    private static final int NB_DAYS_IN_WEEKEND = 2;

    /**
     * Caches normalised per-locale formats, built on first use by format(Date, Locale) and, in the
     * map below, formatTime(Date, Locale). The synchronized map guards lookups and puts, while
     * each cached format is locked separately when it formats.
     */
    private static final Map<Locale, SimpleDateFormat> DATE_FORMATS_BY_LOCALE = Collections.synchronizedMap(
            new HashMap<Locale, SimpleDateFormat>());

    private static final Map<Locale, SimpleDateFormat> DATE_TIME_FORMATS_BY_LOCALE = Collections.synchronizedMap(
            new HashMap<Locale, SimpleDateFormat>());

    static {
        // Six calendars are preallocated; getCalendar keeps working after they run out by creating
        // new ones.
        CALENDARS.add(new GregorianCalendar());
        CALENDARS.add(new GregorianCalendar());
        CALENDARS.add(new GregorianCalendar());
        CALENDARS.add(new GregorianCalendar());
        CALENDARS.add(new GregorianCalendar());
        CALENDARS.add(new GregorianCalendar());
    }

    /**
     * Takes the first pooled calendar, or a new GregorianCalendar when the pool is empty. A pooled
     * calendar is not reset and may carry the time and settings of its previous user, so callers
     * set what they need before reading it and hand it back through release. The other methods of
     * this class create their own calendars instead of drawing from this pool.
     */
    public static Calendar getCalendar() {
        synchronized (CALENDARS) {
            if (CALENDARS.isEmpty()) {
                return new GregorianCalendar();
            } else {
                return CALENDARS.removeFirst();
            }
        }
    }

    /**
     * The calendar is appended as it is, with no reset, so the caller must stop using it after
     * this call because another thread may receive it from getCalendar.
     */
    public static void release(Calendar calendar) {
        synchronized (CALENDARS) {
            CALENDARS.add(calendar);
        }
    }

    /**
     * Supprime l'heure et les ms de la date d'entrée s'il y en a une. Date
     * quelconque 10:15:16.000 ==> 00:00:00.000
     */
    public static Date removeTimeFromDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The six-argument set writes hour 0 through HOUR_OF_DAY but leaves MILLISECOND as it was,
        // which is why the next line clears it separately.
        cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Supprime les secondes et les ms de la date d'entrée s'il y en a une.
     * Date quelconque 10:15:16.000 ==> 10:15:00.000
     */
    public static Date removeSecondsFromDate(Date date) {
        if (date == null) {
            return null;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /**
     * Retourner la fin du jour d'une date. 09/04/2005 100000 ==> 09/04/2005 235959999
     */
    public static Date getEndOfDay(Date date) {
        if (date == null) {
            return null;
        }
        // Keeps year, month and day in the default zone; this result and removeTimeFromDate of the
        // same input bound that whole calendar day inclusively.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTime();
    }

    /**
     * Compares calendar year, month and day in the default zone, ignoring time; two nulls count as
     * the same date and a single null as different. 08:00 and 23:00 on one day give false, while
     * 23:59 and 00:01 the next day give true.
     */
    public static boolean areDifferentDates(Date date1, Date date2) {
        if (date1 == null && date2 == null) {
            return false;
        }
        if (date1 == null || date2 == null) {
            return true;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date1);
        int year1 = calendar.get(Calendar.YEAR);
        int month1 = calendar.get(Calendar.MONTH);
        int day1 = calendar.get(Calendar.DAY_OF_MONTH);

        calendar.setTime(date2);
        int year2 = calendar.get(Calendar.YEAR);
        int month2 = calendar.get(Calendar.MONTH);
        int day2 = calendar.get(Calendar.DAY_OF_MONTH);

        if (year1 != year2) {
            return true;
        }
        if (month1 != month2) {
            return true;
        }
        if (day1 != day2) {
            return true;
        }
        return false;
    }

    /**
     * Rounds the elapsed milliseconds to the nearest whole number of days, half away from zero, so
     * time of day and a 23- or 25-hour day across a clock change still give whole days. For
     * example 36 hours gives 1.5, rounded to 2, and minus 36 hours gives -2. The result is
     * negative when supDate is earlier; neither argument may be null.
     */
    public static int daysBetween(Date infDate, Date supDate) {
        double deltaTime = supDate.getTime() - infDate.getTime();
        return (int) round(deltaTime / MILLISECONDS_IN_ONE_DAY);
    }

    /**
     * Counts calendar month boundaries crossed, ignoring the day: 31 January to 1 February gives
     * 1, and 1 January to 31 December of the same year gives 11. The result is negative when
     * supDate lies in an earlier month.
     */
    public static int monthDifference(Date infDate, Date supDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(infDate);
        int beginYear = calendar.get(Calendar.YEAR);
        int beginMonth = calendar.get(Calendar.MONTH);

        calendar.setTime(supDate);
        int endYear = calendar.get(Calendar.YEAR);
        int endMonth = calendar.get(Calendar.MONTH);
        return (endYear - beginYear) * 12 + (endMonth - beginMonth);
    }

    /**
     * Adds 0.5 and truncates for non-negative values and mirrors the result for negative ones, so
     * 2.5 gives 3, 2.4 gives 2 and -2.5 gives -3.
     */
    private static long round(double num) {
        if (num >= 0) return (long) (num + 0.5);
        else return -round(-num);
    }

    /**
     * Same rounding as daysBetween at hour granularity: 90 minutes is 1.5 hours and gives 2.
     */
    public static int hoursBetween(Date infDate, Date supDate) {
        double deltaTime = supDate.getTime() - infDate.getTime();
        return (int) round(deltaTime / MILLISECONDS_IN_ONE_HOUR);
    }

    /**
     * Derives full years from the month difference, then settles an anniversary month by the day
     * of month. From 15 March 2020, 20 March 2021 gives 12 months and, since 15 < 20, (12 + 1) /
     * 12 = 1. 10 March 2021 falls through to (12 - 1) / 12 = 0. 10 April 2021 gives 13 months and
     * (13 - 1) / 12 = 1. Integer division truncates toward zero, so the same day gives (0 - 1) /
     * 12 = 0.
     */
    public static int yearDifference(Date infDate, Date supDate) {
        int monthDifference = monthDifference(infDate, supDate);
        if (monthDifference % 12 == 0) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(infDate);
            int dayOfInfDate = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.setTime(supDate);
            int dayOfSupDate = calendar.get(Calendar.DAY_OF_MONTH);

            // Two dates that both sit on their month's last day count as a reached anniversary
            // even when the day numbers differ, as for 29 February 2020 to 28 February 2021.
            if (dayOfInfDate < dayOfSupDate || (isEndOfMonth(infDate) && isEndOfMonth(supDate))) {
                return (monthDifference + 1) / 12;
            }
        }
        return (monthDifference - 1) / 12;
    }

    /**
     * Return the number of days between 2 date. The day unit is a fix number in the month. We can include a fix amount
     * of day per month.
     */
    public static double daysInDoubleBetweenWithFixMonthsDay(Date infDate, Date supDate, int numberOfDayPerMonth) {

        // Counts days with every month treated as numberOfDayPerMonth long; identical instants
        // give 0. Across months the result sums three parts: the days left in the first month, the
        // full months between, and the day number reached in the last month.
        if (equals(infDate, supDate)) {
            return 0;
        }

        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.setTime(infDate);
        int infDayOfMonth = dateCalendar.get(Calendar.DAY_OF_MONTH);

        dateCalendar.setTime(supDate);
        int supDayOfMonth = dateCalendar.get(Calendar.DAY_OF_MONTH);

        if (isInSameMonth(infDate, supDate)) {
            // Within one month both day numbers are capped at the fixed length, so with 30-day
            // months 5 January to 31 January gives 30 - 5 = 25.
            if (infDayOfMonth > numberOfDayPerMonth) {
                infDayOfMonth = numberOfDayPerMonth;
            }

            if (supDayOfMonth > numberOfDayPerMonth) {
                supDayOfMonth = numberOfDayPerMonth;
            }
            return supDayOfMonth - infDayOfMonth;
        }

        int infDateMonthDayCount = 0;
        // Days left in the first month up to the fixed length; a start on the month's last day, or
        // on or past the fixed length, adds nothing. With 30-day months, 10 January adds 30 - 10 =
        // 20.
        if (infDayOfMonth < numberOfDayPerMonth && !isEndOfMonth(infDate)) {
            infDateMonthDayCount = numberOfDayPerMonth - infDayOfMonth;
        }

        Date endOfMonthCursor = infDate;

        // The cursor moves to the end of the starting month and then one month end further, so it
        // marks the end of the first month lying wholly after infDate; from 10 January 2021 it
        // becomes 28 February.
        if (!isEndOfMonth(infDate)) {
            endOfMonthCursor = getNextEndMonth(infDate);
        }

        endOfMonthCursor = getNextEndMonth(endOfMonthCursor);

        int numberOfMonthsBetween = 0;

        // Each month end on or before supDate, at day precision, adds one full month. For 20 March
        // 2021 the February end counts, the cursor moves to 31 March, which is later, and the loop
        // stops with one month.
        while (isAfterOrEquals(supDate, endOfMonthCursor)) {
            numberOfMonthsBetween++;
            // Next loop
            endOfMonthCursor = getNextEndMonth(endOfMonthCursor);
        }

        int fullMonthDaysBetween = numberOfMonthsBetween * numberOfDayPerMonth;

        int supDateMonthDayCount = 0;
        // A supDate on its month's last day adds nothing here, because the loop already counted
        // that month whole; otherwise its day number is added as it is, without the cap used in
        // the same-month case.
        if (!isEndOfMonth(supDate)) {
            supDateMonthDayCount = supDayOfMonth;
        }

        // For 10 January to 20 March 2021 with 30-day months this gives 20 + 1 × 30 + 20 = 70.
        return infDateMonthDayCount + fullMonthDaysBetween + supDateMonthDayCount;
    }

    /**
     * Splits the elapsed time into whole days, hours, minutes and seconds by subtracting each
     * larger unit and truncating; milliseconds below a second are dropped, and a null date gives
     * an empty string. 90,061,000 ms is 1 day, 1 hour, 1 minute and 1 second; 3,723,000 ms has no
     * whole day and gives 01h02m03s.
     */
    public static String timeFormatedBetween(Date infDate, Date supDate) {
        if (infDate == null || supDate == null) {
            return "";
        }
        double deltaTime = supDate.getTime() - infDate.getTime();
        int days = (int) (deltaTime / MILLISECONDS_IN_ONE_DAY);
        int hours = (int) ((deltaTime - days * MILLISECONDS_IN_ONE_DAY) / MILLISECONDS_IN_ONE_HOUR);
        int minutes = (int) ((deltaTime - days * MILLISECONDS_IN_ONE_DAY - hours * MILLISECONDS_IN_ONE_HOUR) / MILLISECONDS_IN_ONE_MINUTE);
        int seconds = (int) ((deltaTime - days * MILLISECONDS_IN_ONE_DAY - hours * MILLISECONDS_IN_ONE_HOUR - minutes * MILLISECONDS_IN_ONE_MINUTE) / MILLISECONDS_IN_ONE_SECOND);

        String hoursString = formatIntWithBeginningZero(hours);
        String minutesString = formatIntWithBeginningZero(minutes);
        String secondsString = formatIntWithBeginningZero(seconds);

        // Only spans of at least one whole day go through the message template, with DAYS as a
        // number and the other parts as two-digit strings; shorter spans use the fixed h, m, s
        // layout.
        if (days > 0) {
            Message message = Message.info("msg.timeFormatedBetween").set("DAYS", days).set("HOURS",
                    hoursString).set("MINUTES", minutesString).set("SECONDS", secondsString);
            return message.format(MessageParamStringifier.NULL);
        } else {
            return hoursString + "h" + minutesString + "m" + secondsString + "s";
        }
    }

    /**
     * Pads single digits to two characters: 7 becomes 07, while 10 and above are unchanged.
     */
    private static String formatIntWithBeginningZero(int integerToFormat) {
        return integerToFormat < 10 ? "0" + integerToFormat : Integer.toString(integerToFormat);
    }

    /**
     * Milliseconds since the epoch divided by a 24-hour day and rounded half away from zero, so
     * this counts days on the UTC timeline rather than calendar days of the default zone;
     * 43,200,000 ms, twelve hours, gives 1.
     */
    public static long getDateInDay(Date date) {
        return round(date.getTime() / MILLISECONDS_IN_ONE_DAY);
    }

    /**
     * Multiplies back to milliseconds, then drops the time of day in the default zone, so the
     * result is local midnight of the calendar day that instant falls on there. Day 1 is 2 January
     * 1970 at 00:00 UTC, which gives 1 January in a zone five hours behind UTC.
     */
    public static Date getDateFromDays(long days) {
        long time = (long) (days * MILLISECONDS_IN_ONE_DAY);
        return removeTimeFromDate(new Date(time));
    }

    /**
     * Returns searchDate itself when the set holds it; otherwise the greatest element strictly
     * below it, since headSet excludes its bound. A null set, null date, empty set or no smaller
     * element gives null. With {1 Jan, 1 Mar} and 15 Feb the result is 1 Jan.
     */
    public static Date lessThanOrEqualsTo(TreeSet<Date> dates, Date searchDate) {
        if (dates == null) {
            return null;
        }

        if (searchDate == null) {
            return null;
        }

        if (dates.isEmpty()) {
            return null;
        }

        if (dates.contains(searchDate)) {
            return searchDate;
        }

        SortedSet headSet = dates.headSet(searchDate);

        if (headSet.isEmpty()) {
            return null;
        } else {
            return (Date) headSet.last();
        }
    }

    public static Date addSeconds(Date date, int seconds) {
        return add(date, seconds, Calendar.SECOND);
    }

    public static Date addDays(Date date, int days) {
        return add(date, days, Calendar.DAY_OF_MONTH);
    }

    public static Date addMonths(Date date, int months) {
        return add(date, months, Calendar.MONTH);
    }

    public static Date addYears(Date date, int years) {
        return add(date, years, Calendar.YEAR);
    }

    /**
     * Starts from midnight of the date's day, so milliseconds end at zero, then sets a 24-hour
     * time. The calendar is lenient by default, so out-of-range values roll over: hour 25 gives
     * 01:00 the next day.
     */
    public static Date resetHoursMinutesSeconds(Date date, int hours, int minutes, int seconds) {
        Date dateWithoutTime = DateUtils.removeTimeFromDate(date);
        Calendar now = GregorianCalendar.getInstance();
        now.setTime(dateWithoutTime);
        now.set(Calendar.HOUR_OF_DAY, hours);
        now.set(Calendar.MINUTE, minutes);
        now.set(Calendar.SECOND, seconds);
        return now.getTime();
    }

    /**
     * Calendar.add works in the default zone, keeps the time of day and clamps the day when the
     * target month is shorter: 31 January plus one month gives the last day of February, and 29
     * February plus one year gives 28 February. The date must not be null.
     */
    private static Date add(Date date, int amount, int field) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        cal.add(field, amount);
        return cal.getTime();
    }

    /**
     * Takes the next day and pushes it past a weekend while keeping the time: a Friday input lands
     * on Saturday and moves two days to Monday, a Saturday input lands on Sunday and moves one day
     * to Monday.
     */
    public static Date getWeekDayAfter(Date date) {
        Date newDate = addDays(date, 1);
        Calendar c = new GregorianCalendar();
        c.setTime(newDate);
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                c.add(Calendar.DAY_OF_MONTH, 1);
                break;
            case Calendar.SATURDAY:
                c.add(Calendar.DAY_OF_MONTH, 2);
                break;
        }
        return c.getTime();
    }

    public static Date getWeekDayBefore(Date date) {
        // removeDaysFromDate resets the time to midnight, so unlike getWeekDayAfter the result
        // carries no time of day. A Monday input lands on Sunday and moves back two days to
        // Friday; a Sunday input lands on Saturday and moves back one to Friday.
        Date newDate = removeDaysFromDate(date, 1);
        Calendar c = new GregorianCalendar();
        c.setTime(newDate);
        switch (c.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                c.add(Calendar.DAY_OF_MONTH, -2);
                break;
            case Calendar.SATURDAY:
                c.add(Calendar.DAY_OF_MONTH, -1);
                break;
        }
        return c.getTime();
    }

    public static boolean isWeekEndDay(Date date) {
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return isWeekEndDay(calendar);
    }

    public static boolean isMonday(Date date) {
        return isDay(date, Calendar.MONDAY);
    }

    public static boolean isTuesday(Date date) {
        return isDay(date, Calendar.TUESDAY);
    }

    public static boolean isWednesday(Date date) {
        return isDay(date, Calendar.WEDNESDAY);
    }

    public static boolean isThursday(Date date) {
        return isDay(date, Calendar.THURSDAY);
    }

    public static boolean isFriday(Date date) {
        return isDay(date, Calendar.FRIDAY);
    }

    public static boolean isSaturday(Date date) {
        return isDay(date, Calendar.SATURDAY);
    }

    public static boolean isSunday(Date date) {
        return isDay(date, Calendar.SUNDAY);
    }

    /**
     * DAY_OF_WEEK is read in the default zone, so the weekday reported for a given instant follows
     * that zone.
     */
    private static boolean isDay(Date date, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

        return dayOfWeek == day;
    }

    /**
     * Reads only DAY_OF_WEEK and leaves the calendar unchanged; Saturday and Sunday are the
     * weekend whatever the calendar's locale.
     */
    public static boolean isWeekEndDay(Calendar calendar) {
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        if (dayOfWeek == Calendar.SATURDAY) {
            return true;
        } else if (dayOfWeek == Calendar.SUNDAY) {
            return true;
        }
        return false;
    }

    /**
     * Add daysNumber days to the input date date.
     * 
     * @param date the source date
     * @param daysNumber the number of days to add (or soustract if daysNumber is negative)
     * @param endOfMonth if true and daysNumber is converted to a number of months, we will return the end of the
     *            destination month.
     * @return the input date d to which we have added daysNumber days.
     */
    public static Date addDaysNumber(Date date, int daysNumber, boolean endOfMonth) {
        // Picks the unit by magnitude. Below 30, exact days are added; from 30 to 364, the count
        // becomes months at 30 days each, rounded half away from zero; from 365, years at 365 days
        // each. So 29 adds 29 days, 45 adds 2 months, -45 removes 2 months and 400 adds 1 year.
        // endOfMonth applies only in the month branch.
        GregorianCalendar cal = new GregorianCalendar();
        cal.setTime(date);
        if (Math.abs(daysNumber) < DAYS_IN_MONTH) {
            cal.add(Calendar.DATE, daysNumber);
        } else if (Math.abs(daysNumber) < DAYS_IN_YEAR) {
            int months = (int) round(((double) daysNumber) / DAYS_IN_MONTH);
            cal.add(Calendar.MONTH, months);
            if (endOfMonth) {
                // Moves to the last day of the month reached, so 15 January plus 2 months becomes
                // 31 March.
                cal.set(Calendar.DATE, cal.getActualMaximum(Calendar.DATE));
            }
        } else {
            int years = (int) round(((double) daysNumber) / DAYS_IN_YEAR);
            cal.add(Calendar.YEAR, years);

        }
        return cal.getTime();
    }

    /**
     * Inclusive check at millisecond precision; a null bound leaves that side open and a null date
     * is never between.
     */
    public static boolean isBetween(Date date, Date minDate, Date maxDate) {
        if (date == null) {
            return false;
        }
        if (minDate != null) {
            if (date.before(minDate)) {
                return false;
            }
        }
        if (maxDate != null) {
            if (date.after(maxDate)) {
                return false;
            }
        }
        return true;
    }

    public static boolean isCross(Date beginDate1, Date endDate1, Date beginDate2, Date endDate2) {
        return new PeriodImpl(beginDate1, endDate1).cross(new PeriodImpl(beginDate2, endDate2));
    }

    /**
     * Exact millisecond matches of either bound are excluded, so a date one millisecond after
     * minDate still qualifies.
     */
    public static boolean isStrictlyBetween(Date date, Date minDate, Date maxDate) {
        if (!isBetween(date, minDate, maxDate)) {
            return false;
        }
        if (equals(date, minDate) || equals(date, maxDate)) {
            return false;
        }
        return true;
    }

    /**
     * Only the lower bound is exclusive; a date equal to maxDate still passes.
     */
    public static boolean isStrictlyMinBetween(Date date, Date minDate, Date maxDate) {
        if (!isBetween(date, minDate, maxDate)) {
            return false;
        }
        if (equals(date, minDate)) {
            return false;
        }
        return true;
    }

    /**
     * Only the upper bound is exclusive; a date equal to minDate still passes.
     */
    public static boolean isStrictlyMaxBetween(Date date, Date minDate, Date maxDate) {
        if (!isBetween(date, minDate, maxDate)) {
            return false;
        }
        if (equals(date, maxDate)) {
            return false;
        }
        return true;
    }

    /**
     * A null argument is ignored so the other one is returned, and two nulls give null; on equal
     * instants d2 is returned.
     */
    public static Date minDate(Date d1, Date d2) {
        if (d2 == null) {
            return d1;
        }
        if (d1 == null) {
            return d2;
        }
        if (d1.before(d2)) {
            return d1;
        }
        return d2;
    }

    /**
     * A null argument is ignored so the other one is returned, and two nulls give null; on equal
     * instants d1 is returned.
     */
    public static Date maxDate(Date d1, Date d2) {
        if (d2 == null) {
            return d1;
        }
        if (d1 == null) {
            return d2;
        }
        if (d1.before(d2)) {
            return d2;
        }
        return d1;
    }

    /**
     * Null-safe equality at millisecond precision through Date.equals.
     */
    public static boolean equals(Date d1, Date d2) {
        if (d1 == null) {
            return d2 == null ? true : false;
        }
        return d1.equals(d2);
    }

    /**
     * Inclusive tolerance window: with deltaInSeconds 5, instants up to 5000 ms apart in either
     * direction are equal, while 5001 ms apart are not.
     */
    public static boolean equals(Date d1, Date d2, int deltaInSeconds) {
        if (d1 == null) {
            return d2 == null ? true : false;
        }
        if (d1.equals(d2)) {
            return true;
        }
        if (d2 == null) {
            return false;
        }
        long time1 = d1.getTime();
        long time2 = d2.getTime();
        // The multiplication is done in long arithmetic, so large deltas do not overflow.
        long delta = deltaInSeconds * 1000L;
        return time1 >= time2 - delta && time1 <= time2 + delta;
    }

    public static boolean notEquals(Date d1, Date d2) {
        return !equals(d1, d2);
    }

    /**
     * @return the minimum acceptable date for (startDate, endDate, or other)
     */
    public static Date getMinDate() {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.set(1970, Calendar.JANUARY, 1, 0, 0, 0);
        return dateCalendar.getTime();
    }

    /**
     * @return the maximum acceptable date for (startDate, endDate, or other)
     */
    public static Date getMaxDate() {
        Calendar dateCalendar = Calendar.getInstance();
        dateCalendar.set(2170, Calendar.JANUARY, 1, 0, 0, 0);
        return dateCalendar.getTime();
    }

    /**
     * Millisecond order with the Date.compareTo sign, negative when dateInf is earlier; a null
     * ranks after any date. This sign is the reverse of compare below.
     */
    public static int compareDateTime(Date dateInf, Date dateSup) {

        if (dateInf == null && dateSup == null) {
            return 0;
        }

        if (dateInf == null) {
            return 1;
        }

        if (dateSup == null) {
            return -1;
        }

        return dateInf.compareTo(dateSup);
    }

    /**
     * compare is positive when its first argument is earlier, so this is true when dateInf lies at
     * least one rounded day before dateSup: 12 hours earlier rounds 0.5 up to 1 and counts, 11
     * hours earlier does not. A null dateInf counts, since compare returns 1 for it.
     */
    public static boolean isStrictlyLesserThan(Date dateInf, Date dateSup) {
        return compare(dateInf, dateSup) > 0;
    }

    /**
     * True when dateInf lies at least one rounded day after dateSup; a null dateSup counts, since
     * compare returns -1 for it.
     */
    public static boolean isStrictlyGreaterThan(Date dateInf, Date dateSup) {
        return compare(dateInf, dateSup) < 0;
    }

    /**
     * Compares two dates at day precision.<br>
     * return 0 if dateInf == dateSup<br>
     * return > 0 if dateInf < dateSup or if only dateInf is null<br>
     * return < 0 if dateInf > dateSup or if only dateSup is null<br>
     * 
     * @return < 0 or 0 or > 0
     */
    public static int compare(Date dateInf, Date dateSup) {

        if (dateInf == null && dateSup == null) {
            return 0;
        }

        if (dateInf == null) {
            return 1;
        }

        if (dateSup == null) {
            return -1;
        }

        // The difference comes from daysBetween, so dates less than 12 hours apart compare as 0
        // even across midnight, and 12 hours or more apart count as a day.
        long diff = daysBetween(dateInf, dateSup);
        if (diff < 0) {
            return -1;
        }
        if (diff > 0) {
            return 1;
        }
        return 0;
    }

    /**
     * Sorts in place at day precision through compare; for ascending order the arguments are
     * swapped, because compare is positive when its first argument is earlier. Dates comparing as
     * 0 keep their relative order, since Collections.sort is stable. Nulls come first when
     * ascending and last when descending.
     */
    public static void sortDates(List<Date> dates, final boolean ascendant) {

        Collections.sort(dates, (new Comparator<Date>() {

            @Override
            public int compare(Date d1, Date d2) {
                if (ascendant) {
                    return DateUtils.compare(d2, d1);
                } else {
                    return DateUtils.compare(d1, d2);
                }
            }
        }));
    }

    /** Substract dayCount days from the input date. */
    public static Date removeDaysFromDate(final Date date, final int dayCount) {

        // Rebuilds the date at midnight from year, month and day of month minus dayCount, relying
        // on the lenient calendar to carry a zero or negative day into earlier months: 3 March
        // 2021 minus 5 is day -2 of March, which resolves to 26 February. A non-positive dayCount
        // or null date returns the input unchanged, time included, and any exception gives null.
        if (dayCount > 0 && date != null) {
            try {
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTime(date);
                final int prevYear = dateCalendar.get(Calendar.YEAR);
                final int prevMonth = dateCalendar.get(Calendar.MONTH);
                final int prevDate = dateCalendar.get(Calendar.DATE) - dayCount;

                final Calendar previousCalendar = Calendar.getInstance();
                // Zeroing the instant first leaves milliseconds at zero, since the six-argument
                // set does not touch them.
                previousCalendar.setTimeInMillis(0);
                previousCalendar.set(prevYear, prevMonth, prevDate, 0, 0, 0);

                return previousCalendar.getTime();
            } catch (Exception ex) {
                return null;
            }
        }
        return date;
    }

    /** Substract numberOfMonths months from the input date. */
    public static Date removeMonthsFromDate(Date date, int numberOfMonths) {
        // Rebuilds at midnight with the month number reduced, the lenient calendar carrying
        // negative months into earlier years, so January minus 2 gives November of the year
        // before. A non-positive count or null date returns the input unchanged.
        if (numberOfMonths > 0 && date != null) {
            try {
                Calendar dateCalendar = Calendar.getInstance();
                dateCalendar.setTime(date);
                final int prevYear = dateCalendar.get(Calendar.YEAR);
                final int prevMonth = dateCalendar.get(Calendar.MONTH) - numberOfMonths;
                final int prevDate = dateCalendar.get(Calendar.DATE);

                final Calendar previousCalendar = Calendar.getInstance();
                previousCalendar.setTimeInMillis(0);
                previousCalendar.set(prevYear, prevMonth, prevDate, 0, 0, 0);
                // When the day does not exist in the target month the calendar rolls forward, 31
                // March 2021 minus one month becoming 3 March; stepping back one month and taking
                // its last day gives 28 February instead.
                if (prevDate != previousCalendar.get(Calendar.DATE)) {
                    previousCalendar.set(Calendar.MONTH, previousCalendar.get(Calendar.MONTH) - 1);
                    previousCalendar.set(Calendar.DATE, previousCalendar.getActualMaximum(Calendar.DATE));
                }

                // An input on its month's last day maps to the target month's last day, so 28
                // February 2021 minus one month gives 31 January rather than 28 January.
                if (prevDate == dateCalendar.getActualMaximum(Calendar.DATE)) {
                    previousCalendar.set(Calendar.DATE, previousCalendar.getActualMaximum(Calendar.DATE));
                }
                return previousCalendar.getTime();

            } catch (Exception ex) {
                return null;
            }
        }
        return date;
    }

    /** Retourne une date selon le format défini par le "Stringifier" spécifique. */
    public static String formatLocalised(Date newBeginDate) {
        return new DateStringifier().toString(newBeginDate);
    }

    public static String format(Date date) {
        if (date == null) {
            return null;
        }
        synchronized (SIMPLE_DATE_FORMAT_DD_MM_YYYY) {
            return SIMPLE_DATE_FORMAT_DD_MM_YYYY.format(date);
        }
    }

    /**
     * Exposes the pattern of the shared day/month/year format that format(Date) and parse(String)
     * use.
     */
    public static String getDateFormat() {
        synchronized (SIMPLE_DATE_FORMAT_DD_MM_YYYY) {
            return SIMPLE_DATE_FORMAT_DD_MM_YYYY.toPattern();
        }
    }

    public static String formatTimeWithDashes(Date date) {
        if (date == null) {
            return null;
        }
        synchronized (SIMPLE_DATE_FORMAT_YYYY_MM_DD_HH_MM_SS) {
            return SIMPLE_DATE_FORMAT_YYYY_MM_DD_HH_MM_SS.format(date);
        }
    }

    public static String formatTime(Date date) {
        if (date == null) {
            return null;
        }
        synchronized (SIMPLE_DATE_FORMAT_DD_MM_YYYY_HH_MM_SS) {
            return SIMPLE_DATE_FORMAT_DD_MM_YYYY_HH_MM_SS.format(date);
        }
    }

    public static String formatTimeWithTimeZone(Date date) {

        if (date == null) {
            return null;
        }

        synchronized (SIMPLE_DATE_FORMAT_DD_MM_YYYY_HH_MM_SS_Z) {
            return SIMPLE_DATE_FORMAT_DD_MM_YYYY_HH_MM_SS_Z.format(date);
        }
    }

    public static String formatTimeWithoutSlash(Date date) {
        if (date == null) {
            return null;
        }
        synchronized (DATE_AND_TIME_FORMAT_WITHOUT_SLASH) {
            return DATE_AND_TIME_FORMAT_WITHOUT_SLASH.format(date);
        }
    }

    public static String formatDateWithoutSlash(Date date) {
        if (date == null) {
            return null;
        }
        synchronized (DATE_FORMAT_WITHOUT_SLASH) {
            return DATE_FORMAT_WITHOUT_SLASH.format(date);
        }
    }

    public static String formatMonth(Date date) {
        return format(date, "MM/yyyy");
    }

    /**
     * A new SimpleDateFormat per call needs no lock; an invalid pattern makes its constructor
     * throw IllegalArgumentException.
     */
    public static String format(Date date, String format) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat df = new SimpleDateFormat(format);
        return df.format(date);
    }

    /**
     * A null locale falls back to the fixed dd/MM/yyyy format before the date is checked; that
     * fallback returns null for a null date too.
     */
    public static String format(Date date, Locale locale) {
        if (locale == null) {
            return format(date);
        }
        if (date == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = DATE_FORMATS_BY_LOCALE.get(locale);
        if (simpleDateFormat == null) {
            // SHORT style of the locale, normalised to 4-digit years and 2-digit days and months
            DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
            // A locale whose SHORT format is not a SimpleDateFormat falls back to dd/MM/yyyy and
            // nothing is cached, so such a locale repeats this lookup on every call.
            if (!(dateFormat instanceof SimpleDateFormat)) {
                return format(date);
            }
            SimpleDateFormat localeFormat = (SimpleDateFormat) dateFormat;
            simpleDateFormat = initialSimpleDateFormat(localeFormat);
            // Two threads missing the cache together may each build a format; the later put wins,
            // and both instances format the same way.
            DATE_FORMATS_BY_LOCALE.put(locale, simpleDateFormat);
        }
        // This cached per-locale instance is locked for each format call, like the single shared
        // formats above. The synchronized map only guards the lookup and the put.
        synchronized (simpleDateFormat) {
            return simpleDateFormat.format(date);
        }
    }

    /**
     * Widens each run of y to yyyy and sets each run of d and M to two letters, so a pattern such
     * as M/d/yy becomes MM/dd/yyyy. A textual month run such as MMM also becomes the numeric MM.
     */
    private static SimpleDateFormat initialSimpleDateFormat(SimpleDateFormat localeFormat) {
        SimpleDateFormat simpleDateFormat;
        String pattern = localeFormat.toPattern();
        pattern = pattern.replaceAll("[y]+", "yyyy");
        pattern = pattern.replaceAll("[d]+", "dd");
        pattern = pattern.replaceAll("[M]+", "MM");
        simpleDateFormat = new SimpleDateFormat(pattern);
        return simpleDateFormat;
    }

    /**
     * Uses the locale's SHORT date with MEDIUM time, normalised the same way as format(Date,
     * Locale). When the locale's format is not a SimpleDateFormat, a no-argument SimpleDateFormat,
     * whose pattern follows the default locale, is cached for that locale instead.
     */
    public static String formatTime(Date date, Locale locale) {
        if (locale == null) {
            return formatTime(date);
        }
        if (date == null) {
            return null;
        }
        SimpleDateFormat simpleDateFormat = DATE_TIME_FORMATS_BY_LOCALE.get(locale);
        if (simpleDateFormat == null) {
            DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM,
                    locale);
            if (dateFormat instanceof SimpleDateFormat) {
                SimpleDateFormat localeFormat = (SimpleDateFormat) dateFormat;
                simpleDateFormat = initialSimpleDateFormat(localeFormat);
            } else {
                simpleDateFormat = new SimpleDateFormat();
            }
            DATE_TIME_FORMATS_BY_LOCALE.put(locale, simpleDateFormat);
        }
        synchronized (simpleDateFormat) {
            return simpleDateFormat.format(date);
        }
    }

    /**
     * Returns null for null, the literal "null" and whatever StringUtils.isEmptyString reports as
     * empty; otherwise parses dd/MM/yyyy to local midnight and wraps a ParseException in an
     * unchecked RuntimeException. The shared format is lenient by default, so 31/02/2021 parses as
     * 3 March, and DateFormat.parse ignores text after a valid date.
     */
    public static Date parse(String ddmmyyyy) {
        if (ddmmyyyy == null) {
            return null;
        }
        if ("null".equals(ddmmyyyy)) {
            return null;
        }
        if (StringUtils.isEmptyString(ddmmyyyy)) {
            return null;
        }
        try {
            synchronized (SIMPLE_DATE_FORMAT_DD_MM_YYYY) {
                return SIMPLE_DATE_FORMAT_DD_MM_YYYY.parse(ddmmyyyy);
            }
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * The literal "null" is matched case-insensitively for both arguments here, unlike
     * parse(String), which only accepts the exact lower-case form.
     */
    public static Date parse(String date, String format) {
        if (date == null || format == null) {
            return null;
        }
        if ("null".equalsIgnoreCase(date) || "null".equalsIgnoreCase(format)) {
            return null;
        }
        if (StringUtils.isEmptyString(date) || StringUtils.isEmptyString(format)) {
            return null;
        }
        try {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format);
            return simpleDateFormat.parse(date);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses to local midnight on the first of the month; only null and the exact "null" are
     * screened, so an empty string reaches the parser and surfaces as RuntimeException.
     */
    public static Date parseMonth(String stringValue) {
        if (stringValue == null) {
            return null;
        }
        if ("null".equals(stringValue)) {
            return null;
        }
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("MM/yyyy");
            return sdf.parse(stringValue);
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Parses dd/MM/yyyy HH:mm:ss with a 24-hour clock in the default zone, under the same lock as
     * formatTime(Date).
     */
    public static Date parseTime(String ddmmyy_hh_mm_ss) {
        if (ddmmyy_hh_mm_ss == null) {
            return null;
        }

        if ("null".equals(ddmmyy_hh_mm_ss)) {
            return null;
        }

        try {
            synchronized (SIMPLE_DATE_FORMAT_DD_MM_YYYY_HH_MM_SS) {
                return SIMPLE_DATE_FORMAT_DD_MM_YYYY_HH_MM_SS.parse(ddmmyy_hh_mm_ss);
            }
        } catch (ParseException e) {
            throw new RuntimeException(e);
        }

    }

    public static Date getLastDayOfPreviousMonth(Date currentDate) {
        return getLastDayOfPreviousMonth(currentDate, 1);
    }

    /**
     * Stepping to day 1 before shifting keeps the shift from clamping, then the day is set to the
     * target month's actual length; the time of day is kept. 31 March 2021 with 1 gives 28
     * February 2021, and a negative nbOfMonth moves forward instead.
     */
    public static Date getLastDayOfPreviousMonth(Date currentDate, int nbOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, -nbOfMonth);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    public static Date getLastDayOfNextMonth(Date currentDate) {
        return getLastDayOfNextMonth(currentDate, 1);
    }

    /**
     * Same steps as getLastDayOfPreviousMonth in the other direction: 31 January 2021 with 1 goes
     * to 1 January, then 1 February, then 28 February.
     */
    public static Date getLastDayOfNextMonth(Date currentDate, int nbOfMonth) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, nbOfMonth);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * @param date the date which month will be taken.
     * @return Dernier jour du mois de la date passée en paramètre
     */
    public static Date getLastDayOfMonth(Date date) {
        // The time of day is kept and leap years count: 10 February 2024 gives 29 February 2024.
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    /**
     * Only a Friday can return true: either it is the month's last day, or the one or two days
     * after it up to month end are Saturday and Sunday. A Friday on the 29th of a 31-day month
     * moves two days to Sunday and qualifies.
     */
    public static boolean isLastWorkDayOfMonth(Date currentDate) {
        if (currentDate == null) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
        int maximumDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        if (dayOfMonth == maximumDayOfMonth) {
            return dayOfWeek == Calendar.FRIDAY;
        } else if (dayOfWeek == Calendar.FRIDAY) {
            if (dayOfMonth == maximumDayOfMonth - 2) {
                calendar.add(Calendar.DAY_OF_MONTH, NB_DAYS_IN_WEEKEND);
                return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
            } else if (dayOfMonth == maximumDayOfMonth - 1) {
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY;
            }
        }
        return false;
    }

    /**
     * Retourner la date du 31/12 de l'année précédente.
     */
    public static Date getLastDayOfPreviousYear(Date date) {
        // Day 1 of the year minus one day gives 31 December of the year before, with the time
        // kept: 15 June 2021 gives 31 December 2020.
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTime();
    }

    /**
     * Moves into the next year, back to its 1 January, then one day back, giving 31 December of
     * the date's own year with the time kept.
     */
    public static Date getLastDayOfCurrentYear(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.YEAR, 1);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        return calendar.getTime();
    }

    /**
     * DAY_OF_YEAR 1 already points at 1 January, and setting MONTH afterwards keeps it there; the
     * time is kept, so an input at 10:00 gives 1 January at 10:00.
     */
    public static Date getFirstDayOfCurrentYear(Date date) {
        if (date == null) {
            return null;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.DAY_OF_YEAR, 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);

        return calendar.getTime();
    }

    /**
     * getFirstDayOfCurrentYear keeps the time of day, so any input on 1 January equals it and is
     * returned as is; any other date gives 1 January of the following year at the input's time.
     */
    public static Date getNextFirstAnnualDay(Date endDate) {

        if (endDate == null) {
            return null;
        }

        if (equals(endDate, getFirstDayOfCurrentYear(endDate))) {
            return endDate;
        }
        Date lastDayOfCurrentYear = getLastDayOfCurrentYear(endDate);
        if (lastDayOfCurrentYear == null) {
            return null;
        }
        return addDays(lastDayOfCurrentYear, 1);
    }

    /**
     * Keeps the time of day; the date must not be null.
     */
    public static Date getFirstDayOfMonth(Date currentDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    /**
     * Weekend days never qualify. The 1st qualifies when it is a weekday, and the 2nd or 3rd only
     * when it is a Monday, which means the 1st fell on the weekend before: with Saturday the 1st,
     * Monday the 3rd returns true.
     */
    public static boolean isFirstWorkDayOfMonth(Date currentDate) {
        if (currentDate == null) {
            return false;
        }
        if (DateUtils.isWeekEndDay(currentDate)) {
            return false;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(currentDate);
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        if (dayOfMonth == 1) {
            return true;
        } else if (dayOfMonth == 2 || dayOfMonth == 3) {
            return calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY;
        }
        return false;
    }

    /**
     * A date on its month's last day moves to the next month's last day, any other date to its own
     * month's last day, with the time kept. addMonths alone could stop short: 30 April plus one
     * month is 30 May, which getLastDayOfMonth lifts to 31 May.
     */
    public static Date getNextEndMonth(Date date) {
        if (isEndOfMonth(date)) {
            Date nextDate = addMonths(date, 1);
            return getLastDayOfMonth(nextDate);
        } else {
            return getLastDayOfMonth(date);
        }
    }

    public static Date getNextBeginMonth(Date date) {
        Date nextDate = addMonths(date, 1);
        return getFirstDayOfMonth(nextDate);
    }

    /**
     * Applies getNextEndMonth nbOfMonth times, so from 15 January 2021 with 2 this gives 31
     * January, then 28 February; a zero or negative count returns the date unchanged.
     */
    public static Date getNextEndMonth(Date date, int nbOfMonth) {
        Date currentDate = date;
        for (int i = 0; i < nbOfMonth; i++) {
            currentDate = getNextEndMonth(currentDate);
        }
        return currentDate;
    }

    /**
     * 31 December moves to 31 December of the next year; any other day moves to 31 December of its
     * own year.
     */
    private static Date getNextEndYear(Date date) {
        if (isEndOfYear(date)) {
            Date nextDate = addYears(date, 1);
            return getLastDayOfCurrentYear(nextDate);
        } else {
            return getLastDayOfCurrentYear(date);
        }
    }

    /**
     * Ties go to the previous month end. getPreviousEndMonth returns midnight while the next end
     * keeps the input's time, and both gaps are rounded days: from 15 January 2021 the gaps are 15
     * and 16 days, giving 31 December 2020. On a month's last day the gap to that day is 0, so its
     * midnight is returned.
     */
    public static Date getNearestEndMonth(Date date) {
        Date nextEndMonth = getNextEndMonth(date);
        Date previousEndMonth = getPreviousEndMonth(date);
        if (daysBetween(previousEndMonth, date) <= daysBetween(date, nextEndMonth)) {
            return previousEndMonth;
        } else {
            return nextEndMonth;
        }
    }

    /**
     * tailSet is inclusive, so an element equal to comparedDate under the set's ordering is itself
     * returned.
     */
    public static Date getNearestDateAfter(TreeSet<Date> sortedDates, Date comparedDate) {
        if (sortedDates == null || sortedDates.isEmpty()) {
            return null;
        }

        Date currentDate;
        SortedSet<Date> datesGreaterThanOrEqualsComparedDate = sortedDates.tailSet(comparedDate);
        if (datesGreaterThanOrEqualsComparedDate.isEmpty()) {
            currentDate = null;
        } else {
            currentDate = datesGreaterThanOrEqualsComparedDate.first();
        }
        return currentDate;
    }

    /**
     * The TreeSet uses compare, whose positive result for an earlier first argument puts later
     * days first, so iteration runs from the latest date backward and the first date on or before
     * comparedDate is the latest such one. Dates for which compare returns 0 count as duplicates
     * and only the first added is kept. With 1 Jan, 1 Mar, 1 Feb and 15 Feb the result is 1 Feb.
     */
    public static Date getNearestDateBefore(List<Date> dates, final Date comparedDate) {
        if (dates == null || dates.isEmpty()) {
            return null;
        }

        Set<Date> sortedDates = new TreeSet<Date>(new Comparator<Date>() {
            @Override
            public int compare(Date d1, Date d2) {
                return DateUtils.compare(d1, d2);
            }
        });

        sortedDates.addAll(dates);
        for (Date currentDate : sortedDates) {
            if (isBeforeOrEquals(currentDate, comparedDate)) {
                return currentDate;
            }
        }

        return null;
    }

    /**
     * Walks the set in its own iteration order and returns the first element on or before
     * comparedDate at day precision, so the result depends on that order; with the latest-first
     * order built by the List overload it is the latest such date.
     */
    public static Date getNearestDateBefore(SortedSet<Date> sortedDates, final Date comparedDate) {
        if (sortedDates == null || sortedDates.isEmpty()) {
            return null;
        }

        for (Date currentDate : sortedDates) {
            if (isBeforeOrEquals(currentDate, comparedDate)) {
                return currentDate;
            }
        }

        return null;
    }

    /**
     * Compares year and month in the default zone; day and time are ignored.
     */
    public static boolean isInSameMonth(Date date1, Date date2) {
        Calendar calendarDate1 = Calendar.getInstance();
        calendarDate1.setTime(date1);

        Calendar calendarDate2 = Calendar.getInstance();
        calendarDate2.setTime(date2);

        return calendarDate1.get(Calendar.YEAR) == calendarDate2.get(Calendar.YEAR) && calendarDate1.get(
                Calendar.MONTH) == calendarDate2.get(Calendar.MONTH);
    }

    /**
     * For two non-null dates this gives the opposite of areDifferentDates.
     */
    public static boolean isInSameDay(Date date1, Date date2) {
        Calendar calendarDate1 = Calendar.getInstance();
        calendarDate1.setTime(date1);

        Calendar calendarDate2 = Calendar.getInstance();
        calendarDate2.setTime(date2);

        return calendarDate1.get(Calendar.YEAR) == calendarDate2.get(Calendar.YEAR) && calendarDate1.get(
                Calendar.MONTH) == calendarDate2.get(Calendar.MONTH) && calendarDate1.get(
                Calendar.DAY_OF_MONTH) == calendarDate2.get(Calendar.DAY_OF_MONTH);
    }

    public static boolean isInSameYear(Date date1, Date date2) {
        Calendar calendarDate1 = Calendar.getInstance();
        calendarDate1.setTime(date1);

        Calendar calendarDate2 = Calendar.getInstance();
        calendarDate2.setTime(date2);
        return calendarDate1.get(Calendar.YEAR) == calendarDate2.get(Calendar.YEAR);
    }

    /**
     * Strips the time, then returns the date itself if it is its month's last day, otherwise the
     * last day of the previous month, at midnight either way. The day is set to 1 before the month
     * steps back so that a day such as 30 March does not overflow February; 30 March 2021 gives 28
     * February 2021, and January carries into December of the previous year.
     */
    public static Date getPreviousEndMonth(Date date) {
        if (date == null) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), 0,
                0, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        if (calendar.getActualMaximum(Calendar.DAY_OF_MONTH) == calendar.get(Calendar.DAY_OF_MONTH)) {
            return calendar.getTime();
        } else {
            int currentMonth = calendar.get(Calendar.MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.MONTH, currentMonth - 1);

            int lastDayOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
            calendar.set(Calendar.DAY_OF_MONTH, lastDayOfMonth);
        }
        return calendar.getTime();
    }

    /**
     * The actual maximum follows leap years, so 28 February 2024 gives false and 29 February 2024
     * gives true.
     */
    public static boolean isEndOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfEndOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        return calendar.get(Calendar.DAY_OF_MONTH) == dayOfEndOfMonth;
    }

    /**
     * With excludeWeekend, a Friday or Saturday also counts when every day after it up to month
     * end is weekend, checked by recursing one day at a time. Each step moves a day closer to
     * month end, and a day that is not the last and is neither Friday nor Saturday ends it with
     * false. Friday the 29th of a 31-day month recurses through Saturday 30 to Sunday 31, the last
     * day, so it is true.
     */
    public static boolean isEndOfMonth(Date date, boolean excludeWeekend) {
        if (!excludeWeekend) {
            return isEndOfMonth(date);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfEndOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int thisDayInMonth = calendar.get(Calendar.DAY_OF_MONTH);

        if (thisDayInMonth == dayOfEndOfMonth) {
            return true;
        } else if (calendar.get(Calendar.DAY_OF_WEEK) != Calendar.FRIDAY && calendar.get(
                Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) {
            return false;
        }

        return isEndOfMonth(addDays(date, 1), true);
    }

    /**
     * Calendar.DATE is a synonym of DAY_OF_MONTH, so this matches getDayOfMonth.
     */
    public static int getDayFromDate(final Date today) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        return calendar.get(Calendar.DATE);
    }

    /**
     * Zero-based Calendar month: January is 0 and December is 11.
     */
    public static int getMonthFromDate(final Date today) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        return calendar.get(Calendar.MONTH);
    }

    public static int getDayOfMonth(final Date today) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * The actual maximum day of year is 365 or 366, so this is true only on 31 December.
     */
    public static boolean isEndOfYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int lastDayOfYear = calendar.getActualMaximum(Calendar.DAY_OF_YEAR);
        return calendar.get(Calendar.DAY_OF_YEAR) == lastDayOfYear;
    }

    /**
     * December plus the weekend-aware month end rule, so Friday 29 December qualifies when the
     * 30th and 31st fall on the weekend.
     */
    public static boolean isEndOfYear(Date date, boolean excludeWeekend) {
        if (!excludeWeekend) {
            return isEndOfYear(date);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.MONTH) == Calendar.DECEMBER && isEndOfMonth(date, true);
    }

    public static int getYearFromDate(final Date today) {
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(today);
        return calendar.get(Calendar.YEAR);
    }

    /**
     * WEEK_OF_YEAR follows the default locale's first day of week and minimal days in the first
     * week, so the number for one date can differ between locales.
     */
    public static int getWeekInYear(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }

    public static boolean isAfter(Date dateCompared, Date date) {
        // an undefined Date (null) is not after a date
        if (dateCompared == null) {
            return false;
        }

        // with an undefined date as second parameter everything is after, but
        // we've already handle the fist null date before
        if (date == null) {
            return true;
        }

        return dateCompared.after(date);
    }

    public static boolean isBefore(Date dateCompared, Date date) {
        // an undefined Date (null) is not before a date
        if (dateCompared == null) {
            return false;
        }

        // with an undefined date as second parameter everything is before, but
        // we've already handle the fist null date before
        if (date == null) {
            return true;
        }

        return dateCompared.before(date);
    }

    public static boolean isBeforeOrEquals(Date dateCompared, Date date) {
        // an undefined Date (null) is not before a date
        if (dateCompared == null) {
            return false;
        }

        // with an undefined date as second parameter everything is before, but
        // we've already handle the fist null date before
        if (date == null) {
            return true;
        }
        // compare works at day precision (rounded day difference), where before() compares milliseconds
        if (compare(dateCompared, date) == 0) {
            // For example 23:00 and 10:00 the next day are 11 hours apart, 0.46 of a day, which
            // rounds to 0, so they count as equal here.
            return true;
        }
        // Reached only when the dates are at least half a day apart, so this millisecond check
        // gives the same answer as the day order.
        return dateCompared.before(date);
    }

    public static boolean isAfterOrEquals(Date dateCompared, Date date) {
        // an undefined Date (null) is not after a date
        if (dateCompared == null) {
            return false;
        }

        // with an undefined date as second parameter everything is after, but
        // we've already handle the fist null date before
        if (date == null) {
            return true;
        }
        // compare works at day precision (rounded day difference), where after() compares milliseconds
        if (compare(dateCompared, date) == 0) {
            return true;
        }
        // Reached only when the dates are at least half a day apart, so this millisecond check
        // gives the same answer as the day order.
        return dateCompared.after(date);
    }

    /**
     * True when dateCompared is strictly later to the millisecond, or earlier but on the same
     * calendar day and less than 12 hours apart. 08:00 against 19:00 the same day is 11 hours and
     * gives true, while 00:30 against 23:00 is 22.5 hours, rounds to a day and gives false.
     */
    public static boolean isAfterOrEqualsForDateTime(Date dateCompared, Date date) {
        // an undefined Date (null) is not after a date
        if (dateCompared == null) {
            return false;
        }

        // with an undefined date as second parameter everything is after, but
        // we've already handle the fist null date before
        if (date == null) {
            return true;
        }
        if (dateCompared.after(date)) {
            return true;
        }
        if (isInSameDay(dateCompared, date) && compare(dateCompared, date) == 0) {
            return true;
        }

        return false;
    }

    public static Date clearTime(Date date) {
        if (date == null) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        // Calendar resolves the hour from HOUR_OF_DAY or from HOUR with AM_PM, so all three are
        // cleared; one left set would restore the hour when getTime recomputes, and the result is
        // midnight of the same day in the default zone.
        calendar.clear(Calendar.AM_PM);
        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        return calendar.getTime();
    }

    /**
     * Inclusive overlap at day precision, where a null end leaves that period open. Two open
     * periods always intersect; when one end is open, only the other period's end is checked
     * against the open period's begin. [1 Jan, 31 Jan] and [31 Jan, open) intersect, since 31 Jan
     * is on or after 31 Jan.
     */
    public static boolean intersect(Date beginDate1, Date endDate1, Date beginDate2, Date endDate2) {
        if (endDate1 == null && endDate2 == null) {
            return true;
        }
        if (endDate1 == null) {
            return isAfterOrEquals(endDate2, beginDate1);
        }
        if (endDate2 == null) {
            return isAfterOrEquals(endDate1, beginDate2);
        }

        return isBeforeOrEquals(beginDate1, endDate2) && isAfterOrEquals(endDate1, beginDate2);
    }

    /**
     * The three-argument set keeps the time of day, so 10 May 2021 at 09:00 gives 31 March 2021 at
     * 09:00; the default branch covers any month value outside the twelve listed.
     */
    public static Date getLastDayOfLastQuarter(Date endDate) {

        if (endDate == null) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        int monthEndDate = calendar.get(Calendar.MONTH);

        switch (monthEndDate) {
            case Calendar.JANUARY:
            case Calendar.FEBRUARY:
            case Calendar.MARCH:
                calendar.set(calendar.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31);
                return calendar.getTime();
            case Calendar.APRIL:
            case Calendar.MAY:
            case Calendar.JUNE:
                calendar.set(calendar.get(Calendar.YEAR), Calendar.MARCH, 31);
                return calendar.getTime();
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.SEPTEMBER:
                calendar.set(calendar.get(Calendar.YEAR), Calendar.JUNE, 30);
                return calendar.getTime();
            case Calendar.OCTOBER:
            case Calendar.NOVEMBER:
            case Calendar.DECEMBER:
                calendar.set(calendar.get(Calendar.YEAR), Calendar.SEPTEMBER, 30);
                return calendar.getTime();
            default:
                return null;
        }
    }

    /**
     * Fixed calendar days in the default zone, ignoring weekends and time of day.
     */
    public static boolean isQuarterEnd(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (month == Calendar.DECEMBER && day == 31) {
            return true;
        }
        if (month == Calendar.MARCH && day == 31) {
            return true;
        }
        if (month == Calendar.JUNE && day == 30) {
            return true;
        }
        if (month == Calendar.SEPTEMBER && day == 30) {
            return true;
        }
        return false;
    }

    /**
     * Limits to quarter-end months, then applies the weekend-aware month end rule, so Friday 29
     * March counts when the 30th and 31st fall on the weekend.
     */
    public static boolean isQuarterEnd(Date date, boolean excludeWeekEnd) {
        if (!excludeWeekEnd) {
            return isQuarterEnd(date);
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        if (month != Calendar.DECEMBER && month != Calendar.MARCH && month != Calendar.JUNE && month != Calendar.SEPTEMBER) {
            return false;
        }

        return isEndOfMonth(date, true);
    }

    /**
     * Matches only the December entry of isQuarterEnd.
     */
    public static boolean isYearEnd(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        if (month == Calendar.DECEMBER && day == 31) {
            return true;
        }

        return false;
    }

    /**
     * The day after the previous quarter's end, time kept: 10 May gives 31 March plus one day, 1
     * April.
     */
    public static Date getFirstDayOfCurrentQuarter(Date endDate) {

        Date lastDayOfLastQuarter = getLastDayOfLastQuarter(endDate);
        if (lastDayOfLastQuarter == null) {
            return null;
        }
        return addDays(lastDayOfLastQuarter, 1);
    }

    /**
     * Adds three months to the previous quarter end and then takes that month's last day, which
     * lifts a clamped day: 30 September plus three months is 30 December, raised to 31 December,
     * while 31 March becomes 30 June directly.
     */
    public static Date getLastDayOfCurrentQuarter(Date endDate) {

        Date lastDayOfLastQuarter = getLastDayOfLastQuarter(endDate);
        if (lastDayOfLastQuarter == null) {
            return null;
        }

        return getLastDayOfMonth(addMonths(lastDayOfLastQuarter, 3));
    }

    /**
     * getFirstDayOfCurrentQuarter keeps the time of day, so any input on the quarter's first day
     * equals it and is returned; other dates give the first day of the next quarter, 10 May giving
     * 1 July.
     */
    public static Date getNextFirstQuarterDay(Date endDate) {
        if (endDate == null) {
            return null;
        }

        if (equals(endDate, getFirstDayOfCurrentQuarter(endDate))) {
            return endDate;
        } else {
            Date lastDayOfLastQuarter = getLastDayOfCurrentQuarter(endDate);
            if (lastDayOfLastQuarter == null) {
                return null;
            }
            return addDays(lastDayOfLastQuarter, 1);
        }
    }

    /**
     * January to June map to 31 December of the previous year and July to December to 30 June of
     * the same year, keeping the time of day as getLastDayOfLastQuarter does.
     */
    public static Date getLastDayOfLastSemester(Date endDate) {

        if (endDate == null) {
            return null;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        int monthEndDate = calendar.get(Calendar.MONTH);

        switch (monthEndDate) {
            case Calendar.JANUARY:
            case Calendar.FEBRUARY:
            case Calendar.MARCH:
            case Calendar.APRIL:
            case Calendar.MAY:
            case Calendar.JUNE:
                calendar.set(calendar.get(Calendar.YEAR) - 1, Calendar.DECEMBER, 31);
                return calendar.getTime();
            case Calendar.JULY:
            case Calendar.AUGUST:
            case Calendar.SEPTEMBER:
            case Calendar.OCTOBER:
            case Calendar.NOVEMBER:
            case Calendar.DECEMBER:
                calendar.set(calendar.get(Calendar.YEAR), Calendar.JUNE, 30);
                return calendar.getTime();
            default:
                return null;
        }
    }

    public static Date getFirstDayOfCurrentSemester(Date endDate) {

        Date lastDayOfLastSemester = getLastDayOfLastSemester(endDate);
        if (lastDayOfLastSemester == null) {
            return null;
        }
        return addDays(lastDayOfLastSemester, 1);
    }

    /**
     * 30 June plus six months is 30 December, raised to 31 December by getLastDayOfMonth; 31
     * December plus six months is already 30 June.
     */
    public static Date getLastDayOfCurrentSemester(Date endDate) {

        Date lastDayOfLastSemester = getLastDayOfLastSemester(endDate);
        if (lastDayOfLastSemester == null) {
            return null;
        }

        return getLastDayOfMonth(addMonths(lastDayOfLastSemester, 6));
    }

    /**
     * Same pattern as getNextFirstQuarterDay for half years: an input on 1 January or 1 July is
     * returned, 10 May gives 1 July.
     */
    public static Date getNextFirstSemesterDay(Date endDate) {
        if (endDate == null) {
            return null;
        }

        if (equals(endDate, getFirstDayOfCurrentSemester(endDate))) {
            return endDate;
        } else {
            Date lastDayOfLastSemester = getLastDayOfCurrentSemester(endDate);
            if (lastDayOfLastSemester == null) {
                return null;
            }
            return addDays(lastDayOfLastSemester, 1);
        }
    }

    /**
     * Sorts a copy ascending, then from the second element on returns the element before the first
     * one after providedDate at millisecond precision. When none is after it, the last element is
     * returned, and an empty collection returns providedDate. With 1 Jan, 1 Feb, 1 Mar and 15 Feb
     * the loop stops at 1 Mar and returns 1 Feb. The first element is never tested, so an input
     * before every date returns that first element.
     */
    public static Date lookForNearestPreviousDate(Collection<Date> dates, Date providedDate) {
        if (dates.isEmpty()) {
            return providedDate;
        }

        List<Date> sortedDates = new ArrayList<Date>(dates);
        Collections.sort(sortedDates);

        Date previousDate = null;

        for (Date date : sortedDates) {
            if (previousDate == null) {
                previousDate = date;
            } else {
                if (isAfter(date, providedDate)) {
                    return previousDate;
                }
                previousDate = date;
            }
        }

        return sortedDates.get(sortedDates.size() - 1);
    }

    /**
     * First sorted date on or after providedDate at day precision, else the last element; an empty
     * collection returns providedDate. 1 Feb at 20:00 is returned for 1 Feb at 09:00 even though
     * it is later, and 15 Feb among 1 Jan, 1 Feb, 1 Mar returns 1 Mar.
     */
    public static Date lookForNearestNextDate(Collection<Date> dates, Date providedDate) {
        if (dates.isEmpty()) {
            return providedDate;
        }

        List<Date> sortedDates = new ArrayList<Date>(dates);
        Collections.sort(sortedDates);
        for (Date date : sortedDates) {
            if (isAfterOrEquals(date, providedDate)) {
                return date;
            }
        }
        return sortedDates.get(sortedDates.size() - 1);
    }

    /**
     * Null elements are ignored, and a null collection or one with no non-null date gives null,
     * which also keeps Collections.max from meeting an empty set.
     */
    public static Date getMaxDate(Collection<Date> dates) {
        if (dates == null) {
            return null;
        }
        Set<Date> distinctDates = getDistinctDates(dates);
        if (distinctDates == null) {
            return null;
        }
        return Collections.max(distinctDates);
    }

    public static Date getMinDate(Collection<Date> dates) {
        if (dates == null) {
            return null;
        }
        Set<Date> distinctDates = getDistinctDates(dates);
        if (distinctDates == null) {
            return null;
        }
        return Collections.min(distinctDates);
    }

    /**
     * HashSet inherits addAll from AbstractCollection, which calls add for each element, so the
     * override drops nulls. Returning null for an empty result lets getMaxDate and getMinDate stop
     * before min or max.
     */
    private static Set<Date> getDistinctDates(Collection<Date> dates) {
        Set<Date> distinctDates = new HashSet<Date>() {
            @Override
            public boolean add(Date date) {
                if (date == null) {
                    return false;
                }
                return super.add(date);
            }
        };
        distinctDates.addAll(dates);
        if (distinctDates.isEmpty()) {
            return null;
        }
        return distinctDates;
    }

    /**
     * Moves the given calendar back 0 to 6 days to the preferred weekday. From Wednesday (4) to
     * Monday (2) the delta is 2; from Monday (2) to Friday (6) it is -4 + 7 = 3, landing on the
     * previous Friday. With isWithEndOfMonth, a calendar on its month's last day stays, and a move
     * into the previous month is replaced by that month's last day.
     */
    public static void setCalendarToPreviousPreferredDay(final int preferredDayOfWeek, final Calendar calendar,
            boolean isWithEndOfMonth) {
        int monthOfInitialDate = calendar.get(Calendar.MONTH);
        if (isWithEndOfMonth && isEndOfMonth(calendar.getTime())) {
            return;
        }
        int delta = calendar.get(Calendar.DAY_OF_WEEK) - preferredDayOfWeek;
        delta = delta >= 0 ? delta : 7 + delta;
        calendar.add(Calendar.DATE, -delta);
        if (isWithEndOfMonth && monthOfInitialDate != calendar.get(Calendar.MONTH)) {
            calendar.setTime(getLastDayOfMonth(calendar.getTime()));
        }
    }

    /**
     * @return the preferred day of week in future which is the closest to provided date. It can be the same
     *         date (if same day).
     */
    public static Date getNextPreferredDay(Date date, final int preferredDayOfWeek) {
        // Moves forward 0 to 6 days with the time kept: from Friday (6) to Monday (2) the delta is
        // -4 + 7 = 3 days, and the same weekday gives 0.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int delta = preferredDayOfWeek - calendar.get(Calendar.DAY_OF_WEEK);
        delta = delta >= 0 ? delta : 7 + delta;
        calendar.add(Calendar.DATE, delta);
        return calendar.getTime();
    }

    /**
     * Moves the given calendar forward 0 to 6 days: the delta is the current weekday minus the
     * preferred one, a non-positive value taken as its magnitude and a positive one as 7 minus it,
     * so Friday (6) to Monday (2) gives 7 - 4 = 3. With isWithEndOfMonth, a month-end calendar
     * stays, and a move into the next month is replaced by that next month's last day.
     */
    public static void setCalendarToNextPreferredDay(final int preferredDayOfWeek, final Calendar calendar,
            boolean isWithEndOfMonth) {
        int monthOfInitialDate = calendar.get(Calendar.MONTH);
        if (isWithEndOfMonth && isEndOfMonth(calendar.getTime())) {
            return;
        }
        int delta = calendar.get(Calendar.DAY_OF_WEEK) - preferredDayOfWeek;
        delta = delta <= 0 ? Math.abs(delta) : 7 - delta;
        calendar.add(Calendar.DATE, delta);
        if (isWithEndOfMonth && monthOfInitialDate != calendar.get(Calendar.MONTH)) {
            calendar.setTime(getLastDayOfMonth(calendar.getTime()));
        }
    }

    /**
     * Either null gives null; otherwise the earlier date wins, beginDate2 on a tie.
     */
    public static Date getMinBeginDate(Date beginDate1, Date beginDate2) {
        if (beginDate1 == null || beginDate2 == null) {
            return null;
        }
        if (beginDate1.before(beginDate2)) {
            return beginDate1;
        }
        return beginDate2;
    }

    /**
     * A null argument is ignored and the other returned; otherwise the later date wins, beginDate1
     * on a tie.
     */
    public static Date getMaxBeginDate(Date beginDate1, Date beginDate2) {
        if (beginDate1 == null) {
            return beginDate2;
        }
        if (beginDate2 == null) {
            return beginDate1;
        }

        if (beginDate1.before(beginDate2)) {
            return beginDate2;
        }
        return beginDate1;
    }

    /**
     * A null argument is ignored and the other returned; otherwise the earlier date wins, endDate2
     * on a tie.
     */
    public static Date getMinEndDate(Date endDate1, Date endDate2) {
        if (endDate1 == null) {
            return endDate2;
        }
        if (endDate2 == null) {
            return endDate1;
        }

        if (endDate1.before(endDate2)) {
            return endDate1;
        }
        return endDate2;
    }

    /**
     * Either null gives null; otherwise the later date wins, endDate1 on a tie.
     */
    public static Date getMaxEndDate(Date endDate1, Date endDate2) {
        if (endDate1 == null || endDate2 == null) {
            return null;
        }
        if (endDate1.before(endDate2)) {
            return endDate2;
        }
        return endDate1;
    }

    /**
     * @return the list of dates between the two input dates, included. If one of the input dates is null, the empty
     *         list is returned.
     */
    public static List<Date> getDatesBetween(Date beginDate, Date endDate) {
        // One entry per day from beginDate, each keeping beginDate's time of day. The end test is
        // at day precision, so a step less than 12 hours after endDate is still included. 1 Jan to
        // 3 Jan gives 3 entries, and a begin after the end gives an empty list. The list for null
        // input is the immutable Collections.emptyList.
        if (beginDate == null || endDate == null) {
            return Collections.emptyList();
        }

        List<Date> dates = new ArrayList<Date>();
        for (Date date = beginDate; isBeforeOrEquals(date, endDate); date = addDays(date, 1)) {
            dates.add(date);
        }
        return dates;
    }

    /**
     * Steps from beginDate through successive month ends, keeping the begin's time of day; a begin
     * that is not a month end is skipped. 15 January to 31 March 2021 gives 31 January, 28
     * February and 31 March.
     */
    public static List<Date> getEndOfMonthDatesBetween(Date beginDate, Date endDate) {
        if (beginDate == null || endDate == null) {
            return Collections.emptyList();
        }

        List<Date> dates = new ArrayList<Date>();
        for (Date date = beginDate; isBeforeOrEquals(date, endDate); date = getNextEndMonth(date)) {
            if (isEndOfMonth(date)) {
                dates.add(date);
            }
        }
        return dates;
    }

    /**
     * Steps from beginDate through successive 31 Decembers, skipping a begin that is not a year
     * end, so 15 June 2020 to 31 December 2021 gives the two year ends in between.
     */
    public static List<Date> getEndOfYearDatesBetween(Date beginDate, Date endDate) {
        if (beginDate == null || endDate == null) {
            return Collections.emptyList();
        }

        List<Date> dates = new ArrayList<Date>();
        for (Date date = beginDate; isBeforeOrEquals(date, endDate); date = getNextEndYear(date)) {
            if (isEndOfYear(date)) {
                dates.add(date);
            }
        }
        return dates;
    }

    /**
     * The returned sets are live views of dates, except the fresh empty set, so later changes to
     * dates show through them. A begin after the end at millisecond precision gets a new empty
     * set, because subSet throws IllegalArgumentException when its lower bound exceeds its upper
     * bound. With both bounds null the given set itself is returned.
     */
    public static SortedSet<Date> getOptimizedDatesBetween(Date beginDate, Date endDate, boolean fromInclusive,
            boolean toInclusive, TreeSet<Date> dates) {
        if (beginDate == null || endDate == null) {
            if (beginDate != null) {
                return dates.tailSet(beginDate, fromInclusive);
            } else if (endDate != null) {
                return dates.headSet(endDate, toInclusive);
            } else {
                return dates;
            }
        } else {
            if (isBefore(endDate, beginDate)) {
                return new TreeSet<Date>();
            } else {
                return dates.subSet(beginDate, fromInclusive, endDate, toInclusive);
            }
        }
    }

    /**
     * 
     * @param beginDate la date de début sert pour indique la limite en compter des mois
     * @param endDate la date de la fin qui va être décrementer par mois
     * @return nombre de mois entre la date de debut et la date de fin
     */
    public static int getNumberOfMonths(Date beginDate, Date endDate) {
        // Counts monthly steps back from endDate while beginDate is still strictly before the
        // current position, so a partial month counts as whole: 15 January to 15 March gives 2,
        // while 15 January to 20 March gives 3 via 20 March, 20 February and 20 January. The
        // result is 0 when beginDate is on or after endDate at day precision.
        if (isAfterOrEquals(beginDate, endDate)) {
            return 0;
        } else {
            int count = 0;
            Date current = endDate;
            while (isBefore(beginDate, current)) {
                count++;
                current = addMonths(current, -1);
            }
            return count;
        }
    }

    /**Check if year is in valid range [MIN_DATE, MAX_DATE]
     * 
     * @return true if year not in range else return false
     */
    public static boolean isNotValidYear(Integer year) {
        // The bounds are the years of MIN_DATE and MAX_DATE read in the default zone, 1970 and
        // 3000, both inclusive; a null year counts as valid.
        if (year == null) {
            return false;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(MIN_DATE);
        int min = calendar.get(Calendar.YEAR);
        calendar.setTime(MAX_DATE);
        int max = calendar.get(Calendar.YEAR);

        return year < min || year > max;
    }

    /**
     * Check if date does not contain any time
     * 
     * @return true if date has no time else return false
     */
    public static boolean hasNoTime(Date date) {
        // Midnight in the default zone exactly: a date at 00:00:00.001 counts as having a time.
        if (date == null) {
            return false;
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.HOUR_OF_DAY) == 0 && cal.get(Calendar.MINUTE) == 0 && cal.get(Calendar.SECOND) == 0 && cal
                .get(Calendar.MILLISECOND) == 0;
    }

      public static LocalDate convertDateToLocalDate(final Date date) {
        if (date == null) {
          return null;
        }

        // ZoneId.systemDefault follows TimeZone.getDefault, the zone the Calendar-based methods
        // use, so the day matches getDayOfMonth for the same date.
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
      }
}
