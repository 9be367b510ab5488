/*
 * Builds a set of calculation periods, each a frequency id with a begin and end date, and exposes
 * them sorted longest first along with an ascending list of their boundary dates. Static factories
 * choose how the periods are derived: a fixed begin and end pair, frequency objects or descriptors
 * resolved through PeriodCalculator, sampled dates, or rolling steps backward from an end date
 * until a predicate fails. Every construction path ends by sorting periodsToCompute and dates, and
 * getBeginDate, getEndDate and processPeriods rely on that order. Lookups by begin date and by
 * period id are filled lazily on first query, and checkPeriodValidity prunes failing periods from
 * the lists and those lookups.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.partialperiods.PartialPeriodDateAdjuster;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BiPredicate;
import java.util.stream.Collectors;

/**
 * Manage calculation periods.
 */
public class PeriodManager {

    /**
     * Kept sorted by descending day count (see PeriodToCompute.compareTo), so index 0 is the
     * longest period.
     */
    private final List<PeriodToCompute> periodsToCompute = new ArrayList<>();
    /**
     * Lazily built map from period id to the earliest begin date among periods with that id;
     * getMinDateForPeriodId fills it only while it is empty.
     */
    private final Map<Integer, Date> minDateByPeriodId = new HashMap<>();
    /**
     * Ascending boundary dates of the periods; the same date can appear more than once when
     * periods share a begin date.
     */
    private final List<Date> dates = new ArrayList<>();
    /**
     * Lazily built index from begin date to every period id starting on it, filled by the first
     * getPeriodIdsFromDate call.
     */
    private final MultiValuesHashMap<Date, Integer> periodIdsByBeginDate = new MultiValuesHashMap<>();
    /**
     * Sub-frequency used to step or sample dates; it stays null for the date-to-date and
     * frequency-based factories, which makes isSampledDates false.
     */
    private Integer samplingPeriod = null;

    /**
     * Single period between the two dates, with both dates as the only boundaries.
     */
    public static PeriodManager initDateToDate(Date beginDate, Date endDate) {
        return new PeriodManager(beginDate, endDate);
    }

    /**
     * Resolves one begin date per frequency object from calculDate and keeps only those strictly
     * before maxDate; each kept period ends at maxDate.
     */
    public static PeriodManager initFromLot(List<ManagedObject> periods, Date calculDate, Date maxDate,
            DateProvider dateProvider, PartialPeriodDateAdjuster partialPeriodDateAdjuster, ServicesRepository servicesRepository) {
        return new PeriodManager().initPeriodsFromFrequencyMos(calculDate, maxDate, periods, dateProvider, partialPeriodDateAdjuster,
                servicesRepository);
    }

    public static PeriodManager initRollingPeriod(Date beginDate, Date endDate, int subFrequencyId) {
        // Steps backward from endDate one sub-frequency at a time, keeping each date on or after
        // beginDate; every kept date starts a period ending at endDate.
        return new PeriodManager(endDate, false, subFrequencyId, (previousDate, dates) -> DateUtils.isAfterOrEquals(previousDate, beginDate));
    }

    public static PeriodManager initRollingYearEndPeriod(Date beginDate, Date endDate) {
        // Walks back through year-end dates before endDate, stopping at the first one before
        // beginDate or in beginDate's year: with beginDate in year Y and endDate in year Y+3, the
        // last days of Y+2 and Y+1 are kept and the last day of Y stops the loop.
        return new PeriodManager(endDate, true, 105, (previousDate, dates) ->
                DateUtils.isAfterOrEquals(previousDate, beginDate) && DateUtils.getYearFromDate(beginDate) != DateUtils.getYearFromDate(previousDate));
    }

    public static PeriodManager initRollingPeriod(Date endDate, int subFrequencyId, int count) {
        // The size test counts endDate itself, already in dates, so count 3 yields endDate plus
        // two stepped dates (sizes go 1, 2, 3, then the loop stops); a null step also stops it.
        return new PeriodManager(endDate, false, subFrequencyId, (previousDate, dates) -> dates.size() < count && previousDate != null);
    }

