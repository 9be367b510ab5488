/*
 * Picks, from a list of existing valuation dates, the ones that best fit a stepped schedule.
 * getSample either returns the existing dates as they stand (the iso case) or has the inner
 * StepManager walk a calendar backward from an anchor date, one frequency step at a time, down to
 * the begin date minus dayOffset. Each of those theoretical dates is then matched to an existing
 * date at most dayOffset days before it (backward search) or after it (forward search). Preferred
 * weekday and day of month steer the steps, the Logger hears about gaps and approximations, and
 * the result comes back sorted without repeats.
 */
package com.brabetor.functionaltools.dates;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TValuationDayType;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/*
Echantillonne les dates de valorisation selon une fréquence de pas : pour chaque date théorique,
on retient la date existante la plus proche dans la limite du décalage en jours (dayOffset).
Si aucune date d'origine n'existe, la fonction renvoie une liste vide.
*/

public class DatesSampler {

    /**
     * Sentinel for "no preferred weekday"; it equals the -1 that SamplerDayVisitor gives an
     * unknown day, so an unknown day reads as no preference.
     */
    final static int NO_DEFAULT_DAY = -1;

    /**
     * Newest-first copy of the input, as the constructor and getEffectiveEndDate read it; backward
     * matching removes entries from it, so a later getSample call works on a shorter list.
     */
    private final List<Date> originalDates;

    /**
     * Oldest-first copy used only by forward matching; nothing removes from it, so each
     * theoretical date rescans it from the start.
     */
    private final List<Date> originalDatesAscendingOrdered;

    private final StepManager stepManager;

    private final Integer stepFrequencyId;

    private final ManagedObject valuationFrequencyMo;

    private final int dayOffset;

    private final boolean forwardSearch;

    /**
     * Not final because the constructor fills it with the oldest existing date when it is null.
     */
    private Date userBeginDate;

    private final Date userEndDate;

    private final int preferredDayOfWeek;

    public interface Logger {

        Logger NULL = new Logger() {

            public void missingDate(Date initialDate, Date finalDate) {
            }

            public void isoSampling(Date usrBdate, Date userEdate) {
            }

            public void replacingDateByApproximativeDate(Date theoriticalDate, Date approximativeDate) {
            }
        };

        /**
         * Receives the search window's bounds, earlier bound first when dayOffset is not negative,
         * when no existing date falls inside.
         */
        void missingDate(Date initialDate, Date finalDate);

        void isoSampling(Date usrBdate, Date userEdate);

        void replacingDateByApproximativeDate(Date theoriticalDate, Date approximativeDate);

    }

    /**
     * A null valuation day id, or a day the visitor does not recognise, leaves NO_DEFAULT_DAY. A
     * null stepFrequencyId makes StepManager throw InvalidCodeException.
     */
    public static DatesSampler initialise(Date userBeginDate, Date userEndDate, List<Date> dates,
                                          Integer stepFrequencyId,
                                          ManagedObject valuationFrequencyMo,
                                          Integer valuationDayId, int dayOffset, boolean isForwardSearch) {
        int calendarDayId = DatesSampler.NO_DEFAULT_DAY;
        if (valuationDayId != null) {
            SamplerDayVisitor visitor = new SamplerDayVisitor();
            TValuationDayType.visit(valuationDayId, visitor);
            calendarDayId = visitor.getCalendarDayId();
        }
        return new DatesSampler(userBeginDate, userEndDate, dates, stepFrequencyId, valuationFrequencyMo, calendarDayId,
                                dayOffset, isForwardSearch);
    }

    private DatesSampler(Date userBeginDate, Date userEndDate, List<Date> dates, Integer stepFrequencyId,
                         ManagedObject valuationFrequencyMo, int preferredDayOfWeek, int dayOffset, boolean forwardSearch) {
        this.preferredDayOfWeek = preferredDayOfWeek;
        this.userEndDate = userEndDate;
        this.userBeginDate = userBeginDate;
        this.stepFrequencyId = stepFrequencyId;
        this.valuationFrequencyMo = valuationFrequencyMo;
        this.dayOffset = dayOffset;
        this.forwardSearch = forwardSearch;
        // Both lists are copies, so the caller's list keeps its order and is not touched by later
        // removals.
        this.originalDates = sortDescending(new ArrayList<>(dates));
        this.originalDatesAscendingOrdered = sortAscending(new ArrayList<>(dates));
        // The weekday goes to the visitor before any step is taken, because each weekly step reads
        // it.
        this.stepManager = new StepManager(stepFrequencyId);
        this.stepManager.setPreferredDayOfWeek(preferredDayOfWeek);
        if (this.userBeginDate == null && !this.originalDates.isEmpty())
            this.userBeginDate = originalDates.get(originalDates.size() - 1);
    }

