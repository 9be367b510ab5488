package com.brabetor.functionaltools.util.multidates;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.treatments.repository.processor.MessageCollector;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * As lots of treatments needs to check a repetition on several sorted dates (example : performance, indicators...)
 * this manager handles it, given the following parameters : first date, end date, frequency.
 */
public class MultiDatesManager {

    /**
     * Collects the error raised when the first computed date comes before beginDate.
     */
    private final MessageCollector logger;

    private MultiDatesManager(final MessageCollector logger) {
        this.logger = logger;
    }

    public static MultiDatesManager init(final MessageCollector logger) {
        return new MultiDatesManager(logger);
    }


    /**
     * Get the sorted list of dates that are computed between first date and end date according to input frequency.
     * 
     * @param frequencyId id of the frequency to load
     * @param beginDate first date
     * @param endDate end date
     * @param db database used to load the frequency
     * @return the computed dates, or an empty list if the first date is erroneous
     */
    public List<Date> getSortedDatesMoreRecentFirst(final Integer frequencyId, final Date beginDate, final Date endDate, final Db db) {
        // Loads exactly one frequency row by id; the unique-result execution is given the default
        // message functor.
        ManagedObject frequencyMo = db.getQueryBuilder(TFrequencyType.INSTANCE, Constraints.equal((Field) TFrequencyType.ID, frequencyId)).selectAll().getQuery()
                .executeAsUniqueMo(Query.MessageFunctor.DEFAULT);
        return getSortedDates(beginDate, endDate, frequencyMo);
    }

    /**
     * Builds dates with the frequency's functor, keeping each computed date that is not before
     * beginDate.
     */
    public List<Date> getSortedDates(final Date beginDate, final Date endDate, final ManagedObject frequencyMo) {
        // get the faithful date cursor functor
        final CursorDateFunctor cursorDateFunctor = getCursorDateFunctor(frequencyMo);
        Date calculDate = cursorDateFunctor.initCalculDate(endDate);
        // Rejection case: the first computed date already comes before beginDate (DateUtils.compare
        // is positive when its first date is earlier), so an error is logged and an empty list is
        // returned.
        if (DateUtils.compare(beginDate, calculDate) < 0) {
            this.logger.addMessage(Message.error("msg.externalPerf.historic.erroneousFirstDate").set("FIRST", beginDate).set("CALCUL", calculDate));
            return Collections.emptyList();
        }
        // execute date calcul
        final List<Date> dates = new ArrayList<>();

        // The stopping condition depends on the functor's direction; a date is kept only while it
        // does not come before beginDate.
        while (DateUtils.compare(beginDate, calculDate) >= 0) {
            dates.add(calculDate);
            calculDate = cursorDateFunctor.getNextCalculDate(calculDate);
        }
        return dates;
    }

    /**
     * get the faithful functor to loop over dates
     * 
     * @param frequencyMo the frequency
     * @return the functor matching the frequency
     */
    public CursorDateFunctor getCursorDateFunctor(final ManagedObject frequencyMo) {
        // The frequency id is read from the loaded row, not from any parameter.
        final Integer frequencyId = (Integer) frequencyMo.get((Field) TFrequencyType.ID);

        // Ids 1 and 2 share one functor; only the DAYS_NUMBER column tells them apart.
        if (IntegerUtils.equals(Integer.valueOf(1), frequencyId) || IntegerUtils.equals(Integer.valueOf(2), frequencyId)) {
            // if daily : get every day : just shift day by day
            // if set number of days (ex : every 5 days :)
            // same thing
            final int daysNumber = (Integer) frequencyMo.get((Field) TFrequencyType.DAYS_NUMBER);
            return new ExactDaysCursorDateFunctor(daysNumber);
        } else if (IntegerUtils.equals(Integer.valueOf(3), frequencyId)) {
            // Id 3 uses a one-month rolling step and id 5 a three-month step.
            return new RollingMonthsCursorDateFunctor(1);
        } else if (IntegerUtils.equals(Integer.valueOf(5), frequencyId)) {
            return new RollingMonthsCursorDateFunctor(3);
        } else if (IntegerUtils.equals(Integer.valueOf(22), frequencyId)) {
            return new MonthEndsCursorDateFunctor();
        } else if (IntegerUtils.equals(Integer.valueOf(21), frequencyId)) {
            return new QuarterEndsCursorDateFunctor();
        } else if (IntegerUtils.equals(Integer.valueOf(23), frequencyId)) {
            return new YearEndsCursorDateFunctor();
        }
        // Any id not listed above is rejected rather than given a default step.
        throw new InvalidCodeException("Frequency '" + frequencyId + "' is not handled in Multi Dates");
    }

}
