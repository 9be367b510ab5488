/*
 * Computes the begin date of a reporting period that ends at a given date, for a period type given
 * by its id. getDate and getDateWithoutCreationDate each build a fresh visitor set on the end
 * date, and TFrequencyType.visit dispatches the period id to one of the visitor's methods. That
 * method either steps the calendar back or jumps to an anchor date from the date provider, after
 * which the result is read. A visitor whose calendar was cleared yields null, meaning no valid
 * begin exists. Period types without a dedicated method are resolved from the frequency rows
 * loaded at construction.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.classification.services.TypologyManager;
import com.brabetor.functionaltools.partialperiods.PartialPeriodDateAdjuster;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class PeriodCalculator {
    private final PeriodManager.DateProvider dateProvider;
    private final PartialPeriodDateAdjuster partialPeriodDateAdjuster;
    /**
     * Frequency rows whose IS_PERIOD is TRUE, keyed by id and read only by visitUnknown. The
     * no-argument constructor leaves this map empty, so any period id routed to visitUnknown then
     * throws.
     */
    private final Map<Integer, ManagedObject> periodMoById = new HashMap<>();

    /**
     * Uses DateProvider.DEFAULT and PartialPeriodDateAdjuster.NULL and loads no period rows.
     */
    PeriodCalculator() {
        this.dateProvider = PeriodManager.DateProvider.DEFAULT;
        this.partialPeriodDateAdjuster = PartialPeriodDateAdjuster.NULL;
    }

    PeriodCalculator(PeriodManager.DateProvider dateProvider, PartialPeriodDateAdjuster partialPeriodDateAdjuster, ServicesRepository servicesRepository) {
        this.dateProvider = dateProvider;
        this.partialPeriodDateAdjuster = partialPeriodDateAdjuster;
        initPossiblePeriods(servicesRepository);
    }

    private void initPossiblePeriods(ServicesRepository servicesRepository) {
        TypologyManager typologyManager = servicesRepository.get(TypologyManager.class);
        MoList periods = typologyManager.getAll(TFrequencyType.INSTANCE).filter(new MoFieldFilter(TFrequencyType.IS_PERIOD, Boolean.TRUE));
        for (ManagedObject mo : periods) {
            periodMoById.put(mo.get(TFrequencyType.ID), mo);
        }
    }

    /**
     * Each call builds a new visitor because visiting mutates its calendar; a shared visitor would
     * pile shifts from one call onto the next.
     */
    Date getDate(Date endDate, int periodId) {
        PeriodVisitorCalculator visitorCalculator = new PeriodVisitorCalculator(endDate, dateProvider, periodMoById);
        TFrequencyType.visit(periodId, visitorCalculator);
        return visitorCalculator.getDate(periodId, partialPeriodDateAdjuster);
    }

    /**
     * Skips the creation-date check, so a begin date earlier than the creation date is still
     * returned.
     */
    Date getDateWithoutCreationDate(Date endDate, int periodId) {
        PeriodVisitorCalculator visitorCalculator = new PeriodVisitorCalculator(endDate, dateProvider, periodMoById);
        TFrequencyType.visit(periodId, visitorCalculator);
        return visitorCalculator.getDateWithoutCreationDate(periodId, partialPeriodDateAdjuster);
    }

    private static class PeriodVisitorCalculator implements TFrequencyType.PeriodVisitor {
        /**
         * Working date. It starts at the end date and is moved by the visit methods; it becomes
         * null when an anchor date is missing or after the end date, which makes both getters
         * return null.
         */
        private Calendar calendar = Calendar.getInstance();
        private final Date date;
        private final PeriodManager.DateProvider dateProvider;
        private final Map<Integer, ManagedObject> periodMoById;
        /**
         * The end-of-month flag and the initial day are captured once from the end date, so every
         * month step in a chain realigns on the end date's day rather than on the day reached by
         * the previous step.
         */
        private final Boolean isEndOfMonth;
        private final int initialDayOfMonth;

        private PeriodVisitorCalculator(Date endDate, PeriodManager.DateProvider dateProvider, Map<Integer, ManagedObject> periodMoById) {
            this.date = endDate;
            this.dateProvider = dateProvider;
            this.periodMoById = periodMoById;
            calendar.setTime(endDate);
            initialDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            boolean endOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH) == initialDayOfMonth;
            this.isEndOfMonth = endOfMonth ? Boolean.TRUE : Boolean.FALSE;
        }

        /**
         * When dateProvider.isForKIIDIndicators() is true, the raw calendar date is returned.
         * Otherwise the partial-period adjuster wins when it has partial periods, and its result
         * skips the creation-date check. Without partial periods, the begin date is kept only if
         * the creation date is known and not after it.
         */
        Date getDate(int periodId, PartialPeriodDateAdjuster partialPeriodDateAdjuster) {
            if (calendar == null) {
                return null;
            }
            Date periodBeginDate = calendar.getTime();
            if (!dateProvider.isForKIIDIndicators()) {
                if (partialPeriodDateAdjuster.hasPartialPeriods()) {
                    return partialPeriodDateAdjuster.adjustBeginDate(periodBeginDate, periodId);
                }
                Date creationDate = dateProvider.checkAndGetCreationDate(periodBeginDate);
                if (creationDate == null || creationDate.after(periodBeginDate)) return null;
            }
            return periodBeginDate;
        }

        /**
         * Only the creation-date check is dropped; outside KIID mode the partial-period adjuster
         * still applies.
         */
        Date getDateWithoutCreationDate(int periodId, PartialPeriodDateAdjuster partialPeriodDateAdjuster) {
            if (calendar == null) {
                return null;
            }
            Date periodBeginDate = calendar.getTime();
            if (!dateProvider.isForKIIDIndicators() && partialPeriodDateAdjuster.hasPartialPeriods()) {
                return partialPeriodDateAdjuster.adjustBeginDate(periodBeginDate, periodId);
            }
            return periodBeginDate;
        }

        /**
         * This and the other anchor visits (reference date, ad hoc, life period, free dates 1 to
         * 5) jump to the provider's date when it is set and not after the end date. An anchor
         * equal to the end date is accepted.
         */
        @Override
        public void visitFromCreation() {
            Date creationDate = dateProvider.getCreationDate();
            if (creationDate != null && !creationDate.after(date)) {
                calendar.setTime(creationDate);
            } else {
                calendar = null;
            }
        }

        @Override
        public void visitFromReferenceDate() {
            Date fromReporting = dateProvider.getFromReporting();
            if (fromReporting != null && !fromReporting.after(date)) {
                calendar.setTime(fromReporting);
            } else {
                calendar = null;
            }
        }

        @Override
        public void visitAdHoc() {
            Date beginDate = dateProvider.getBeginDateForAdHoc();
            if (beginDate != null && !beginDate.after(date)) {
                calendar.setTime(beginDate);
            } else {
                calendar = null;
            }
        }

        /**
         * The life-period begin is the only anchor that is computed from the end date.
         */
        @Override
        public void visitLifePeriod() {
            Date beginDate = dateProvider.getBeginDateForLifePeriod(date);
            if (beginDate != null && !beginDate.after(date)) {
                calendar.setTime(beginDate);
            } else {
                calendar = null;
            }
        }

        @Override
        public void visitFromFreeDate1() {
            Date freeDate1 = dateProvider.getFreeDate1();
            if (freeDate1 != null && !freeDate1.after(date)) {
                calendar.setTime(freeDate1);
            } else {
                calendar = null;
            }
        }

        @Override
        public void visitFromFreeDate2() {
            Date freeDate2 = dateProvider.getFreeDate2();
            if (freeDate2 != null && !freeDate2.after(date)) {
                calendar.setTime(freeDate2);
            } else {
                calendar = null;
            }
        }

        @Override
        public void visitFromFreeDate3() {
            Date freeDate3 = dateProvider.getFreeDate3();
            if (freeDate3 != null && !freeDate3.after(date)) {
                calendar.setTime(freeDate3);
            } else {
                calendar = null;
            }
        }

        @Override
        public void visitFromFreeDate4() {
            Date freeDate4 = dateProvider.getFreeDate4();
            if (freeDate4 != null && !freeDate4.after(date)) {
                calendar.setTime(freeDate4);
            } else {
                calendar = null;
            }
        }

        @Override
        public void visitFromFreeDate5() {
            Date freeDate5 = dateProvider.getFreeDate5();
            if (freeDate5 != null && !freeDate5.after(date)) {
                calendar.setTime(freeDate5);
            } else {
                calendar = null;
            }
        }

        /**
         * Unlike the other anchors, an elementary begin date later than the end date is not
         * rejected; only a missing one clears the calendar.
         */
        @Override
        public void visitElementary() {
            Date beginDateForElementaryPeriod = dateProvider.getBeginDateForElementaryPeriod();
            if (beginDateForElementaryPeriod == null) {
                calendar = null;
            } else {
                calendar.setTime(beginDateForElementaryPeriod);
            }
        }

        @Override
        public void visitOneDay() {
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        @Override
        public void visitOneWeek() {
            calendar.add(Calendar.DAY_OF_MONTH, -7);
        }

        /**
         * A half month is a fixed 15 days, whatever the month's length.
         */
        @Override
        public void visitHalfMonth() {
            calendar.add(Calendar.DAY_OF_MONTH, -15);
        }

        /**
         * Moves to the last day of the previous month, whatever day the calendar was on.
         */
        @Override
        public void visitBeginOfMonth() {
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        /**
         * From the 15th, stepping back 15 days lands on the previous month's last day, and the
         * 15th is then restored. From the 30th, when the previous month has 28 days, the step
         * lands on the 28th; 30 does not fit, so the day stays the 28th. When the end date is its
         * month's last day, every step stays on a month end, e.g. from a 30-day month's last day
         * to the previous month's 31st.
         */
        @Override
        public void visitOneMonth() {
            // Go back to the last day of the previous month, then restore the initial day when it fits in that month
            int currentDayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
            calendar.add(Calendar.DAY_OF_MONTH, -currentDayOfMonth);
            // The strict comparison leaves the calendar on the month's last day when the initial
            // day equals it, which gives the same date anyway.
            if (Boolean.FALSE.equals(isEndOfMonth) && initialDayOfMonth < calendar.getActualMaximum(Calendar.DAY_OF_MONTH)) {
                calendar.set(Calendar.DAY_OF_MONTH, initialDayOfMonth);
            }
        }

        /**
         * Longer month and year periods repeat visitOneMonth (one year is twelve steps), each step
         * realigning on the end date's day. Starting from the 30th, two steps that pass through a
         * 28-day month still end on the 30th.
         */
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
         * Moves to the last day of the previous year.
         */
        @Override
        public void visitBeginOfYear() {
            calendar.set(Calendar.DAY_OF_YEAR, 1);
            calendar.add(Calendar.DAY_OF_MONTH, -1);
        }

        @Override
        public void visitQuarterToDate() {
            calendar.setTime(DateUtils.getLastDayOfLastQuarter(calendar.getTime()));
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
        public void visitTwoWeeks() {
            visitOneWeek();
            visitOneWeek();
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
         * Resolves a period id with no dedicated method from the loaded rows. MONTHS_NUMBER, when
         * set, takes precedence: MONTHS_NUMBER 18 means eighteen visitOneMonth steps, and 0 leaves
         * the end date unchanged. Otherwise DAYS_NUMBER moves the calendar back a fixed number of
         * days. Throws InvalidDataException when the id is not among the rows, or when its row
         * sets neither count.
         */
        @Override
        public void visitUnknown(int periodId) {
            ManagedObject mo = periodMoById.get(periodId);
            if (mo == null) {
                throw new InvalidDataException(Message.error("msg.period.invalid").set("ID", periodId));
            }
            Integer monthCount = mo.get(TFrequencyType.MONTHS_NUMBER);
            if (monthCount != null) {
                for (int i = 0; i < monthCount; i++) {
                    visitOneMonth();
                }
            } else {
                Integer dayCount = mo.get(TFrequencyType.DAYS_NUMBER);
                if (dayCount == null) {
                    throw new InvalidDataException(Message.error("msg.metamodel.field1orField2MustBeSet").
                            set("FIELD1", (Field) TFrequencyType.DAYS_NUMBER).
                            set("FIELD2", (Field) TFrequencyType.MONTHS_NUMBER).
                            set("TYPE", TFrequencyType.INSTANCE));
                }
                calendar.add(Calendar.DAY_OF_MONTH, -dayCount);
            }
        }
    }
}
