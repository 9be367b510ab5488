/*
 * Loads the open days of the DTimeType table once, at construction, into a sorted set and answers
 * range and offset queries from memory only. The constructor widens the given range by one month
 * on each side, and a null bound leaves that side unbounded. getOffsetDate walks the set one open
 * day at a time, so results exist only inside the loaded window.
 */
package com.brabetor.benchmark;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.misc.DTimeType;

import java.util.Date;
import java.util.SortedSet;
import java.util.TreeSet;

import static com.brabetor.core.sql.constraints.Constraints.and;
import static com.brabetor.core.sql.constraints.Constraints.equal;
import static com.brabetor.core.sql.constraints.Constraints.greaterThan;
import static com.brabetor.core.sql.constraints.Constraints.lesserThan;
import static com.brabetor.metamodel.misc.DTimeType.ID;
import static com.brabetor.metamodel.misc.DTimeType.OPEN_DAY;

public class OpenDaysProviderImpl implements OpenDaysProvider {
    private final Db db;
    private TreeSet<Date> openSortedDays = new TreeSet<>();

    public OpenDaysProviderImpl(Db db, Date beginDate, Date endDate) {
        this.db = db;
        Date actualBeginDate = beginDate != null ? DateUtils.addMonths(beginDate, -1) : null;
        Date actualEndDate = endDate != null ? DateUtils.addMonths(endDate, 1) : null;
        retrieveOpenSortedDays(actualBeginDate, actualEndDate);
    }

    @Override
    public SortedSet<Date> getOpenSortedDays(Date beginDate, Date endDate) {
        // Delegates to DateUtils.getOptimizedDatesBetween over the set loaded in the constructor;
        // dates outside that window cannot appear.
        return DateUtils.getOptimizedDatesBetween(beginDate, endDate, true, true, openSortedDays);
    }

    @Override
    public Date getOffsetDate(Date valueDate, int offset) {
        // An offset of 0 returns valueDate unchanged, even when it is not itself an open day.
        if (offset == 0) {
            return valueDate;
        }

        getOpenSortedDays(
                DateUtils.addDays(valueDate, -Math.abs(offset) * 5),
                DateUtils.addDays(valueDate, Math.abs(offset) * 5)
        );

        Date offsetDate = valueDate;
        // Each step uses strict lower or higher, so an offset of -2 gives the second open day
        // strictly before valueDate, whether or not valueDate is open.
        for (int i = 0; i < Math.abs(offset); i++) {
            if (offset < 0) {
                offsetDate = openSortedDays.lower(offsetDate);
            } else if (offset > 0) {
                offsetDate = openSortedDays.higher(offsetDate);
            }

            // Stepping past either end of the loaded set makes lower or higher return null, which
            // stops the walk with an error naming the date and offset.
            if (offsetDate == null) {
                throw new InvalidDataException(Message.error("No open day found at " + DateUtils.format(valueDate) + " with offset of " + offset + " days!"));
            }
        }

        return offsetDate;
    }

    /**
     * @param beginDate the begin date accepted, null for open bound.
     * @param endDate   the end date accepted, null for open bound.
     */
    private void retrieveOpenSortedDays(Date beginDate, Date endDate) {
        MoList dateMos = retrieveDatesfromDb(beginDate, endDate);
        // Replaces the set wholesale; the dates come from the ID column of each row.
        openSortedDays = new TreeSet<>(dateMos.getValues(ID));
    }

    private MoList retrieveDatesfromDb(Date beginDate, Date endDate) {
        final Constraint beginDateConstraint;
        if (beginDate != null) {
            beginDateConstraint = greaterThan(ID, beginDate);
        } else {
            beginDateConstraint = Constraint.NULL_CONSTRAINT;
        }
        final Constraint endDateConstraint;
        if (endDate != null) {
            endDateConstraint = lesserThan(ID, endDate);
        } else {
            endDateConstraint = Constraint.NULL_CONSTRAINT;
        }
        return db
                .getQueryBuilder(DTimeType.INSTANCE, and(
                        equal(OPEN_DAY, "O"),
                        beginDateConstraint,
                        endDateConstraint
                ))
                .select(ID)
                .orderBy(ID)
                .getQuery()
                .executeAsMoList();
    }
}
