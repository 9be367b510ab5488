/*
 * Answers date lookups on one constituent's value series. When a date has no value, it falls back
 * to the nearest earlier value inside a window of allowed missing days, and the failure policy
 * chooses between an InvalidDataException and a null value. Every public lookup reaches
 * getValueAt, which returns the stored value on an exact hit. Otherwise it takes the window in
 * force from maxMissingValuesByBeginDate, may check the calendar offset date, then walks back in
 * getNearestPreviousValue. The window size lives in the field maxMissingValues, which getValueAt
 * overwrites before the other two methods read it.
 */
package com.brabetor.benchmark.constituent;

import com.brabetor.benchmark.BenchmarkStructure;
import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.services.ServicesRepository;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.functionaltools.BenchmarkStructureManager;
import com.brabetor.functionaltools.FrequencyManagerImpl;
import com.brabetor.functionaltools.dates.CalendarManager;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;

class ConstituentSerieImpl implements ConstituentSerie {
    /**
     * The constructor does not set this, so it stays 0 until the first lookup that misses an exact
     * date.
     */
    private int maxMissingValues;
    private final AbstractConstituent constituent;
    private final BenchmarkStructure.FailurePolicy failurePolicy;
    /**
     * Maps a begin date to a threshold. floorEntry picks the entry with the latest begin date that
     * is not after the searched date.
     */
    private final TreeMap<Date, Offset> maxMissingValuesByBeginDate;
    private final Db db;
    private final ValueSerie valueSerie;
    private final ServicesRepository servicesRepository;

    ConstituentSerieImpl(AbstractConstituent constituent, ValueSerie valueSerie, BenchmarkStructure.FailurePolicy failurePolicy,
                         TreeMap<Date, Offset> maxMissingValuesByBeginDate, Db db, ServicesRepository servicesRepository) {
        this.constituent = constituent;
        this.failurePolicy = failurePolicy;
        this.maxMissingValuesByBeginDate = maxMissingValuesByBeginDate;
        this.db = db;
        this.valueSerie = valueSerie;
        this.servicesRepository = servicesRepository;
    }

    @Override
    public KeyPair<Date, Double> getNearestValueAt(Date valueDate, Date calculStartDate) {
        return getNearestValueAtDate(valueDate, calculStartDate);
    }

    @Override
    public KeyPair<Date, Double> getNearestValueAt(Date valueDate) {
        return getNearestValueAtDate(valueDate, null);
    }

    @Override
    public KeyPair<Date, Double> getNearestNotAdjustedValueAt(Date valueDate) {

        // No calculation start date is passed, and the unadjusted value is returned rather than
        // the adjusted one that getNearestValueAt returns.
        KeyPair<Date, Value> valueAt = getValueAt(valueDate, null);
        Value value = valueAt.getSecond();

        if (value == null) {
            return new KeyPair<>(valueAt.getFirst(), null);
        }
        return new KeyPair<>(valueAt.getFirst(), value.getNotAdjustedValue());
    }

    /**
     * Example with dayOffset 2 from the 10th: the first step finds the nearest value on or before
     * the 9th, say the 8th. The second step looks on or before the 7th, say the 5th, and the 5th
     * is finally looked up with calculStartDate. A step that finds no value stops the walk. A
     * negative dayOffset skips the loop and looks up valueDate itself.
     */
    @Override
    public KeyPair<Date, Double> getNearestValueWithDayOffsetAt(Date valueDate, Date calculStartDate, int dayOffset) {

        Date searchDate = valueDate;
        //recherche par offset
        if (dayOffset != 0) {
            KeyPair<Date, Double> previousValue;
            for (int i = 1; i <= dayOffset; i++) {
                // Starting one day back keeps a step from landing on the date it started from.
                // These steps pass no calculStartDate.
                previousValue = getNearestValueAt(DateUtils.addDays(searchDate, -1));
                //no value found
                if (previousValue.getSecond() == null) {
                    break;
                }
                searchDate = previousValue.getFirst();
            }
        } else {
            KeyPair<Date, Double> nearestValueAt = getNearestValueAt(searchDate);
            // With no offset, the nearest earlier date is found first and then looked up again
            // with calculStartDate, so the error check applies to it.
            searchDate = nearestValueAt.getFirst();
        }
        return getNearestValueAt(searchDate, calculStartDate);

    }