    /**
     * Each sampled date becomes the begin of a period ending at endDate, and only the begin dates
     * become boundaries.
     */
    public static PeriodManager initFromSampledDates(List<Date> sampledDates, Integer subFrequencyId, Date endDate) {
        return new PeriodManager(sampledDates, subFrequencyId, endDate);
    }

    /**
     * Each descriptor walks back its count of steps from calculDate; the result and calculDate
     * become boundaries.
     */
    public static PeriodManager initFromPeriod(TFrequencyType.PeriodDescriptor period, Date calculDate, DateProvider dateProvider, ServicesRepository servicesRepository) {
        return new PeriodManager().initPeriodsFromFrequencyDescriptors(calculDate, Collections.singletonList(period), dateProvider, servicesRepository);
    }

    public static PeriodManager initFromPeriods(List<TFrequencyType.PeriodDescriptor> periods, Date calculDate, DateProvider dateProvider, ServicesRepository servicesRepository) {
        return new PeriodManager().initPeriodsFromFrequencyDescriptors(calculDate, periods, dateProvider, servicesRepository);
    }

    /**
     * Same as initFromPeriods, but each step uses PeriodCalculator.getDateWithoutCreationDate.
     */
    public static PeriodManager initFromPeriodsWithoutCreationDate(List<TFrequencyType.PeriodDescriptor> periods, Date calculDate, DateProvider dateProvider, ServicesRepository servicesRepository) {
        return new PeriodManager().initPeriodsFromFrequencyDescriptorsWithoutCreationDate(calculDate, periods, dateProvider, servicesRepository);
    }

    /**
     * New manager holding only the periods whose id equals periodId, with boundaries rebuilt from
     * them; the PeriodToCompute instances themselves are shared between both managers.
     */
    public PeriodManager clone(Integer periodId) {
        return new PeriodManager(periodsToCompute, periodId);
    }

    private PeriodManager() {
        // private constructor
    }

    private PeriodManager(Date beginDate, Date endDate) {
        // dates is filled directly instead of through populateDates, so both ends are boundaries.
        this.periodsToCompute.add(new PeriodToCompute(117, beginDate, endDate));
        this.dates.add(beginDate);
        this.dates.add(endDate);
    }

    private PeriodManager(List<PeriodToCompute> periodsToCompute, Integer periodId) {
        // Filtering keeps the source order, and populateDates sorts again before taking the
        // longest period's end date.
        this.periodsToCompute.addAll(periodsToCompute.stream().filter(p -> IntegerUtils.equals(p.periodId, periodId)).collect(Collectors.toList()));
        populateDates(true);
    }

    private PeriodManager(List<Date> sampledDates, Integer frequencyId, Date calculDate) {
        this.samplingPeriod = frequencyId;
        for (Date date : sampledDates) {
            this.periodsToCompute.add(new PeriodToCompute(frequencyId, date, calculDate));
        }
        // false leaves out the shared end date, so getEndDate returns the latest sampled date.
        populateDates(false);
    }

