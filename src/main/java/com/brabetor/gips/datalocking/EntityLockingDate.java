/*
 * Holds one entity's locking date together with its type, id, name and code, and decides whether a
 * given date falls in the locked period. strictlyCompared picks the rule: when true a date is
 * locked only if the locking date is after it, otherwise a date equal to the locking date is
 * locked too. NULL has no date, so it never locks anything.
 */
package com.brabetor.gips.datalocking;

import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.Date;

public class EntityLockingDate {

    /**
     * Callback that getFirstNonLockedDate runs only when the given date is locked.
     */
    public interface MessageFunctor {

        MessageFunctor NULL = new MessageFunctor() {

            @Override
            public void log() {
                // do nothing
            }

        };

        void log();

    }

    public final static EntityLockingDate NULL = new EntityLockingDate(null, null, null, null, null, false);

    private final Integer entityTypeId;
    private final Integer entityId;
    private final String entityName;
    private final String entityCode;
    private final Date lockingDate;
    private final boolean strictlyCompared;

    public EntityLockingDate(Integer entityTypeId, Integer entityId, String entityName, String entityCode,
            Date lockingDate, boolean strictlyCompared) {
        this.entityTypeId = entityTypeId;
        this.entityId = entityId;
        this.entityName = entityName;
        this.entityCode = entityCode;
        this.lockingDate = lockingDate;
        this.strictlyCompared = strictlyCompared;
    }

    public Integer getEntityTypeId() {
        return entityTypeId;
    }

    public Integer getEntityId() {
        return entityId;
    }

    public Date getDate() {
        return lockingDate;
    }

    public String getEntityName() {
        return entityName;
    }

    public String getEntityCode() {
        return entityCode;
    }

    public boolean isStrictlyCompared() {
        return strictlyCompared;
    }

    public boolean isFirm() {
        return IntegerUtils.equals(Integer.valueOf(TEntityTypeType.FIRM), entityTypeId);
    }

    public boolean isComposite() {
        return IntegerUtils.equals(Integer.valueOf(TEntityTypeType.COMPOSITE), entityTypeId);
    }

    public boolean isLocked(Date date) {

        // With no locking date or no date to check, nothing is locked, whatever strictlyCompared
        // says.
        if (lockingDate == null || date == null) {
            return false;
        } else if (strictlyCompared) {
            return DateUtils.isAfter(this.lockingDate, date);
        } else {
            return DateUtils.isAfterOrEquals(this.lockingDate, date);
        }
    }

    /**
     * Returns the given date unchanged when it is not locked; otherwise it runs the callback and
     * works out the new date from the locking date, not from the given date.
     */
    public Date getFirstNonLockedDate(Date date, MessageFunctor messageFunctor) {

        if (isLocked(date)) {
            messageFunctor.log();
            return DateUtils.getLastDayOfNextMonth(lockingDate);
        }

        return date;
    }

    /**
     * A plain entity adds no query filter; PortfolioLockingDate overrides this.
     */
    public Constraint getConstraint() {
        return Constraint.NULL_CONSTRAINT;
    }
}