    @Override
    public boolean hasValue(Date date) {
        return valueSerie.hasValue(date);
    }

    @Override
    public Date getLastDate() {
        return valueSerie.getLastDate();
    }

    @Override
    public AbstractConstituent getConstituent() {
        return constituent;
    }

    /**
     * @param searchDate the searched date
     * @param calculStartDate used to decide whether an error should be thrown or not
     * @return pair associating the date of the found value and the value
     */
    private KeyPair<Date, Value> getValueAt(Date searchDate, Date calculStartDate) {
        Date[] orderDates = valueSerie.getOrderDates();
        // An empty series throws whatever the failure policy is.
        if (orderDates.length == 0) {
            throw new InvalidDataException(getErrorMessageForNoValueFound());
        } else {
            //on commence par se positionner sur le vrai offset max de missing values, et on recherche la date search
            if (hasValue(searchDate)) {
                return new KeyPair<>(searchDate, valueSerie.getValue(searchDate));
            } else {//on se recale en frequency latent si besoin
                Map.Entry<Date, Offset> entry = maxMissingValuesByBeginDate.floorEntry(searchDate);
                // No window begins on or before the searched date, so the date is given a null
                // value without any failure check.
                if (entry == null) {
                    return new KeyPair<>(searchDate, null);
                }
                maxMissingValues = entry.getValue().getOffset();
                // For a date not in the array, Arrays.binarySearch returns -(insertion point)-1,
                // so -1 means the date sorts before every order date.
                int previousIndex = Arrays.binarySearch(orderDates, searchDate);
                //the requested date is before the first available date
                if (previousIndex == -1) {
                    //we must check the date of offset
                    Date offsetDate = getOffsetDate(searchDate);
                    // Before the first value, failure depends on whether the calendar offset date
                    // is on or before the calculation start. When it does not fail, the backward
                    // walk still runs.
                    if (failurePolicy.failOnMissingValue() && DateUtils.isBeforeOrEquals(offsetDate, calculStartDate)) {
                        // Without a calculation start date, this branch yields a null value rather
                        // than an exception.
                        if (null == calculStartDate) {
                            return new KeyPair<>(searchDate, null);
                        }
                        throw new InvalidDataException(getErrorMessageForMissingValue(calculStartDate));
                    }
                }
                //search  previous values
                return getNearestPreviousValue(searchDate, calculStartDate, orderDates, previousIndex);
            }
        }
    }

    @NotNull
    private KeyPair<Date, Value> getNearestPreviousValue(Date searchDate, Date calculStartDate, Date[] orderDates, int previousIndex) {

        // The window is inclusive: with maxMissingValues 3 and a search on the 10th, the 10th,
        // 9th, 8th and 7th are checked.
        Date searchOffsetDate = DateUtils.addDays(searchDate, -maxMissingValues);
        Date previousDate = searchDate;
        Value value = null;

        while (DateUtils.isAfterOrEquals(previousDate, searchOffsetDate)) {
            if (valueSerie.getValue(previousDate) != null) {
                value = valueSerie.getValue(previousDate);
                break;
            }
            previousDate = DateUtils.addDays(previousDate, -1);
        }

        Message message;
        if (value == null) {
            //there is no previous value found
            if (failurePolicy.failOnMissingValue()) {
                // floorEntry is non-null here, because getValueAt already found an entry for the
                // same date and returned early when there was none.
                if (previousIndex != -1) {
                    message = getErrorMessageWhenTooMissingValues(orderDates, previousIndex, searchDate,
                            maxMissingValuesByBeginDate.get(maxMissingValuesByBeginDate.floorEntry(searchDate).getKey()));
                } else {
                    message = getErrorMessageForMissingValue(calculStartDate);
                }
                throw new InvalidDataException(message);
            } else {
                // Under a lenient policy, a gap longer than the window returns the searched date
                // with a null value.
                return new KeyPair<>(searchDate, null);
            }
        } else {
            return new KeyPair<>(previousDate, value);
        }
    }

