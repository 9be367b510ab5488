/*
 * Sorts a list of period descriptors in place by an approximate length in days, shortest first.
 * sortPeriodDescriptors builds one PeriodSortingVisitor from the ad hoc begin date, computation
 * date, inception date and frequency manager. It then sorts with a comparator that sends each
 * period id through TFrequencyType.visit and reads back the day count the visitor stored. Nulls,
 * whether null descriptors or null day counts, rank before every value, so one year, one week and
 * the life period come out as life period, one week (7), one year (360).
 */
package com.brabetor.calculator.utils;

import com.brabetor.core.util.DateUtils;
import com.brabetor.functionaltools.FrequencyManager;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * This class contains methods used to interpret Frequency (and therefore Period).
 */
public class AttribPeriodUtils {

    /**
     * This method sorts the period descriptors from smaller to bigger.
     *
     * @param periodDescriptors the periods to sort
     * @param frequencyManager  gives the day count of periods that are not known by the visitor
     * @param beginDate         ad hoc period start date
     * @param calculDate        the computation date
     * @param inceptionDate     the inception date, start of the period from creation
     */
    public static void sortPeriodDescriptors(List<TFrequencyType.PeriodDescriptor> periodDescriptors, final FrequencyManager frequencyManager, final Date beginDate, final Date calculDate, Date inceptionDate) {
        //Comparator.comparing is not used because the day counts may be null
        final PeriodSortingVisitor periodSortingVisitor = new PeriodSortingVisitor(beginDate, calculDate, inceptionDate, frequencyManager);

        // List.sort keeps equal elements in their original order, so periods with the same count,
        // such as elementary and one day (both 1), keep their relative positions.
        periodDescriptors.sort(new Comparator<TFrequencyType.PeriodDescriptor>() {
            @Override
            public int compare(TFrequencyType.PeriodDescriptor descriptorA, TFrequencyType.PeriodDescriptor descriptorB) {
                Integer result = compareWhenNull(descriptorA, descriptorB);
                if (result != null) {
                    return result;
                }
                // The visitor is shared by both sides of every comparison and keeps only the last
                // value it computed, so each count must be read right after its own visit, before
                // the second visit overwrites it.
                TFrequencyType.visit(descriptorA.getPeriodId(), periodSortingVisitor);
                Integer valuePeriodA = periodSortingVisitor.getDaysNumber();
                TFrequencyType.visit(descriptorB.getPeriodId(), periodSortingVisitor);
                Integer valuePeriodB = periodSortingVisitor.getDaysNumber();
                // A null day count, from the life period or from the frequency manager, ranks
                // first, the same way a null descriptor does.
                result = compareWhenNull(valuePeriodA, valuePeriodB);
                if (result != null) {
                    return result;
                }
                return valuePeriodA.compareTo(valuePeriodB);
            }

            /**
             * Return an integer when one or both argument are null
             * @param arg1 the first value
             * @param arg2 the second value
             * @return the comparison result, or null when neither argument is null
             */
            private <T> Integer compareWhenNull(T arg1, T arg2) {
                // Returns 0 when both are null, 1 when only the second is and -1 when only the
                // first is, putting nulls first in ascending order; a null result tells the caller
                // to compare the values itself.
                if (arg1 == null && arg2 == null) {
                    return 0;
                }
                if (arg2 == null) {
                    return 1;
                }
                if (arg1 == null) {
                    return -1;
                }
                return null;
            }
        });
    }

    /**
     * Maps each period kind to a day count in daysNumber: most fixed kinds use 30 days per month
     * and 360 per year, date-dependent kinds count days up to calculDate, and the reference-date
     * and free-date kinds use values from 50001 to 50006 so they rank after the fixed lengths in a
     * fixed order.
     */
    private static class PeriodSortingVisitor implements TFrequencyType.PeriodVisitor {

        private final Date beginDate;
        private final Date calculDate;
        private final Date inceptionDate;
        private final FrequencyManager frequencyManager;
        /**
         * Holds only the latest visit's result; it is null before the first visit and after
         * visiting the life period.
         */
        private Integer daysNumber;