    /**
     * realBeginDate filters only the iso result; stepped sampling takes its range from
     * userBeginDate and the anchor date.
     */
    public List<Date> getSample(Logger logger, Date realBeginDate) {
        List<Date> sampledList = new ArrayList<>();
        Date initialEndDate = getEffectiveEndDate();
        if (initialEndDate == null)
            return sampledList;
        // Iso case: no steps are built; the existing dates are returned oldest first, filtered by
        // realBeginDate when one is given.
        if (isIsoStepFrequency()) {
            logger.isoSampling(userBeginDate, initialEndDate);
            // Sorts a copy of the shared list. When no real begin date is given, that copy is
            // returned to the caller.
            List<Date> isoDates = new ArrayList<>(originalDates);
            Collections.sort(isoDates);
            if (realBeginDate == null)
                return isoDates;
            List<Date> realDates = new ArrayList<>();
            for (Date originalDate : isoDates) {
                if (DateUtils.isAfterOrEquals(originalDate, realBeginDate))
                    realDates.add(originalDate);
            }
            return realDates;
        }
        // Without a preferred weekday, an explicit user end date anchors the steps even when the
        // newest existing date lies elsewhere; otherwise the effective end date is the anchor.
        if (preferredDayOfWeek == DatesSampler.NO_DEFAULT_DAY && userEndDate != null)
            stepManager.initialise(userEndDate);
        else
            stepManager.initialise(initialEndDate);

        if (forwardSearch) {
            addForwardNearestValuationDates(logger, sampledList);
        } else {
            addBackwardNearestValuationDates(logger, sampledList);
        }
        // Several theoretical dates can match the same existing date, so repeats are removed here.
        return getUnicityDates(sampledList);
    }

    /**
     * Theoretical dates arrive newest first, which lets getBackwardNearestValuationDate drop
     * existing dates it has passed. Example with dayOffset 3: theoretical date the 15th and
     * existing dates 17th, 14th, 10th; the 17th is removed, the 14th lies in 12th..15th, is kept
     * and is logged as approximate.
     */
    private void addBackwardNearestValuationDates(Logger logger, List<Date> sampledList) {
        List<Date> theoricalDates = getTheoricalDates();
        for (Date theoricalDate : theoricalDates) {
            Date minValuationDate = DateUtils.removeDaysFromDate(theoricalDate, dayOffset);
            Date nearestValuationDate = getBackwardNearestValuationDate(theoricalDate, minValuationDate);
            if (nearestValuationDate == null) {
                logger.missingDate(minValuationDate, theoricalDate);
                continue;
            }
            if (DateUtils.daysBetween(nearestValuationDate, theoricalDate) > 0) {
                logger.replacingDateByApproximativeDate(theoricalDate, nearestValuationDate);
            }
            sampledList.add(nearestValuationDate);
        }
    }

    /**
     * Theoretical dates are sorted oldest first and each window runs from the theoretical date to
     * dayOffset days later. Example with dayOffset 2 and theoretical date the 10th: existing dates
     * 8th, 11th, 20th yield the 11th, logged as approximate; without the 11th, the 20th ends the
     * scan and a missing date is logged.
     */
    private void addForwardNearestValuationDates(Logger logger, List<Date> sampledList) {
        List<Date> theoricalDates = getTheoricalDates();
        Collections.sort(theoricalDates);
        for (Date theoricalDate : theoricalDates) {
            Date maxValuationDate = DateUtils.addDays(theoricalDate, dayOffset);
            Date nearestValuationDate = getForwardNearestValuationDate(theoricalDate, maxValuationDate);
            if (nearestValuationDate == null) {
                logger.missingDate(theoricalDate, maxValuationDate);
                continue;
            }
            if (DateUtils.daysBetween(nearestValuationDate, theoricalDate) != 0) {
                logger.replacingDateByApproximativeDate(theoricalDate, nearestValuationDate);
            }
            sampledList.add(nearestValuationDate);
        }
    }

