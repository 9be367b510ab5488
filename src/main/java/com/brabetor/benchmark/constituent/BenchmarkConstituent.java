/*
 * Models a constituent that is itself a benchmark. Its values come from a shared series cache
 * keyed by the entity key. loadOrGetConstituentValo builds one ConstituentSerieImpl on first call
 * and reuses it afterwards. That series covers a widened window and carries a map of allowed
 * missing values by begin date, derived from the frequencies of this benchmark's own structure.
 * getCalendarDates gathers the calendar days of every constituent in each composition. It recurses
 * into constituents that are benchmarks, identified by entity type id 2, and drops a composition
 * when a calendar is missing or empty.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.benchmark.BenchmarkStructure;
import com.brabetor.benchmark.OpenDaysCache;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.services.TechnicalContext;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.period.Period;
import com.brabetor.core.util.period.PeriodImpl;
import com.brabetor.functionaltools.BenchmarkStructureManager;
import com.brabetor.functionaltools.dates.CalendarManager;
import com.brabetor.functionaltools.dates.CalendarManagerImpl;
import com.brabetor.functionaltools.util.Currency;
import com.brabetor.functionaltools.util.OffsetManager;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.misc.CalendarType;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

public final class BenchmarkConstituent extends AbstractConstituent {

    /**
     * Memoised series: set on the first load and returned on every later call whatever arguments
     * are given.
     */
    private ConstituentSerieImpl constituentSerie;
    private final BenchmarkConstituentValueSerieCache benchmarkConstituentValueSerieCache;

    public BenchmarkConstituent(final ManagedObject entityMo, final ManagedObject benchMo,
                                final ManagedObject benchmarkDefinitionMo, final int composition,
                                final BenchmarkStructure.FailurePolicy failurePolicy,
                                final BenchmarkConstituentValueSerieCache benchmarkConstituentValueSerieCache, OpenDaysCache openDaysCache,
                                TechnicalContext technicalContext, OffsetManager offsetManager) {
        super(entityMo, benchMo, benchmarkDefinitionMo, composition, failurePolicy, openDaysCache,
                offsetManager, technicalContext);
        this.benchmarkConstituentValueSerieCache = benchmarkConstituentValueSerieCache;
    }

    @Override
    public Integer getEntityId() {
        return entityMo.get(BenchmarkType.BENCH_ID);
    }

    @Override
    public Integer getEntityTypeId() {
        // Constant type id. getCalendarDatesForComposition tests this same value to decide whether
        // to recurse into a sub-structure instead of reading a calendar.
        return 2;
    }

    @Override
    public Currency getCurrency() {
        return BenchmarkType.getBenchCurrency(entityMo);
    }

    @Override
    public void preloadConstituentValo(final Key sourceKey, final Date date, final Date endDate) {
        // MoFilter.ALL adds no filtering beyond the cache's own null/NaN skip. The cache ignores
        // the call if the key is already loaded.
        benchmarkConstituentValueSerieCache.preLoad(sourceKey, getEntityMo(), date, endDate, MoFilter.ALL);
    }

    TreeMap<Date, Offset> getMaxMissingValuesByBeginDate() {
        return maxMissingValuesByBeginDate;
    }

    @Override
    public ConstituentSerie loadOrGetConstituentValo(final Date beginDate, final Date endDate,
                                                     final int maxOffset, final BenchmarkStructureManager benchmarkStructureManager,
                                                     final int maxMissingValues) {
        // Once built, the series is returned even if beginDate, endDate or the offsets differ from
        // the first call.
        if (constituentSerie != null) {
            return constituentSerie;
        }
        Integer benchId = getEntityMo().get(BenchmarkType.BENCH_ID);
        // The window is widened back by both allowances. For example, maxOffset 3 and
        // maxMissingValues 5 read values from beginDate minus 8 days.
        int offset = maxOffset + maxMissingValues;
        // getSourceKey must have been preloaded through preloadConstituentValo. Otherwise the
        // cache lookup fails.
        ValueSerie filteredValueSerie = benchmarkConstituentValueSerieCache.getFilteredValueSerie(getSourceKey(),
                DateUtils.addDays(beginDate, -offset));
        // Must run before the series is built, since the resulting map is handed to
        // ConstituentSerieImpl below.
        createMaxMissingValuesByBeginDate(benchId, benchmarkStructureManager, new PeriodImpl(beginDate, endDate));
        // An empty series only produces a warning through the failure policy. The series is still
        // built and cached.
        if (filteredValueSerie.isEmpty()) {
            failurePolicy.log(Message.warning("msg.benchmarkValuation.no.value").set("PREVIOUS_DATE", beginDate)
                    .set("NEXT_DATE", endDate).set("ENTITY_NAME", getEntityMo().get(BenchmarkType.BENCH_NAME)),
                    messageHandler);
        }
        constituentSerie = new ConstituentSerieImpl(this, filteredValueSerie, failurePolicy,
                maxMissingValuesByBeginDate, db, servicesRepository);
        return constituentSerie;
    }

    void createMaxMissingValuesByBeginDate(Integer entityId,
                                           BenchmarkStructureManager benchmarkStructureManager, Period period) {
        // Reads this benchmark's own structure over the valuation period, grouped by composition,
        // then asks for the frequency in force per period.
        MultiValuesHashMap<Integer, Constituent> constituentsByComposition = benchmarkStructureManager
                .getStructure(entityId, failurePolicy, messageHandler, openDaysCache, period)
                .getConstituentsByComposition();
        List<FrequencyByPeriod> frequencyByBeginDate = benchmarkStructureManager
                .createFrequencyByPeriod(constituentsByComposition, messageHandler, failurePolicy);
        // The map is replaced on each call. If two periods share a begin date, the later one in
        // the list wins.
        maxMissingValuesByBeginDate = new TreeMap<>();
        for (FrequencyByPeriod frequencyByPeriod : frequencyByBeginDate) {
            // Each entry pairs the allowed missing-value count for the period's frequency with the
            // frequency id itself.
            Offset offset = new Offset(
                    offsetManager.getMaxMissingValues(frequencyByPeriod.getFrequencyId()),
                    frequencyByPeriod.getFrequencyId());
            maxMissingValuesByBeginDate.put(frequencyByPeriod.getBeginDate(), offset);
        }
    }

    @Override
    public Double computeGrossUpNetDownReturn(final Double returnValue, Date previousDate, Date currentDate) {
        // Returns are passed through unchanged for a benchmark constituent.
        return returnValue;
    }

    @Override
    public void visit(final ConstituentVisitor visitor) {
        visitor.accept(this);
    }

    @Override
    public Key getSourceKey() {
        return entityMo.getKey();
    }

    @Override
    public int getFrequencyId() {
        return -1;
    }

    @Override
    public Integer getCalendarId() {
        return null;
    }

    @Override
    public String getConstituentName() {
        return getEntityMo().get(BenchmarkType.BENCH_NAME);
    }

    /**
     * Retourne la liste des dates pour chaque calendrier utilisé sur l'horizon
     * des dates passée en paramètre.
     */
    public TreeSet<Date> getCalendarDates(final Date beginDate, final Date endDate,
                                          BenchmarkStructureManager benchmarkStructureManager, int maxOffset) {
        TreeSet<Date> mandatoryDates = new TreeSet<>();
        // The calendar manager is opened over the requested range widened by maxOffset on both
        // sides. A null endDate stays null so the range is left open.
        Date calendarBeginDate = DateUtils.addDays(beginDate, -maxOffset);
        Date calendarEndDate = endDate == null ? null : DateUtils.addDays(endDate, maxOffset);
        CalendarManager calendarManager = new CalendarManagerImpl(calendarBeginDate, calendarEndDate, db);
        MultiValuesHashMap<Integer, Constituent> constituentsByComposition = benchmarkStructureManager
                .getStructure(getEntityId(), new PeriodImpl(beginDate, endDate), failurePolicy, messageHandler)
                .getConstituentsByComposition();
        // The result is the union over all compositions. A composition that returns null, because
        // of a missing or empty calendar, adds nothing, while the others still contribute.
        for (Integer compositionId : constituentsByComposition.keySet()) {
            SortedSet<Date> mandatoryDatesForComposition = getCalendarDatesForComposition(compositionId,
                    constituentsByComposition, calendarManager, new PeriodImpl(beginDate, endDate),
                    benchmarkStructureManager, maxOffset);
            if (mandatoryDatesForComposition != null) {
                mandatoryDates.addAll(mandatoryDatesForComposition);
            }
        }
        return mandatoryDates;
    }

    private SortedSet<Date> getCalendarDatesForComposition(Integer compositionId,
                                                           MultiValuesHashMap<Integer, Constituent> constituentsByComposition, CalendarManager calendarManager,
                                                           PeriodImpl period, BenchmarkStructureManager benchmarkStructureManager, int maxOffset) {
        List<Constituent> constituents = constituentsByComposition.get(compositionId);
        // The first constituent's dates stand for the whole composition, so constituents of one
        // composition are expected to share begin and end dates.
        Date originalCompositionBeginDate = constituents.get(0).getConstituentBeginDate();
        // Clips the composition to the requested period. For example, with the period starting on
        // day 10, the composition on day 1 and maxOffset 3, calendars are read from day 7.
        Date compositionBeginDate = DateUtils.maxDate(period.getBeginDate(), originalCompositionBeginDate);
        Date originalCompositionEndDate = constituents.get(0).getConstituentEndDate();
        if (originalCompositionEndDate == null) {
            // An open-ended composition is treated as ending at the current date.
            originalCompositionEndDate = new Date();
        }
        Date compositionEndDate = DateUtils.minDate(originalCompositionEndDate, period.getEndDate());
        List<Constituent> sortedConstituents = new ArrayList<>(constituents);
        // Sorting by toString ("name[begin - end]") makes the visit order, and so the warning
        // reported first, stable between runs.
        sortedConstituents.sort((o1, o2) -> Utils.compare(o1.toString(), o2.toString()));
        SortedSet<Date> mandatoryDates = new TreeSet<>();

        for (Constituent constituent : sortedConstituents) {
            // A constituent that is not a benchmark contributes its own calendar days over the
            // clipped range widened by maxOffset.
            if (2 != constituent.getEntityTypeId()) {
                Integer calendarId = constituent.getCalendarId();
                if (calendarId == null) {
                    messageHandler.log(Message.warning("msg.check.benchmarkConstituent.noCalendar")
                            .set("BENCH_NAME", getEntityMo().get(BenchmarkType.BENCH_NAME))
                            .set("BEGIN_DATE", originalCompositionBeginDate)
                            .set("END_DATE", originalCompositionEndDate)
                            .set("CONSTITUENT_NAME", constituent.getConstituentName()));
                    // A single constituent without a calendar discards the whole composition,
                    // including dates already collected for it.
                    return null;
                }
                List<Date> calendarDays = calendarManager.getCalendarDays(calendarId,
                        DateUtils.addDays(compositionBeginDate, -maxOffset),
                        DateUtils.addDays(compositionEndDate, maxOffset));
                if (calendarDays.isEmpty()) {
                    ManagedObject calendarMo = calendarManager.getCalendarMo(calendarId);
                    messageHandler.log(Message.warning("msg.check.benchmarkConstituent.calendar.is.empty")
                            .set("BENCH_NAME", getEntityMo().get(BenchmarkType.BENCH_NAME))
                            .set("BEGIN_DATE", originalCompositionBeginDate)
                            .set("END_DATE", originalCompositionEndDate)
                            .set("CALENDAR_NAME", calendarMo.get(CalendarType.CALENDAR_NAME))
                            .set("CONSTITUENT_NAME", constituent.getConstituentName()));
                    // An empty calendar likewise discards the whole composition after logging its
                    // name.
                    return null;
                }
                mandatoryDates.addAll(calendarDays);
            } else {
                // A sub-benchmark's structure is read over the unclipped composition dates, but
                // its own compositions are then clipped to this composition's range.
                BenchmarkStructure benchmarkStructure = benchmarkStructureManager.getStructure(constituent.getEntityId(),
                        new PeriodImpl(originalCompositionBeginDate, originalCompositionEndDate), failurePolicy,
                        messageHandler);
                MultiValuesHashMap<Integer, Constituent> subConstituentsByComposition = benchmarkStructure
                        .getConstituentsByComposition();
                for (Integer subCompositionId : subConstituentsByComposition.keySet()) {
                    Set<Date> subMandatoryDates = getCalendarDatesForComposition(subCompositionId,
                            subConstituentsByComposition, calendarManager,
                            new PeriodImpl(compositionBeginDate, compositionEndDate), benchmarkStructureManager, maxOffset);
                    // A failure anywhere in a sub-benchmark propagates up and discards this
                    // composition too.
                    if (subMandatoryDates == null) {
                        return null;
                    }
                    mandatoryDates.addAll(subMandatoryDates);
                }
            }
        }
        return mandatoryDates;
    }
}
