/*
 * Copies another locking date's fields and ties the copy to the begin date it was computed for.
 * isLocked throws InvalidCodeException for any other date, getFirstNonLockedDate always throws,
 * and getConstraint gives a filter that keeps portfolio returns whose theoretical begin date is
 * after the locking date.
 */
package com.brabetor.gips.datalocking;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.metamodel.gips.GipsPortfolioReturnsType;

import java.util.Date;

public class PortfolioLockingDate extends EntityLockingDate {
    private final Date assocDate;

    public PortfolioLockingDate(EntityLockingDate entityLockingDate, Date assocDate) {
        super(entityLockingDate.getEntityTypeId(), entityLockingDate.getEntityId(), entityLockingDate.getEntityName(),
                entityLockingDate.getEntityCode(), entityLockingDate.getDate(), entityLockingDate.isStrictlyCompared());
        this.assocDate = assocDate;
    }

    @Override
    public boolean isLocked(Date date) {
        if (DateUtils.areDifferentDates(assocDate, date)) {
            throw new InvalidCodeException("Portfolio locking date : initialisation assocDate ("
                    + DateUtils.formatLocalised(assocDate) + ") and checked date ("
                    + DateUtils.formatLocalised(date) + ") should be equal"
                    );
        }
        return super.isLocked(date);
    }

    @Override
    public Date getFirstNonLockedDate(Date date, MessageFunctor messageFunctor) {
        throw new InvalidCodeException("Unsupported operation");
    }

    @Override
    public Constraint getConstraint() {
        // With no locking date, no returns are filtered out.
        if (getDate() == null) {
            return Constraint.NULL_CONSTRAINT;
        }
        // Strictly greater, so a return whose theoretical begin date equals the locking date is
        // left out whatever strictlyCompared says.
        return Constraints.greaterThan(GipsPortfolioReturnsType.THEORICAL_BEGIN_DATE, getDate());
    }
}