    /**
     * The HashSet drops equal dates and the sort restores the oldest-first order the set lost.
     */
    private List<Date> getUnicityDates(List<Date> sampledList) {
        List<Date> dates = new ArrayList<>(new HashSet<>(sampledList));
        Collections.sort(dates);
        return dates;
    }

    /**
     * Step id 1 always takes the iso path; step id 2 does only with a weekly valuation frequency
     * and no preferred weekday; any other id, null included, does not.
     */
    @SuppressWarnings({"all"})
    private boolean isIsoStepFrequency() {
        if (Integer.valueOf(1).equals(stepFrequencyId))
            return true;
        if (!Integer.valueOf(2).equals(stepFrequencyId))
            return false;
        if (valuationFrequencyMo == null)
            return false;
        return checkIfUserFrequencyIsWeekly();
    }

    private boolean checkIfUserFrequencyIsWeekly() {
        Integer valuationFrequencyId = (Integer) valuationFrequencyMo.get((Field) TFrequencyType.ID);
        WeeklyFrequencyVisitor visitor = new WeeklyFrequencyVisitor(valuationFrequencyMo);
        TFrequencyType.visit(valuationFrequencyId, visitor);
        return visitor.isWeekly() && preferredDayOfWeek == DatesSampler.NO_DEFAULT_DAY;
    }

    /**
     * The first date inside minValuationDate..theoricalDate is the latest one in the window. Dates
     * later than the theoretical date are removed, since each following theoretical date is
     * earlier still; a date before the window ends the search, as every remaining date is earlier
     * too.
     */
    private Date getBackwardNearestValuationDate(Date theoricalDate, Date minValuationDate) {
        for (Iterator<Date> iterator = originalDates.iterator(); iterator.hasNext(); ) {
            Date date = iterator.next();
            if (DateUtils.isBetween(date, minValuationDate, theoricalDate)) {
                return date;
            }
            if (DateUtils.compare(theoricalDate, date) > 0) {
                iterator.remove();
            } else {
                return null;
            }
        }
        return null;
    }

    /**
     * Dates before the theoretical date are skipped, the first one in the window is the earliest
     * match, and the first date past the window ends the search with null.
     */
    private Date getForwardNearestValuationDate(Date theoricalDate, Date maxValuationDate) {
        for (Date date : originalDatesAscendingOrdered) {
            if (DateUtils.isBetween(date, theoricalDate, maxValuationDate)) {
                return date;
            }
            if (DateUtils.compare(theoricalDate, date) >= 0) {
                return null;
            }
        }
        return null;
    }

    /**
     * Moves the shared StepManager calendar, so it must follow initialise; the first entry is the
     * anchor itself. Example: begin date Jan 10 and dayOffset 5 give minDate Jan 5, and steps are
     * collected until one falls before Jan 5.
     */
    private List<Date> getTheoricalDates() {
        Date minDate = DateUtils.removeDaysFromDate(userBeginDate, dayOffset);
        List<Date> theoricalDates = new ArrayList<>();
        Date theoricalDate = stepManager.getTheoricalDate();
        while (DateUtils.compare(minDate, theoricalDate) >= 0) {
            theoricalDates.add(theoricalDate);
            stepManager.next();
            theoricalDate = stepManager.getTheoricalDate();
        }
        return theoricalDates;
    }

    /**
     * Newest existing date, except that a month-end date off the preferred weekday gives way to
     * the second newest, when there is one.
     */
    private Date getEffectiveEndDate() {
        if (originalDates.isEmpty())
            return null;
        Date endDate = originalDates.get(0);
        if (isEndOfMonthForWeeklyAndPreferredDay(endDate)) {
            if (originalDates.size() > 1)
                return originalDates.get(1);
        }
        return endDate;
    }

