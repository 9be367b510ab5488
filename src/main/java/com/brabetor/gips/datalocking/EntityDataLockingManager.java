/*
 * Works out the date up to which a firm, composite, portfolio or composite strategy rule is
 * locked, taking the latest closed-period date along the chain of parent firms, parent composites
 * and the composite's firm. Every query goes through an Executor, backed by either MoAccess or Db,
 * and results are memoised in three per-instance caches that clearCache empties. A portfolio
 * lookup finds the firms and composites linked to the portfolio within the period, asks the firm
 * and composite caches for their dates, and keeps the latest. Each distinct entity that supplies a
 * non-null portfolio result is reported to the logger once. The caches are plain HashMaps with no
 * synchronisation.
 */
package com.brabetor.gips.datalocking;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.KeyTriple;
import com.brabetor.metamodel.gips.CompositeStrategyAssocType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioCompositionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.model.constraints.GipsFirmAssocConstraint;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class EntityDataLockingManager implements DataLockingManager {

    /**
     * Keeps the four queries apart from the caching logic, so the same lookups run over either
     * data access layer; each query returns the matching rows as an MoList with the selected
     * columns.
     */
    interface Executor {

        MoList runFirmQuery(Constraint constraint);

        MoList runCompositeQuery(Constraint constraint);

        MoList runPortfolioQuery(Constraint constraint);

        MoList runCompositeStrategyAssocQuery(Constraint constraint);

    }

    /**
     * Builds each query with MoAccess.startQuery and the same column selections that DbExecutor
     * uses.
     */
    private static class MoAccessExecutor implements Executor {

        private final MoAccess moAccess;

        private MoAccessExecutor(MoAccess moAccess) {
            this.moAccess = moAccess;
        }

        @Override
        public MoList runFirmQuery(Constraint constraint) {
            return moAccess.startQuery(GipsFirmType.INSTANCE, constraint)
                    .select(GipsFirmType.NAME)
                    .select(GipsFirmType.CODE)
                    .select(GipsFirmType.PARENT_ID)
                    .select(GipsFirmType.CLOSED_PERIOD_DATE)
                    .execute();
        }

        @Override
        public MoList runCompositeQuery(Constraint constraint) {
            return moAccess.startQuery(GipsCompositeType.INSTANCE, constraint)
                    .select(GipsCompositeType.ID)
                    .select(GipsCompositeType.FIRM_ID)
                    .select(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID)
                    .select(GipsCompositeType.CLOSED_PERIOD_DATE)
                    .execute();
        }

        @Override
        public MoList runPortfolioQuery(Constraint constraint) {
            return moAccess.startQuery(PortfolioType.INSTANCE, constraint)
                    .select(PortfolioType.ID)
                    .select(PortfolioType.NAME)
                    .select(PortfolioType.CODE)
                    .execute();
        }

        @Override
        public MoList runCompositeStrategyAssocQuery(Constraint constraint) {
            return moAccess.startQuery(CompositeStrategyAssocType.INSTANCE, constraint)
                    .select(CompositeStrategyAssocType.COMPOSITE_ID)
                    .select(CompositeStrategyAssocType.START_DATE)
                    .execute();
        }

    }

    /**
     * Builds the same queries as MoAccessExecutor through the Db query builder and runs them as an
     * MoList.
     */
    private static class DbExecutor implements Executor {

        private final Db db;

        private DbExecutor(Db db) {
            this.db = db;
        }

        @Override
        public MoList runFirmQuery(Constraint constraint) {
            return db.getQueryBuilder(GipsFirmType.INSTANCE, constraint)
                    .select(GipsFirmType.NAME)
                    .select(GipsFirmType.CODE)
                    .select(GipsFirmType.PARENT_ID)
                    .select(GipsFirmType.CLOSED_PERIOD_DATE)
                    .getQuery()
                    .executeAsMoList();
        }

        @Override
        public MoList runCompositeQuery(Constraint constraint) {
            return db.getQueryBuilder(GipsCompositeType.INSTANCE, constraint)
                    .select(GipsCompositeType.ID)
                    .select(GipsCompositeType.FIRM_ID)
                    .select(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID)
                    .select(GipsCompositeType.CLOSED_PERIOD_DATE)
                    .getQuery()
                    .executeAsMoList();
        }

        @Override
        public MoList runPortfolioQuery(Constraint constraint) {
            return db.getQueryBuilder(PortfolioType.INSTANCE, constraint)
                    .select(PortfolioType.ID)
                    .select(PortfolioType.NAME)
                    .select(PortfolioType.CODE)
                    .getQuery()
                    .executeAsMoList();
        }

        @Override
        public MoList runCompositeStrategyAssocQuery(Constraint constraint) {
            return db.getQueryBuilder(CompositeStrategyAssocType.INSTANCE, constraint)
                    .select(CompositeStrategyAssocType.COMPOSITE_ID)
                    .select(CompositeStrategyAssocType.START_DATE)
                    .getQuery()
                    .executeAsMoList();
        }

    }

    private final Executor executor;
    /**
     * Copied into every EntityLockingDate built here; when true, a date equal to the locking date
     * is not locked, and when false it is.
     */
    private final boolean strictlyCompared;
    /**
     * The composite cache calls the firm cache, and the portfolio cache calls both, so a result
     * cached by one lookup is reused by the others until clearCache.
     */
    private final FirmCacheManager firmCache;
    private final CompositeCacheManager compositeCache;
    private final PortfolioCacheManager portfolioCache;

    /**
     * MoAccess-backed manager with strict comparison and a logger that does nothing.
     */
    public static DataLockingManager createEntityDataLockingManager(MoAccess moAccess) {
        return createEntityDataLockingManager(true, moAccess);
    }

    public static DataLockingManager createEntityDataLockingManager(boolean strictlyCompared, MoAccess moAccess) {
        return new EntityDataLockingManager(new MoAccessExecutor(moAccess), strictlyCompared, DataLockingManager.LockingDateMessageFunctor.NULL);
    }

    /**
     * Db-backed manager that defaults to non-strict comparison, so the locking date itself counts
     * as locked.
     */
    public static DataLockingManager createEntityDataLockingManager(Db db) {
        return createEntityDataLockingManager(false, db);
    }

    public static DataLockingManager createEntityDataLockingManager(boolean strictlyCompared, Db db) {
        return new EntityDataLockingManager(new DbExecutor(db), strictlyCompared, DataLockingManager.LockingDateMessageFunctor.NULL);
    }

    /**
     * Db-backed, non-strict manager whose logger receives each distinct entity that supplies a
     * portfolio's locking date.
     */
    public static DataLockingManager createEntityDataLockingManager(Db db, DataLockingManager.LockingDateMessageFunctor logger) {
        return new EntityDataLockingManager(new DbExecutor(db), false, logger);
    }

    private EntityDataLockingManager(Executor executor, boolean strictlyCompared, DataLockingManager.LockingDateMessageFunctor logger) {
        this.executor = executor;
        this.strictlyCompared = strictlyCompared;
        this.firmCache = new FirmCacheManager();
        this.compositeCache = new CompositeCacheManager();
        this.portfolioCache = new PortfolioCacheManager(logger);
    }

    @Override
    public EntityLockingDate getFirmEntityLockingDate(Integer firmId) {
        return firmCache.getEntityLockingDate(firmId);
    }

    @Override
    public com.brabetor.gips.datalocking.EntityLockingDate getCompositeEntityLockingDate(Integer gipsCompositeId) {
        return compositeCache.getEntityLockingDate(gipsCompositeId);
    }

    @Override
    public EntityLockingDate getPorfolioEntityLockingDate(Integer portfId, Date beginDate, Date endDate) {
        return portfolioCache.getEntityLockingDate(portfId, beginDate, endDate);
    }

    /**
     * Not cached itself: each call reruns the association query for the rule, though the composite
     * dates come from the composite cache. A composite counts only when its locking date is after
     * that association's start date, and among those the latest wins; with none it returns NULL.
     * Example: composite A locked at month 6 with start month 1 counts, composite B locked at
     * month 12 with start month 14 is skipped, so A's date is returned.
     */
    @Override
    public EntityLockingDate getCompositeStrategyRuleEntityLockingDate(Integer ruleId) {
        MoList strategyAssociations = executor.runCompositeStrategyAssocQuery(Constraints.equal(CompositeStrategyAssocType.RULE_ID, ruleId));

        EntityLockingDate entityLockingDate = EntityLockingDate.NULL;

        for (ManagedObject association : strategyAssociations) {
            EntityLockingDate currentEntityLockingDate = compositeCache.getEntityLockingDate(association.get(CompositeStrategyAssocType.COMPOSITE_ID));
            Date compositeLockingDate = currentEntityLockingDate.getDate();
            Date associationStartDate = association.get(CompositeStrategyAssocType.START_DATE);

            if (DateUtils.isAfter(compositeLockingDate, associationStartDate) && DateUtils.isAfter(compositeLockingDate, entityLockingDate.getDate())) {
                entityLockingDate = currentEntityLockingDate;
            }
        }

        return entityLockingDate;
    }

    /**
     * Also resets the set of logged entities, so the next lookups query again and the logger may
     * report the same entities a second time.
     */
    @Override
    public void clearCache() {
        firmCache.clear();
        compositeCache.clear();
        portfolioCache.clear();
    }

    /**
     * Memoises, per firm id, the effective locking date: the latest of the firm's own
     * closed-period date and the dates of its parent firms.
     */
    private class FirmCacheManager {

        private final Map<Integer, EntityLockingDate> lockingDateByFirm;

        FirmCacheManager() {
            this.lockingDateByFirm = new HashMap<Integer, EntityLockingDate>();
        }

        EntityLockingDate getEntityLockingDate(Integer firmId) {
            if (firmId == null) {
                // no firm
                return EntityLockingDate.NULL;
            }
            // containsKey rather than a null check on get, so a cached NULL for a missing firm
            // also skips the query.
            if (lockingDateByFirm.containsKey(firmId)) {
                // entity locking date present in cache
                return lockingDateByFirm.get(firmId);
            }
            ManagedObject firmMo = executor.runFirmQuery(Constraints.equal(GipsFirmType.ID, firmId))
                    .getFirstOrNull();
            // Caching NULL for a firm id with no row stops repeated lookups from querying again.
            if (firmMo == null) {
                // firm not present in cache but not in database
                lockingDateByFirm.put(firmId, EntityLockingDate.NULL);
                return EntityLockingDate.NULL;
            }
            return getEntityLockingDate(firmMo);
        }

        /**
         * Builds the firm's own date on first sight and caches it, then climbs the parent chain by
         * recursion; the parent query runs on every call, even when the firm itself is already
         * cached. A parent's date replaces the firm's only when strictly later. Example: firm at
         * month 3, parent at month 5, so the parent's EntityLockingDate, with the parent's id,
         * name and code, is cached and returned for the firm.
         */
        private EntityLockingDate getEntityLockingDate(ManagedObject firmMo) {
            Integer firmId = firmMo.get(GipsFirmType.ID);
            Integer parentFirmId = firmMo.get(GipsFirmType.PARENT_ID);

            EntityLockingDate entityLockingDate = lockingDateByFirm.get(firmId);

            if (entityLockingDate == null) {
                // direct return information firm locking date
                entityLockingDate = new EntityLockingDate(TEntityTypeType.FIRM, firmId,
                        firmMo.get(GipsFirmType.NAME), firmMo.get(GipsFirmType.CODE),
                        firmMo.get(GipsFirmType.CLOSED_PERIOD_DATE), strictlyCompared);
                lockingDateByFirm.put(firmId, entityLockingDate);
            }

            if (parentFirmId != null) {

                ManagedObject parentFirmMo = executor.runFirmQuery(Constraints.equal(GipsFirmType.ID, parentFirmId))
                        .getFirstOrNull();
                EntityLockingDate parentEntityLockingDate = parentFirmMo == null ? EntityLockingDate.NULL : getEntityLockingDate(parentFirmMo);

                if (DateUtils.isAfter(parentEntityLockingDate.getDate(), entityLockingDate.getDate())) {
                    // parent locking date is the max of (parent firm locking date, firm locking date)
                    entityLockingDate = parentEntityLockingDate;
                    lockingDateByFirm.put(firmId, entityLockingDate);
                }
            }

            return entityLockingDate;
        }

        void clear() {
            lockingDateByFirm.clear();
        }

    }

    /**
     * Memoises, per composite id, the effective locking date: the latest of the composite's own
     * date, its parent composites' dates and its firm's date.
     */
    private class CompositeCacheManager {

        private final Map<Integer, EntityLockingDate> lockingDateByComposite;

        CompositeCacheManager() {
            this.lockingDateByComposite = new HashMap<Integer, EntityLockingDate>();
        }

        EntityLockingDate getEntityLockingDate(Integer gipsCompositeId) {
            if (gipsCompositeId == null) {
                // no composite
                return EntityLockingDate.NULL;
            }
            // containsKey also catches a NULL cached for a composite that has no row.
            if (lockingDateByComposite.containsKey(gipsCompositeId)) {
                // entity locking date present in cache
                return lockingDateByComposite.get(gipsCompositeId);
            }
            ManagedObject compositeMo = executor.runCompositeQuery(Constraints.equal(GipsCompositeType.ID, gipsCompositeId))
                    .getFirstOrNull();
            if (compositeMo == null) {
                // composite not present in cache but not in database
                lockingDateByComposite.put(gipsCompositeId, EntityLockingDate.NULL);
                return EntityLockingDate.NULL;
            }
            // getLockingDate already caches the date from the composite chain, so the firm step
            // below only overwrites that entry when the firm is later.
            EntityLockingDate compositeLockingDate = getLockingDate(compositeMo);
            // get the firm to verify if the locking date from composite has to be used
            Integer firmId = compositeMo.get(GipsCompositeType.FIRM_ID);
            // A firm date strictly later than the composite chain's wins and is cached; on a tie
            // the composite's own entity is kept.
            if (firmId != null) {
                EntityLockingDate firmLockingDate = firmCache.getEntityLockingDate(firmId);
                if (DateUtils.isAfter(firmLockingDate.getDate(), compositeLockingDate.getDate())) {
                    lockingDateByComposite.put(gipsCompositeId, firmLockingDate);
                    compositeLockingDate = firmLockingDate;
                }
            }
            return compositeLockingDate;
        }

        /**
         * Resolves the composite's own date, then the parent chain, by recursion, caching each
         * step's result under the composite id.
         */
        private EntityLockingDate getLockingDate(ManagedObject compositeMo) {
            Integer compositeId = compositeMo.get(GipsCompositeType.ID);
            Integer parentCompositeId = compositeMo.get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);

            EntityLockingDate entityLockingDate = lockingDateByComposite.get(compositeId);

            if (entityLockingDate == null) {
                ManagedObject portfolioMo = getPortfolioMo(compositeMo);
                // A composite with no portfolio row of the same id yields NULL without caching
                // anything, so the next lookup runs the queries again.
                if (portfolioMo == null) {
                    // not managed case
                    return EntityLockingDate.NULL;
                }
                // direct return information composite locking date
                entityLockingDate = new EntityLockingDate(TEntityTypeType.COMPOSITE, compositeId,
                        portfolioMo.get(PortfolioType.NAME), portfolioMo.get(PortfolioType.CODE),
                        compositeMo.get(GipsCompositeType.CLOSED_PERIOD_DATE), strictlyCompared);
                lockingDateByComposite.put(compositeId, entityLockingDate);
            }

            if (parentCompositeId != null) {

                ManagedObject parentCompositeMo = executor.runCompositeQuery(Constraints.equal(GipsCompositeType.ID, parentCompositeId))
                        .getFirstOrNull();

                // A parent id with no composite row returns NULL for this call, while the
                // composite's own date stays in the cache from above.
                if (parentCompositeMo == null) {
                    // not managed case
                    return EntityLockingDate.NULL;
                }

                // Get the locking date from portfolio or parent composite
                EntityLockingDate parentEntityLockingDate = getLockingDate(parentCompositeMo);

                // Example: composite at month 2, parent composite at month 4, so the parent's
                // entity is cached and returned for this composite; equal dates keep the
                // composite's own.
                if (DateUtils.isAfter(parentEntityLockingDate.getDate(), entityLockingDate.getDate())) {

                    // parent locking date is the max of (parent composite locking date, composite locking date)
                    entityLockingDate = parentEntityLockingDate;
                    lockingDateByComposite.put(compositeId, entityLockingDate);
                }
            }

            return entityLockingDate;
        }

        /**
         * The composite id is also used as a portfolio id: the name and code shown for a composite
         * come from the portfolio row with the same id.
         */
        private ManagedObject getPortfolioMo(ManagedObject compositeMo) {
            return executor.runPortfolioQuery(Constraints.equal(PortfolioType.ID, compositeMo.get(GipsCompositeType.ID)))
                    .getFirstOrNull();
        }

        void clear() {
            lockingDateByComposite.clear();
        }

    }

    /**
     * Memoises, per portfolio, begin date and end date, the latest locking date among the firms
     * and composites linked to the portfolio in that period, wrapped in a PortfolioLockingDate
     * tied to the begin date.
     */
    private class PortfolioCacheManager {

        private final Map<KeyTriple<Integer, Date, Date>, EntityLockingDate> lockingDateByPortfolioAndDate;
        private final DataLockingManager.LockingDateMessageFunctor logger;
        /**
         * Pairs of entity type and entity id already passed to the logger, so each entity is
         * reported once until clear.
         */
        private final Set<KeyPair<Integer, Integer>> loggedEntities;

        private PortfolioCacheManager(DataLockingManager.LockingDateMessageFunctor logger) {
            this.lockingDateByPortfolioAndDate = new HashMap<KeyTriple<Integer, Date, Date>, EntityLockingDate>();
            this.logger = logger;
            this.loggedEntities = new HashSet<KeyPair<Integer, Integer>>();
        }

        EntityLockingDate getEntityLockingDate(Integer portfId, Date beginDate, Date endDate) {

            if (portfId == null) {
                // no portfolio
                return EntityLockingDate.NULL;
            }

            // Both dates are part of the key, so the same portfolio looked up with another begin
            // or end date is worked out separately.
            KeyTriple<Integer, Date, Date> key = new KeyTriple<Integer, Date, Date>(portfId, beginDate, endDate);

            if (lockingDateByPortfolioAndDate.containsKey(key)) {
                return lockingDateByPortfolioAndDate.get(key);
            }

            // Firms are checked first, then composites; a composite only replaces the firm result
            // when strictly later, so on a tie the firm is kept.
            EntityLockingDate maxEntityLockingDate = EntityLockingDate.NULL;

            // get locking date from firms related portfolio in specified dates
            maxEntityLockingDate = getEntityLockingDateForFirms(portfId, beginDate, endDate, maxEntityLockingDate);

            // get locking date from composites related portfolio in specified dates
            maxEntityLockingDate = getEntityLockingDateForComposites(portfId, beginDate, endDate, maxEntityLockingDate);

            // Only a non-null maximum is logged, and only the first time its entity type and id
            // appear.
            if (maxEntityLockingDate.getDate() != null) {
                KeyPair<Integer, Integer> entityKey = new KeyPair<Integer, Integer>(maxEntityLockingDate.getEntityTypeId(), maxEntityLockingDate.getEntityId());
                if (!this.loggedEntities.contains(entityKey)) {
                    this.loggedEntities.add(entityKey);
                    // log the entity locking date if date != null
                    this.logger.log(maxEntityLockingDate);
                }
            }

            // The wrapper fixes beginDate as the only date that isLocked accepts, and its
            // getConstraint turns the locking date into a query filter.
            PortfolioLockingDate portfolioLockingDate = new PortfolioLockingDate(maxEntityLockingDate, beginDate);
            lockingDateByPortfolioAndDate.put(key, portfolioLockingDate);

            return portfolioLockingDate;
        }

        /**
         * Runs through runPortfolioQuery with joins: the composition's parent must be both a
         * portfolio and a composite, its child must be portfId, the membership period must cross
         * the begin and end dates in STRICTLY_ON_BOTH mode, and the composite must be open or
         * closed after the membership began. Each parent id found is then resolved through the
         * composite cache, so parent composites and firms count as well.
         */
        private EntityLockingDate getEntityLockingDateForComposites(Integer portfId, Date beginDate, Date endDate, EntityLockingDate maxEntityLockingDate) {

            MoList compositeMos = executor.runPortfolioQuery(Constraints.and(

                    Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, GipsCompositeType.ID),
                    Constraints.equal(PortfolioCompositionType.PARENT_PTF_ID, PortfolioType.ID),
                    Constraints.equal(PortfolioCompositionType.CHILD_PTF_ID, portfId),

                    Constraints.crossingPeriod(PortfolioCompositionType.BEGIN_DATE, beginDate,
                            PortfolioCompositionType.END_DATE, endDate, Constraints.CrossingPeriodMode.STRICTLY_ON_BOTH),

                    Constraints.or(Constraints.isNull(GipsCompositeType.CLOSED_PERIOD_DATE),
                            Constraints.lesserThan(PortfolioCompositionType.BEGIN_DATE, GipsCompositeType.CLOSED_PERIOD_DATE))));

            for (ManagedObject compositeMo : compositeMos) {
                Integer compositeId = compositeMo.get(PortfolioType.ID);
                EntityLockingDate entityLockingDate = compositeCache.getEntityLockingDate(compositeId);

                if (DateUtils.isAfter(entityLockingDate.getDate(), maxEntityLockingDate.getDate())) {
                    maxEntityLockingDate = entityLockingDate;
                }
            }

            return maxEntityLockingDate;
        }

        /**
         * When begin and end are the same non-null date, the single-date association constraint is
         * used; otherwise the range form is used, including when beginDate is null.
         */
        private EntityLockingDate getEntityLockingDateForFirms(Integer portfId, Date beginDate, Date endDate, EntityLockingDate maxEntityLockingDate) {

            Constraint firmAssocConstraints;

            if (beginDate != null && DateUtils.equals(beginDate, endDate)) {
                firmAssocConstraints = GipsFirmAssocConstraint.getFirmAssocConstraints(beginDate);
            } else {
                firmAssocConstraints = GipsFirmAssocConstraint.getFirmAssocConstraints(beginDate, endDate);
            }

            // Joins each firm to its firm associations on FIRM_ID and keeps the associations of
            // this portfolio; each firm's date comes from the firm cache, so parent firms count
            // too.
            MoList firmMos = executor.runFirmQuery(Constraints.and(

                    firmAssocConstraints,
                    Constraints.equal(GipsFirmType.ID, GipsFirmAssocType.FIRM_ID),
                    Constraints.equal(GipsFirmAssocType.PORTFOLIO_ID, portfId)));

            for (ManagedObject firmMo : firmMos) {
                Integer firmId = firmMo.get(GipsFirmType.ID);
                EntityLockingDate entityLockingDate = firmCache.getEntityLockingDate(firmId);

                if (DateUtils.isAfter(entityLockingDate.getDate(), maxEntityLockingDate.getDate())) {
                    maxEntityLockingDate = entityLockingDate;
                }
            }

            return maxEntityLockingDate;
        }

        /**
         * Clearing loggedEntities with the dates lets entities be logged again after a reset.
         */
        void clear() {
            lockingDateByPortfolioAndDate.clear();
            loggedEntities.clear();
        }
    }

}