    /**
     * Generates rolling periods backward from calculDate: biPredicate receives each candidate date
     * and the dates accepted so far, and the loop stops at the first candidate it rejects.
     */
    private PeriodManager(Date calculDate, boolean yearEnd, int subFrequencyId, BiPredicate<Date, List> biPredicate) {
        this.samplingPeriod = subFrequencyId;
        Date currentDate;
        // Year-end mode starts from the last day of the year before calculDate and never adds
        // calculDate itself to dates.
        if (yearEnd) {
            currentDate = DateUtils.getLastDayOfPreviousYear(calculDate);
            while (biPredicate.test(currentDate, dates)) {
                this.dates.add(currentDate);
                this.periodsToCompute.add(new PeriodToCompute(subFrequencyId, currentDate, calculDate));
                currentDate = DateUtils.getLastDayOfPreviousYear(currentDate);
            }
        } else {
            // calculDate is added first, so predicates that test dates.size() count it.
            this.dates.add(calculDate);
            PeriodCalculator periodCalculator = new PeriodCalculator();
            currentDate = periodCalculator.getDate(calculDate, subFrequencyId);
            while (biPredicate.test(currentDate, dates)) {
                this.dates.add(currentDate);
                this.periodsToCompute.add(new PeriodToCompute(subFrequencyId, currentDate, calculDate));
                currentDate = periodCalculator.getDate(currentDate, subFrequencyId);
            }
        }
        // Dates were collected newest to oldest, so both lists are sorted to restore longest-first
        // periods and ascending dates.
        Collections.sort(periodsToCompute);
        Collections.sort(dates);
    }

    public List<Date> getDates() {
        return dates;
    }

    public int getPeriodCount() {
        return periodsToCompute.size();
    }

    public Date getBeginDate() {
        // dates is ascending, so the first entry is the earliest boundary; on an empty list
        // ArrayList.get throws IndexOutOfBoundsException.
        return dates.get(0);
    }

    public Date getEndDate() {
        // The last entry is the latest boundary, which for sampled managers is a begin date rather
        // than the common end date.
        return dates.get(dates.size() - 1);
    }

    public List<Integer> getPeriodIdsFromDate(Date date) {
        // Built once, on first use, from periodsToCompute.
        if (periodIdsByBeginDate.getKeyCount() == 0) {
            for (PeriodToCompute periodToCompute : periodsToCompute) {
                this.periodIdsByBeginDate.add(periodToCompute.getBeginDate(), periodToCompute.getPeriodId());
            }
        }
        if (!periodIdsByBeginDate.containsKey(date)) {
            // An unknown date yields a one-element list holding null rather than an empty list, so
            // a caller iterating it sees a single null id.
            return Collections.singletonList(null);
        }
        return periodIdsByBeginDate.get(date);
    }

    public Date getMinDateForPeriodId(Integer periodId) {
        // Built on first call; each begin date is folded into its id's entry through
        // DateUtils.minDate, so an id shared by several periods keeps one combined date.
        if (minDateByPeriodId.isEmpty()) {
            for (PeriodToCompute periodToCompute : periodsToCompute) {
                Integer periodId_ = periodToCompute.getPeriodId();
                Date beginDate = periodToCompute.getBeginDate();
                minDateByPeriodId.put(periodId_, DateUtils.minDate(minDateByPeriodId.get(periodId_), beginDate));
            }
        }
        // Null for an id that has no period.
        return minDateByPeriodId.get(periodId);
    }

    public void processPeriods(PeriodProcessor periodProcessor) {
        if (periodsToCompute.isEmpty()) {
            return;
        }
        // When the processor asks for the largest only, just the first period, the longest after
        // sorting, is passed; otherwise every period is passed in longest-first order.
        if (periodProcessor.processOnlyLargestPeriod()) {
            PeriodToCompute periodToCompute = periodsToCompute.get(0);
            periodProcessor.processLongestPeriodFirst(periodToCompute.getBeginDate(), periodToCompute.getEndDate(), periodToCompute.periodId);
        } else {
            for (PeriodToCompute periodToCompute : periodsToCompute) {
                periodProcessor.processLongestPeriodFirst(periodToCompute.getBeginDate(), periodToCompute.getEndDate(), periodToCompute.periodId);
            }
        }
    }