    /**
     * Example: preferred day Friday and newest date a Tuesday month end gives true, so the second
     * newest date becomes the end date.
     */
    private boolean isEndOfMonthForWeeklyAndPreferredDay(Date endDate) {
        if (!DateUtils.isEndOfMonth(endDate))
            return false;
        if (preferredDayOfWeek == DatesSampler.NO_DEFAULT_DAY)
            return false;
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        return preferredDayOfWeek != calendar.get(Calendar.DAY_OF_WEEK);
    }

    private static List<Date> sortDescending(List<Date> dates) {
        DateUtils.sortDates(dates, false);
        return dates;
    }

    private static List<Date> sortAscending(List<Date> dates) {
        DateUtils.sortDates(dates, true);
        return dates;
    }

    /**
     * Owns the calendar that walks backward from the anchor; its inner visitor moves that same
     * calendar one frequency step per next call.
     */
    private static class StepManager {

        private final Calendar calendar = Calendar.getInstance();

        private final int stepFrequencyId;

        private final StepFrequencyVisitor stepFrequencyVisitor;

        private StepManager(Integer tFrequencyId) {
            if (tFrequencyId != null) {
                this.stepFrequencyId = tFrequencyId;
                this.stepFrequencyVisitor = new StepFrequencyVisitor();
            } else {
                throw new InvalidCodeException("A frequency must be set !!");
            }
        }

        /**
         * setTime must come first, because setPreferredDayOfMonth reads the month length from this
         * calendar.
         */
        private void initialise(Date endDate) {
            calendar.setTime(endDate);
            stepFrequencyVisitor.setPreferredDayOfMonth(calendar.get(Calendar.DAY_OF_MONTH));
        }

        private Date getTheoricalDate() {
            return calendar.getTime();
        }

        private void next() {
            TFrequencyType.visit(stepFrequencyId, stepFrequencyVisitor);
        }

        public void setPreferredDayOfWeek(int preferredDayOfWeek) {
            stepFrequencyVisitor.setPreferredDayOfWeek(preferredDayOfWeek);
        }

        /**
         * Inner class, so each visit moves StepManager's calendar; weekly, monthly and quarterly
         * ids step by their period, every other frequency steps back one day.
         */
        private class StepFrequencyVisitor implements TFrequencyType.FrequencyVisitor {

            private boolean endOfMonth = false;

            private int preferredDayOfWeek = DatesSampler.NO_DEFAULT_DAY;

            private int preferredDayOfMonth;

            public void setPreferredDayOfWeek(int preferredDayOfWeek) {
                this.preferredDayOfWeek = preferredDayOfWeek;
            }

            /**
             * Example: anchor Apr 30 sets endOfMonth, anchor Mar 30 does not.
             */
            public void setPreferredDayOfMonth(int dayUserEndDate) {
                this.preferredDayOfMonth = dayUserEndDate;
                int actualMaximum = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                endOfMonth = actualMaximum == dayUserEndDate;
            }

            @Override
            public void visitDaily() {
                calendar.add(Calendar.DAY_OF_MONTH, -1);
            }

            @Override
            public void visitWeekly() {
                if (preferredDayOfWeek == DatesSampler.NO_DEFAULT_DAY)
                    calendar.add(Calendar.DAY_OF_MONTH, -7);
                else
                    setCalendarToNextPreferredDay();
            }

            @Override
            public void visitTwiceAMonth() {
                visitDaily();
            }

            @Override
            public void visitMonthly() {
                // Anchored on a month end, steps stay on month ends: Apr 30 gives Mar 31, then the
                // last day of February.
                if (!endOfMonth)
                    removeOneMonth(calendar);
                else
                    setLastDayOfPreviousMonth();
            }

            @Override
            public void visitMonthEnds() {
                visitDaily();
            }

            @Override
            public void visitQuarterEnds() {
                visitDaily();
            }

            @Override
            public void visitYearEnds() {
                visitDaily();
            }

            @Override
            public void visitElementary() {
                visitDaily();

            }

            @Override
            public void visitBiMonthly() {
                visitDaily();
            }

            @Override
            public void visitQuarterly() {
                if (!endOfMonth)
                    removeThreeMonths(calendar);
                else
                    setLastDayOfPreviousThreeMonths();
            }