        private PeriodSortingVisitor(Date beginDate, Date calculDate, Date inceptionDate, FrequencyManager frequencyManager) {
            this.beginDate = beginDate;
            this.calculDate = calculDate;
            this.inceptionDate = inceptionDate;
            this.frequencyManager = frequencyManager;

        }

        @Override
        public void visitElementary() {
            daysNumber = 1;
        }

        @Override
        public void visitFromCreation() {
            // Its rank follows the inception and computation dates, for example it sorts after one
            // year only once the count exceeds 360.
            daysNumber = DateUtils.daysBetween(inceptionDate, calculDate);
        }

        @Override
        public void visitFromReferenceDate() {
            daysNumber = 50001;
        }

        @Override
        public void visitOneDay() {
            daysNumber = 1;
        }

        @Override
        public void visitOneWeek() {
            daysNumber = 7;
        }

        @Override
        public void visitHalfMonth() {
            daysNumber = 15;
        }

        @Override
        public void visitBeginOfMonth() {
            // Depends on how far calculDate is into its month, so it can rank before or after the
            // one-week and half-month periods.
            daysNumber = DateUtils.daysBetween(DateUtils.getFirstDayOfMonth(calculDate), calculDate);
        }

        @Override
        public void visitOneMonth() {
            daysNumber = 30;
        }

        @Override
        public void visitTwoMonths() {
            daysNumber = 60;

        }

        @Override
        public void visitThreeMonths() {
            daysNumber = 90;
        }

        @Override
        public void visitSixMonths() {
            daysNumber = 180;
        }

        @Override
        public void visitNineMonths() {
            daysNumber = 270;
        }

        @Override
        public void visitBeginOfYear() {
            // Like the month-to-date count, the year-to-date and quarter-to-date counts move with
            // calculDate, so their rank among the fixed periods changes between computation dates.
            daysNumber = DateUtils.daysBetween(DateUtils.getFirstDayOfCurrentYear(calculDate), calculDate);
        }


        @Override
        public void visitQuarterToDate() {
            daysNumber = DateUtils.daysBetween(DateUtils.getFirstDayOfCurrentQuarter(calculDate), calculDate);
        }

        @Override
        public void visitOneYear() {
            daysNumber = 360;
        }

        @Override
        public void visitTwoYears() {
            daysNumber = 720;
        }

        @Override
        public void visitThreeYears() {
            daysNumber = 1080;
        }

        @Override
        public void visitFourYears() {
            daysNumber = 1440;
        }

        @Override
        public void visitFiveYears() {
            daysNumber = 1800;
        }

        @Override
        public void visitSevenYears() {
            daysNumber = 2600;
        }

        @Override
        public void visitTwoWeeks() {
            daysNumber = 14;
        }

        @Override
        public void visitTenYears() {
            daysNumber = 3600;
        }

        @Override
        public void visitFifteenYears() {
            daysNumber = 5400;
        }

        @Override
        public void visitTwentyYears() {
            daysNumber = 7200;
        }

        @Override
        public void visitAdHoc() {
            // Ranks by the distance from the ad hoc beginDate passed to sortPeriodDescriptors to
            // calculDate.
            daysNumber = DateUtils.daysBetween(beginDate, calculDate);
        }

        /**
         * Sets the day count to null, as the life period has no day count.
         */
        @Override
        public void visitLifePeriod() {
            daysNumber = null;
        }

        @Override
        public void visitFromFreeDate1() {
            daysNumber = 50002;
        }

        @Override
        public void visitFromFreeDate2() {
            daysNumber = 50003;
        }

        @Override
        public void visitFromFreeDate3() {
            daysNumber = 50004;
        }

        @Override
        public void visitFromFreeDate4() {
            daysNumber = 50005;
        }

        @Override
        public void visitFromFreeDate5() {
            daysNumber = 50006;
        }

        @Override
        public void visitUnknown(int periodId) {
            // Period ids without their own visit method get their count from the frequency
            // manager.
            daysNumber = frequencyManager.getDayCount(periodId);
        }

        public Integer getDaysNumber() {
            return daysNumber;
        }

    }

}