    public void checkPeriodValidity(BiPredicate<PeriodToCompute, List<Integer>> checkAll) {
        // An explicit iterator lets failing periods be removed during the walk without
        // ConcurrentModificationException.
        Iterator<PeriodToCompute> iterator = periodsToCompute.iterator();
        while (iterator.hasNext()) {
            PeriodManager.PeriodToCompute toCompute = iterator.next();
            Date beginDate = toCompute.getBeginDate();
            Integer periodId = toCompute.getPeriodId();
            // The predicate gets the period and a one-element list of its id; a false result drops
            // the period.
            if (!checkAll.test(toCompute, Collections.singletonList(periodId.intValue()))) {
                iterator.remove();
                // List.remove(Object) drops only the first matching date, and the two lookups lose
                // their whole entries for this begin date and this id.
                dates.remove(beginDate);
                periodIdsByBeginDate.remove(beginDate);
                minDateByPeriodId.remove(periodId);
            }
        }
    }

    public boolean isSampledDates() {
        // True for sampled and rolling managers, the ones that set samplingPeriod.
        return samplingPeriod != null;
    }

    public Integer getSamplingPeriod() {
        return samplingPeriod;
    }

    private PeriodManager initPeriodsFromFrequencyMos(Date calculDate, Date horizDate, List<ManagedObject> frequencies, DateProvider dateProvider,
            PartialPeriodDateAdjuster partialPeriodDateAdjuster, ServicesRepository servicesRepository) {
        // The caller's adjuster is used only on this path; the descriptor paths pass
        // PartialPeriodDateAdjuster.NULL.
        PeriodCalculator periodCalculator = new PeriodCalculator(dateProvider, partialPeriodDateAdjuster, servicesRepository);
        for (ManagedObject periodMo : frequencies) {
            Integer periodId = periodMo.get(TFrequencyType.ID);
            Date beginDate = periodCalculator.getDate(calculDate, periodId);
            // A null begin date, or one not strictly before horizDate, is skipped, so no
            // zero-length or inverted period is created.
            if (beginDate != null && beginDate.before(horizDate)) {
                this.periodsToCompute.add(new PeriodToCompute(periodId, beginDate, horizDate));
            }
        }
        // true appends horizDate, the common end of all kept periods, as the last boundary when
        // any period was kept.
        populateDates(true);
        return this;
    }

    private PeriodManager initPeriodsFromFrequencyDescriptors(Date calculDate, List<TFrequencyType.PeriodDescriptor> frequencies, DateProvider dateProvider,
            ServicesRepository servicesRepository) {
        PeriodCalculator periodCalculator = new PeriodCalculator(dateProvider, PartialPeriodDateAdjuster.NULL, servicesRepository);
        for (TFrequencyType.PeriodDescriptor period : frequencies) {
            Date currentDate = calculDate;
            int count = period.getCount();
            // Repeats the step count times, each step starting from the previous result; a count
            // of 0 leaves currentDate at calculDate and gives a zero-day period.
            while (count != 0) {
                currentDate = periodCalculator.getDate(currentDate, period.getPeriodId());
                count--;
            }
            // A null result drops the descriptor.
            if (currentDate != null) {
                this.dates.add(currentDate);
                this.periodsToCompute.add(new PeriodToCompute(period.getPeriodId(), currentDate, calculDate));
            }
        }
        // calculDate is the shared end of every period and is added once, after the loop.
        dates.add(calculDate);
        Collections.sort(periodsToCompute);
        Collections.sort(dates);
        return this;
    }

    private PeriodManager initPeriodsFromFrequencyDescriptorsWithoutCreationDate(Date calculDate, List<TFrequencyType.PeriodDescriptor> frequencies,
            DateProvider dateProvider, ServicesRepository servicesRepository) {
        PeriodCalculator periodCalculator = new PeriodCalculator(dateProvider, PartialPeriodDateAdjuster.NULL, servicesRepository);
        for (TFrequencyType.PeriodDescriptor period : frequencies) {
            Date currentDate = calculDate;
            int count = period.getCount();
            while (count != 0) {
                // Same walk as initPeriodsFromFrequencyDescriptors; only this step method differs.
                currentDate = periodCalculator.getDateWithoutCreationDate(currentDate, period.getPeriodId());
                count--;
            }
            if (currentDate != null) {
                this.dates.add(currentDate);
                this.periodsToCompute.add(new PeriodToCompute(period.getPeriodId(), currentDate, calculDate));
            }
        }
        dates.add(calculDate);
        Collections.sort(periodsToCompute);
        Collections.sort(dates);
        return this;
    }

