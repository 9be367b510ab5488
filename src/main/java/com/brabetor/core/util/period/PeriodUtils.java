/*
 * Static helpers for periods: merging overlapping periods in list order through a pluggable
 * PeriodMerger, the union or intersection of two periods, coverage and emptiness checks, the gap
 * between a period and a date, and splitting a date range into calendar-month pieces. Each split
 * builds a fresh instance because compute and its helpers work on the three calendar fields, and
 * compute must place calendar on the start date before computeOtherCases reads it. A split reports
 * its pieces to a PeriodFunctor as incomplete, full-month and longest consecutive full-month
 * spans.
 */
package com.brabetor.core.util.period;

import com.brabetor.core.util.AbstractComparator;
import com.brabetor.core.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class PeriodUtils {
    private final GregorianCalendar calendar = new GregorianCalendar();
    private final GregorianCalendar cal1 = new GregorianCalendar();
    private final GregorianCalendar cal2 = new GregorianCalendar();

    /**
     * Does not sort: only neighbours in the caller's order are merged, so overlapping periods that
     * are not adjacent stay separate.
     */
    public static List<Period> merge(List<Period> periods) {
        return doMerge(periods, new SimplePeriodMerger<>());
    }

    public static List<Period> merge(List<Period> periods, Comparator<Period> comparator) {
        return sortAndMerge(periods, new SimplePeriodMerger<>(), comparator);
    }

    public static <T> List<T> merge(List<T> periods, PeriodMerger<T> periodMerger) {
        return sortAndMerge(periods, periodMerger, null);
    }

    private static <T> List<T> sortAndMerge(List<T> periods, PeriodMerger<T> periodMerger,
                                            Comparator<T> comparator) {
        // Sorts the caller's list in place; a null comparator uses the elements' natural ordering,
        // so merge with a PeriodMerger needs Comparable elements.
        periods.sort(comparator);
        return doMerge(periods, periodMerger);
    }

    @NotNull
    private static <T> List<T> doMerge(List<T> periods, PeriodMerger<T> periodMerger) {
        // An empty input is returned as the same list object rather than a new one.
        if (periods.isEmpty()) {
            return periods;
        }
        // Seeding with the first element means the first iteration tests that element against
        // itself; each later element either folds into the running period or closes it off.
        T previousPeriod = periods.get(0);
        ArrayList<T> mergedPeriods = new ArrayList<>();
        for (T period : periods) {
            if (periodMerger.include(period, previousPeriod)) {
                previousPeriod = periodMerger.merge(period, previousPeriod);
            } else {
                mergedPeriods.add(previousPeriod);
                previousPeriod = period;
            }
        }
        // The last running period is never added inside the loop, so it is appended here.
        mergedPeriods.add(previousPeriod);
        return mergedPeriods;
    }

    /**
     * Returns the span from the earlier begin to the later end, covering both periods and any gap
     * between them.
     */
    public static PeriodImpl merge(Period period, Period otherPeriod) {
        Date minModifDate = DateUtils.minDate(period.getBeginDate(),
                otherPeriod.getBeginDate());
        Date maxCalculDate = DateUtils.maxDate(period.getEndDate(),
                otherPeriod.getEndDate());
        return new PeriodImpl(minModifDate, maxCalculDate);
    }


    /**
     * Returns the overlap, from the later begin to the earlier end; for disjoint periods the end
     * falls before the begin and the PeriodImpl constructor logs its error message.
     */
    public static PeriodImpl restrict(Period period, Period otherPeriod) {
        Date minModifDate = DateUtils.maxDate(period.getBeginDate(),
                otherPeriod.getBeginDate());
        Date maxCalculDate = DateUtils.minDate(period.getEndDate(),
                otherPeriod.getEndDate());
        return new PeriodImpl(minModifDate, maxCalculDate);
    }

    /**
     * True when some period covers the target at both ends, bounds included; an empty list gives
     * false.
     */
    public static boolean containsPeriod(List<? extends Period> periods, Period targetPeriod) {
        for (Period period : periods) {
            if (DateUtils.isBeforeOrEquals(period.getBeginDate(), targetPeriod.getBeginDate()) &&
                DateUtils.isAfterOrEquals(period.getEndDate(), targetPeriod.getEndDate())) {
                return true;
            }
        }
        return false;
    }

    public static boolean isNotEmpty(Period period) {
        return period != null && DateUtils.notEquals(period.getBeginDate(), period.getEndDate());
    }

    public static void split(
        Date start, Date end, PeriodFunctor functor) throws Exception {
        PeriodUtils periodUtils = new PeriodUtils();
        periodUtils.compute(start, end, functor);
    }

    /** Ne leve pas d'exception mais ne fait rien dans ce cas.*/
    public static void safeSplit(
            Date start, Date end, PeriodFunctor functor) {
        // Any exception, including one thrown by the functor, stops the split; callbacks already
        // made are not undone.
        try {
            PeriodUtils periodUtils = new PeriodUtils();
            periodUtils.compute(start, end, functor);
        } catch (Exception e) {
            // rien
        }
    }
    
    /**
     * Returns the gap between the period and a date outside it: a date before the begin gives
     * [date, begin], any other outside date gives [end, date]. For a period from day 10 to day 20
     * and a date on day 25 that is [day 20, day 25]; a contained date gives Period.NULL and a null
     * date throws.
     */
    public static Period getComplementaryPeriod(Period period, Date date) {
        if (date == null) throw new UnsupportedOperationException();
        if (period.contains(date)) return Period.NULL;
        Date beginDate = period.getBeginDate();
        if (beginDate != null && DateUtils.isBefore(date, beginDate)) {
            return new PeriodImpl(date, beginDate);
        } else {
            return new PeriodImpl(period.getEndDate(), date);
        }
    }

    private PeriodUtils() {
    }

    private void compute(
        Date start,
        Date end,
        PeriodFunctor functor) throws Exception {

        // sameMonth and the month-shift test only touch cal1 and cal2, so this position survives
        // for computeOtherCases.
        calendar.setTime(start);

        if (sameMonth(start, end)) {
            functor.enterIncompletePeriod(start, end);
            return;
        }
        // Also a single incomplete period when end lies in the month after start and is not its
        // month's last day, e.g. start on day 15 and end on day 20 of the next month.
        if (oneMonthDiffAndNotBeginNorNotEndOfMonth(start, end)) {
            functor.enterIncompletePeriod(start, end);
            return;
        }
        computeOtherCases(start, end, functor);
    }

    /**
     * Reports the rest of the start month as incomplete, skipped when start is already its last
     * day, then steps from month-end to month-end. Example: start on day 15 of a 31-day month, end
     * on the last day of the second month after it, at the same time of day: incomplete [day 15,
     * day 31], full [month-end 1, month-end 2], full [month-end 2, end], then biggest [month-end
     * 1, end].
     */
    private void computeOtherCases(Date start, Date end, PeriodFunctor functor) throws Exception {
        // traite le premier mois, en tous les cas il est different du mois de la fin
        int lastDayOfThisMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
        int startDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, lastDayOfThisMonth);
        if (startDay != lastDayOfThisMonth) {
            functor.enterIncompletePeriod(start, calendar.getTime());
        }
        Date biggestFirstDate = null; // <- date de debut de la plus grande sequence
        // ensuite, c'est plus simple
        boolean currentMonthComputed = false;
        while (!currentMonthComputed) {
            Date beginDate = calendar.getTime();
            // Adding one month to a month-end can land before the next month's end, such as a 31st
            // moving to the 30th, so the day is then pushed to that month's actual maximum.
            calendar.add(Calendar.MONTH, 1);
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            Date endDate = calendar.getTime();
            if (sameMonth(endDate, end)) {
                // Reaching end exactly, time of day included, closes a full month and reports the
                // whole run of full months; otherwise the last stretch is incomplete and the run,
                // if any, stops at the previous month-end.
                if (endDate.equals(end)) {
                    if (biggestFirstDate == null) biggestFirstDate = beginDate;
                    functor.enterFullMonthPeriod(beginDate, end);
                    functor.enterBiggestMonthlyPeriod(biggestFirstDate, end);
                } else {
                    functor.enterIncompletePeriod(beginDate, end);
                    if (biggestFirstDate != null) functor.enterBiggestMonthlyPeriod(biggestFirstDate, beginDate);
                }
                currentMonthComputed = true;
            } else {
                if (biggestFirstDate == null) biggestFirstDate = beginDate;
                functor.enterFullMonthPeriod(beginDate, endDate);
            }
        }
    }

    /**
     * Shifts start by one month and checks it falls in end's month; the result then depends only
     * on whether end is not the last day of its month.
     */
    private boolean oneMonthDiffAndNotBeginNorNotEndOfMonth(Date start, Date end) {
        cal1.setTime(start);
        cal2.setTime(end);
        cal1.add(Calendar.MONTH, 1);
        if (!sameMonth(cal1.getTime(), cal2.getTime())) return false;
        if (cal1.get(Calendar.DAY_OF_MONTH) == cal1.getActualMaximum(Calendar.DAY_OF_MONTH)) {
            return cal2.get(Calendar.DAY_OF_MONTH) != cal2.getActualMaximum(Calendar.DAY_OF_MONTH);
        }
        return cal2.get(Calendar.DAY_OF_MONTH) != cal2.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    private boolean sameMonth(Date start, Date end) {
        cal1.setTime(start);
        cal2.setTime(end);
        return (cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR))
                && (cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH));
    }


    /**
     * Receives the pieces of a split; any exception thrown here stops the split and propagates
     * from split.
     */
    public interface PeriodFunctor {
        void enterFullMonthPeriod(Date start, Date end) throws Exception;

        void enterIncompletePeriod(Date start, Date end) throws Exception;

        void enterBiggestMonthlyPeriod(Date start, Date end) throws Exception;
    }

    public interface PeriodMerger<T> {

        /**
         * Indique si deux periodes doivent etre fusionnees.
         *
         * @param period1 : la periode a comparer avec period2
         * @param period2 : la periode a comparer avec period1
         * @return true si les periodes doivent etre fusionnees,
         * false si on conserve les deux periodes.
         */
        boolean include(T period1, T period2);

        T merge(T period1, T period2);
    }

    public static class SimplePeriodMerger<T extends Period> implements PeriodMerger<T> {
        @Override
        public boolean include(Period period1, Period period2) {
            return period1.cross(period2) || period2.cross(period1);
        }

        @Override
        public Period merge(Period period1, Period period2) {
            return PeriodUtils.merge(period1, period2);
        }
    }

    /**
     * Orders by end date and, for equal ends, by length, shorter first; a null second argument
     * sorts first.
     */
    public static class DecreasingPeriodSizeComparator extends AbstractComparator<Period> {
        @Override
        protected int safeCompare(Period o1, Period o2) {
            if (o2 == null) {
                return 1;
            } else {
                if (DateUtils.equals(o1.getEndDate(), o2.getEndDate())) {
                    // Equal sizes compare as equal; getSize fails on a null begin date.
                    return Long.signum(compareSize(o1, o2));
                } else {
                    return DateUtils.compare(o1.getEndDate(), o2.getEndDate());
                }
            }
        }

        private static long compareSize(Period o1, Period o2) {
            return getSize(o1) - getSize(o2);
        }

        private static long getSize(Period period) {
            return period.getEndDate().getTime() - period.getBeginDate().getTime();
        }
    }
}