            @Override
            public void visitHalfYearly() {
                visitDaily();
            }

            @Override
            public void visitAnnually() {
                visitDaily();
            }

            @Override
            public void visitInFine() {
                visitDaily();
            }

            @Override
            public void visitUnknown(int frequencyId) {
                visitDaily();
            }

            // recule jusqu'au jour préféré précédent (une semaine entière si on y est déjà)
            private void setCalendarToNextPreferredDay() {
                // Example: calendar on Wednesday (4), preferred Monday (2): (4 - 2 + 7) % 7 = 2,
                // so two days back to Monday.
                int deltaDay = (calendar.get(Calendar.DAY_OF_WEEK) - preferredDayOfWeek + 7) % 7;
                if (deltaDay == 0)
                    deltaDay = 7;
                calendar.add(Calendar.DAY_OF_MONTH, -deltaDay);
            }

            private void removeOneMonth(Calendar calendar) {
                removeNMonths(calendar, 1);
            }

            private void setLastDayOfPreviousMonth() {
                setLastDayOfPreviousNMonths(1);
            }

            private void removeThreeMonths(Calendar calendar) {
                removeNMonths(calendar, 3);
            }

            /**
             * Calendar.add clamps to a shorter month, and the day is then reset to the anchor's
             * day when the month is long enough. Example: anchor Mar 30, one month back gives Feb
             * 28 in a common year, and the next step gives Jan 30.
             */
            private void removeNMonths(Calendar calendar, int monthsCount) {
                calendar.add(Calendar.MONTH, -monthsCount);
                int actualMaximumOfCurrentMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
                if (actualMaximumOfCurrentMonth < preferredDayOfMonth)
                    calendar.set(Calendar.DAY_OF_MONTH, actualMaximumOfCurrentMonth);
                else
                    calendar.set(Calendar.DAY_OF_MONTH, preferredDayOfMonth);
            }

            private void setLastDayOfPreviousThreeMonths() {
                setLastDayOfPreviousNMonths(3);

            }

            private void setLastDayOfPreviousNMonths(int monthCount) {
                calendar.add(Calendar.MONTH, -monthCount);
                calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            }

        }
    }

    /**
     * Only visitWeekly and visitUnknown can set isWeekly; every other frequency leaves it false.
     */
    @SuppressWarnings({"all"})
    private static class WeeklyFrequencyVisitor implements TFrequencyType.FrequencyVisitor {

        private final ManagedObject valuationFrequencyMo;

        private boolean isWeekly = false;

        WeeklyFrequencyVisitor(ManagedObject valuationFrequencyMo) {
            this.valuationFrequencyMo = valuationFrequencyMo;
        }

        public boolean isWeekly() {
            return isWeekly;
        }

        @Override
        public void visitMonthEnds() {

        }

        @Override
        public void visitQuarterEnds() {

        }

        @Override
        public void visitYearEnds() {

        }

        @Override
        public void visitElementary() {

        }

        @Override
        public void visitWeekly() {
            isWeekly = true;

        }

        @Override
        public void visitTwiceAMonth() {

        }

        @Override
        public void visitQuarterly() {

        }

        @Override
        public void visitHalfYearly() {

        }

        @Override
        public void visitMonthly() {

        }

        @Override
        public void visitInFine() {

        }

        @Override
        public void visitDaily() {

        }

        @Override
        public void visitBiMonthly() {

        }

        @Override
        public void visitAnnually() {

        }

        // For an unrecognised id the frequency object decides: it counts as weekly only when it is
        // not a period, has no positive month count and has a day count of exactly 7.
        @Override
        public void visitUnknown(int frequencyId) {
            if (Boolean.TRUE.equals(valuationFrequencyMo.get((Field) TFrequencyType.IS_PERIOD)))
                return;
            Integer monthCount = (Integer) valuationFrequencyMo.get((Field) TFrequencyType.MONTHS_NUMBER);
            if (monthCount != null && monthCount > 0)
                return;
            Integer dayCount = (Integer) valuationFrequencyMo.get((Field) TFrequencyType.DAYS_NUMBER);
            isWeekly = Integer.valueOf(7).equals(dayCount);
        }

    }
}