    /**
     * Sorts periods first so index 0 is the longest, then adds all begin dates and, when asked and
     * the list is non-empty, that period's end date, before sorting dates.
     */
    private void populateDates(boolean withEndDate) {
        Collections.sort(periodsToCompute);
        dates.addAll(periodsToCompute.stream().map(PeriodToCompute::getBeginDate).collect(Collectors.toList()));
        if (!periodsToCompute.isEmpty() && withEndDate) {
            dates.add(periodsToCompute.get(0).getEndDate());
        }
        Collections.sort(dates);
    }

    /**
     * Callback for processPeriods: processLongestPeriodFirst is called per period, longest first,
     * and processOnlyLargestPeriod decides whether only the first is sent.
     */
    public interface PeriodProcessor {
        void processLongestPeriodFirst(Date beginDate, Date endDate, Integer periodId);
        boolean processOnlyLargestPeriod();
    }

    public interface DateProvider {
        /**
         * Fallback provider whose every date method returns a new Date at the epoch (time 0) and
         * whose isForKIIDIndicators returns false.
         */
        DateProvider DEFAULT = new DateProvider() {
            @Override
            public Date getCreationDate() {
                return new Date(0);
            }
            @Override
            public Date getFromReporting() {
                return new Date(0);
            }
            @Override
            public Date getBeginDateForAdHoc() {
                return new Date(0);
            }
            @Override
            public Date getBeginDateForElementaryPeriod() {
                return new Date(0);
            }
            @Override
            public Date getFreeDate1() {
                return new Date(0);
            }
            @Override
            public Date getFreeDate2() {
                return new Date(0);
            }
            @Override
            public Date getFreeDate3() {
                return new Date(0);
            }
            @Override
            public Date getFreeDate4() {
                return new Date(0);
            }
            @Override
            public Date getFreeDate5() {
                return new Date(0);
            }

            @Override
            public Date checkAndGetCreationDate(Date returnDate) {
                return new Date(0);
            }

            @Override
            public boolean isForKIIDIndicators() {
                return false;
            }

            @Override
            public Date getBeginDateForLifePeriod(Date toDate) {
                return new Date(0);
            }
        };

        Date getCreationDate();
        Date getFromReporting();
        Date getBeginDateForAdHoc();
        Date getBeginDateForElementaryPeriod();
        Date getFreeDate1();
        Date getFreeDate2();
        Date getFreeDate3();
        Date getFreeDate4();
        Date getFreeDate5();
        Date checkAndGetCreationDate(Date returnDate);
        boolean isForKIIDIndicators();
        Date getBeginDateForLifePeriod(Date initialDate);
    }

    /**
     * A period id with its date range and day count; the day count is computed once, in the
     * constructor, and drives the sort order.
     */
    public static class PeriodToCompute implements Comparable<PeriodToCompute> {
        private final Integer periodId;
        private final Period period;
        private final Integer days;

        public PeriodToCompute(Integer periodId, Date beginDate, Date endDate) {
            this.periodId = periodId;
            this.period = new PeriodImpl(beginDate, endDate);
            this.days = DateUtils.daysBetween(beginDate, endDate);
        }

        @Override
        public int compareTo(PeriodToCompute other) {
            // The operands are reversed so that larger day counts sort first; because
            // Collections.sort is stable, periods of equal length keep their insertion order.
            return other.days.compareTo(days);
        }

        public Date getBeginDate() {
            return this.period.getBeginDate();
        }

        public Date getEndDate() {
            return this.period.getEndDate();
        }

        public Integer getPeriodId() {
            return periodId;
        }
    }
}
