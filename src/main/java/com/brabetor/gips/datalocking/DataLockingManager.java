/*
 * Declares lookups that give the locking date of a firm, a composite, a portfolio over a begin and
 * end date, or a composite strategy rule, plus a call to drop cached results. NULL implements
 * every lookup by returning EntityLockingDate.NULL, so callers can use it where no locking
 * applies. LockingDateMessageFunctor is a callback that receives a resolved locking date, with its
 * own do-nothing NULL.
 */
package com.brabetor.gips.datalocking;

import java.util.Date;

public interface DataLockingManager {

    DataLockingManager NULL = new DataLockingManager() {

        @Override
        public EntityLockingDate getFirmEntityLockingDate(Integer firmId) {
            return EntityLockingDate.NULL;
        }

        @Override
        public EntityLockingDate getCompositeEntityLockingDate(Integer gipsCompositeId) {
            return EntityLockingDate.NULL;
        }

        @Override
        public EntityLockingDate getPorfolioEntityLockingDate(Integer portfId, Date beginDate, Date endDate) {
            return EntityLockingDate.NULL;
        }

        @Override
        public EntityLockingDate getCompositeStrategyRuleEntityLockingDate(Integer ruleId) {
            return EntityLockingDate.NULL;
        }

        @Override
        public void clearCache() {
            // nothing to do
        }

    };

    public interface LockingDateMessageFunctor {

        LockingDateMessageFunctor NULL = new LockingDateMessageFunctor() {

            @Override
            public void log(EntityLockingDate entityLockingDate) {
                // do nothing
            }

        };

        /**
         * Receives the locking date that was found; the NULL functor ignores it.
         */
        void log(EntityLockingDate entityLockingDate);

    }

    EntityLockingDate getFirmEntityLockingDate(Integer firmId);

    EntityLockingDate getCompositeEntityLockingDate(Integer gipsCompositeId);

    EntityLockingDate getPorfolioEntityLockingDate(Integer portfId, Date beginDate, Date endDate);

    EntityLockingDate getCompositeStrategyRuleEntityLockingDate(Integer ruleId);

    void clearCache();

}
