/*
 * Caches the open days of the DTimeType table (rows with OPEN_DAY equal to "O") for one date range
 * at a time. preLoadOpenDays turns null bounds into the MIN_DATE and MAX_DATE sentinels, skips the
 * query when the cached range already covers the request, and otherwise replaces the cached list
 * and bounds with a fresh query. filterPreLoadedDays then filters the cached list in memory, so it
 * returns nothing until a preload has run.
 */
package com.brabetor.benchmark;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.GreaterThanFilter;
import com.brabetor.core.mo.utils.filter.LesserThanFilter;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.misc.DTimeType;

import java.util.Date;

import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.metamodel.misc.DTimeType.ID;
import static com.brabetor.metamodel.misc.DTimeType.OPEN_DAY;

public class OpenDaysCacheImpl implements OpenDaysCache {
    // Bounds used to consider a filter as unbound
    public static final Date MIN_DATE = DateUtils.parse("01/01/1900");
    public static final Date MAX_DATE = DateUtils.parse("01/01/3000");

    private final Db db;
    /**
     * Open-day rows ordered by ID; minDate and maxDate record the bounds of the query that filled
     * it.
     */
    private MoList dateMos = MoList.empty();
    private Date minDate;
    private Date maxDate;

    public OpenDaysCacheImpl(Db db) {
        this.db = db;
    }

    @Override
    public void preLoadOpenDays(Date minDate, Date maxDate) {
        if (minDate == null) {
            minDate = MIN_DATE;
        }
        if (maxDate == null) {
            maxDate = MAX_DATE;
        }

        // For example, with 100 to 200 cached, a request for 120 to 180 returns here, while 90 to
        // 180 reloads and the cache then holds only 90 to 180.
        if (isAlreadyLoaded(minDate, maxDate)) {
            return;
        }

        dateMos = db.getQueryBuilder(DTimeType.INSTANCE, Constraints.and(
                equal(OPEN_DAY, "O"),
                getMinDateConstraint(minDate),
                getMaxDateConstraint(maxDate)))
                .select(ID)
                .orderBy(ID)
                .getQuery()
                .executeAsMoList();

        this.minDate = minDate;
        this.maxDate = maxDate;
    }

    private boolean isAlreadyLoaded(Date minDate, Date maxDate) {
        // An empty cache counts as not loaded, so a range with no open days is queried again on
        // every call.
        if (dateMos.isEmpty()) {
            return false;
        }
        if (DateUtils.isBefore(minDate, this.minDate)) {
            return false;
        }
        if (DateUtils.isAfter(maxDate, this.maxDate)) {
            return false;
        }
        return true;
    }

    @Override
    public MoList filterPreLoadedDays(Date beginDate, Date endDate) {
        return dateMos.filter(createFilter(beginDate, endDate));
    }

    private MoFilter createFilter(Date beginDate, Date endDate) {
        if (beginDate == null && endDate == null) {
            return MoFilter.ALL;
        }
        if (beginDate == null) {
            // When the upper bound equals the cached one, the cached list is already limited by
            // it, so no filtering is needed; the same holds for the lower bound below.
            return DateUtils.equals(endDate, maxDate) ?
                    MoFilter.ALL : new LesserThanFilter(ID, endDate);
        }
        if (endDate == null) {
            return DateUtils.equals(beginDate, minDate) ?
                    MoFilter.ALL : new GreaterThanFilter(ID, beginDate);
        }
        return new AndFilter(
                new LesserThanFilter(ID, endDate),
                new GreaterThanFilter(ID, beginDate));
    }

    private Constraint getMinDateConstraint(Date minDate) {
        final Constraint beginDateConstraint;
        // The sentinel drops the lower constraint from the query entirely rather than comparing
        // against it.
        if (MIN_DATE.equals(minDate)) {
            beginDateConstraint = Constraint.NULL_CONSTRAINT;
        } else {
            beginDateConstraint = greaterThan(ID, minDate);
        }
        return beginDateConstraint;
    }

    private Constraint getMaxDateConstraint(Date maxDate) {
        final Constraint endDateConstraint;
        if (MAX_DATE.equals(maxDate)) {
            endDateConstraint = Constraint.NULL_CONSTRAINT;
        } else {
            endDateConstraint = lesserThan(ID, maxDate);
        }
        return endDateConstraint;
    }
}