    /**
     * The default is searchOffsetDate minus maxMissingValues days. For entity type 2, the cast
     * requires that only BenchmarkConstituent reports that id, and its calendar dates replace the
     * default only when the set is non-empty. Other kinds use the calendar manager when they have
     * a calendar id. Both calendar paths shift by the constituent's day offset, not by
     * maxMissingValues.
     */
    private Date getOffsetDate(Date searchOffsetDate) {
        Integer calendarId = constituent.getCalendarId();
        CalendarManager calendarManager = servicesRepository.get(CalendarManager.class);
        BenchmarkStructureManager benchmarkStructureManager = servicesRepository.get(BenchmarkStructureManager.class);
        Date offsetDate = DateUtils.addDays(searchOffsetDate, -maxMissingValues);
        // entity type 2: benchmark constituent
        if (2 == constituent.getEntityTypeId()) {
            TreeSet<Date> orderedBenchmarkCalendarDates = ((BenchmarkConstituent) constituent).getCalendarDates(
                    constituent.getConstituentBeginDate(), constituent.getConstituentEndDate(),
                    benchmarkStructureManager, maxMissingValues);
            if (!orderedBenchmarkCalendarDates.isEmpty()) {
                offsetDate = calendarManager.getOffsetDate(orderedBenchmarkCalendarDates, searchOffsetDate, constituent.getDayOffset());
            }
        } else if (calendarId != null) {
            offsetDate = calendarManager.getOffsetDate(calendarId, searchOffsetDate, constituent.dayOffset);
        }
        return offsetDate;
    }

    private KeyPair<Date, Double> getNearestValueAtDate(final Date searchDate, Date calculStartDate) {
        KeyPair<Date, Value> valueAt = getValueAt(searchDate, calculStartDate);
        Value value = valueAt.getSecond();

        if (value == null) {
            return new KeyPair<>(valueAt.getFirst(), null);
        }
        return new KeyPair<>(valueAt.getFirst(), value.getValue());
    }

    private ObjectType getEntityObjectType() {
        return constituent.getEntityMo().getObjectType();
    }

    private Integer getEntityId() {
        return constituent.getEntityMo().get(TEntityTypeType.getEntityIdField(getEntityObjectType()));
    }

    private Message getErrorMessageForNoValueFound() {
        return Message.error("msg.benchmarkValuation.missingValueWithoutDate").set("ENTITY_NAME",
                TEntityTypeType.getEntityName(getEntityId(), getEntityObjectType(), db));
    }

    private Message getErrorMessageForMissingValue(Date valuationDate) {
        return Message.error("msg.benchmarkValuation.missingValue").set("ENTITY_NAME",
                TEntityTypeType.getEntityName(getEntityId(), getEntityObjectType(), db)).set("DATE", valuationDate);
    }

    private Message getErrorMessageWhenTooMissingValues(Date[] orderedDates, int previousIndex, Date valuationDate, Offset offset) {
        String frequencyName = new FrequencyManagerImpl(db, offset.getFrequencyId())
                .getFrequencyName(offset.getFrequencyId());
        // For previousIndex = -(ip)-1, the index -previousIndex-2 equals ip-1, which is the last
        // order date before the searched one. For example, previousIndex -4 gives index 2.
        return Message.error("msg.benchmarkValuation.tooManyMissingValues").set("PREVIOUS_DATE", orderedDates[-previousIndex - 2])
                .set("NEXT_DATE", valuationDate)
                .set("ENTITY_NAME", TEntityTypeType.getEntityName(getEntityId(), getEntityObjectType(), db))
                .set("FREQUENCY_NAME", frequencyName).set("THRESHOLD", offset.getOffset());
    }
}
