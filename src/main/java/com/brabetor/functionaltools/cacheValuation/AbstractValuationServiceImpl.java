/*
 * Keeps one growing cache of dated values per entity id, filled on demand by a ValuationProvider.
 * getCache creates a cache for a new id or widens the existing one. Reads outside the loaded range
 * also widen it, and only the missing stretch is fetched. The provider writes its rows back
 * through the cache's own addValue.
 */
package com.brabetor.functionaltools.cacheValuation;

import com.brabetor.core.util.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

// Use enlarge strategy in order to have only up-to-date caches

abstract class AbstractValuationServiceImpl {

    /**
     * One cache per entity id, kept for the service's lifetime; no code here removes an entry.
     */
    private final Map<Integer, Cache> cacheByEntityId = new HashMap<Integer, Cache>();
    private final ValuationProvider provider;

    protected AbstractValuationServiceImpl(ValuationProvider provider) {
        this.provider = provider;
    }

    /**
     * For a known id, the requested range is merged into the loaded one instead of being reloaded,
     * and the same instance is returned.
     */
    public Cache getCache(int entityId, Date beginDate, Date endDate) {
        Cache cache = cacheByEntityId.get(entityId);
        if (cache == null) {
            cache = new CacheImpl(entityId, beginDate, endDate, provider);
            cacheByEntityId.put(entityId, cache);
        } else {
            ((CacheImpl) cache).enlargeCache(beginDate, endDate);
        }
        return cache;
    }

    private static class CacheImpl implements Cache, CacheInitializer {
        private final int entityId;
        private Date currentBeginDate;
        private Date currentEndDate;
        private final ValuationProvider provider;
        /**
         * Sorted by date, so getBackward can find the nearest earlier value.
         */
        private final TreeMap<Date, Double> valuations = new TreeMap<Date, Double>();

        private CacheImpl(int entityId, Date currentBeginDate, Date currentEndDate, ValuationProvider provider) {
            this.entityId = entityId;
            this.currentBeginDate = currentBeginDate;
            this.currentEndDate = currentEndDate;
            this.provider = provider;
            load(entityId, currentBeginDate, currentEndDate);
        }

        @Override
        public Double getAt(Date date) {
            // A date on or outside the loaded bounds calls enlargeCache with a one-day range,
            // which fetches data only if the date lies outside those bounds.
            if (!DateUtils.isStrictlyBetween(date, currentBeginDate, currentEndDate)) {
                enlargeCache(date, date);
            }

            return valuations.get(date);
        }

        @Override
        public Map.Entry<Date, Double> getBackward(Date date) {
            if (!DateUtils.isStrictlyBetween(date, currentBeginDate, currentEndDate)) {
                enlargeCache(date, date);
            }

            // Latest value at or before the date, or null when none was loaded.
            return valuations.floorEntry(date);
        }

        private void load(int benchId, Date beginDate, Date endDate) {
            provider.fillCache(benchId, beginDate, endDate, this);
        }

        private void enlargeCache(Date beginDate, Date endDate) {
            // Only the gap on each side is fetched; e.g. with Jan 10–20 loaded, a request for Jan
            // 5–25 loads Jan 5–10 and Jan 20–25, and the bounds become Jan 5–25.
            if (!DateUtils.isAfterOrEquals(beginDate, currentBeginDate)
                    || !DateUtils.isBeforeOrEquals(endDate, currentEndDate)) {
                if (DateUtils.isBefore(beginDate, currentBeginDate)) {
                    load(entityId, beginDate, currentBeginDate);
                    currentBeginDate = beginDate;
                }

                if (DateUtils.isAfter(endDate, currentEndDate)) {
                    load(entityId, currentEndDate, endDate);
                    currentEndDate = endDate;
                }
            }
        }

        @Override
        public void addValue(Date date, Double value) {
            // A repeated date overwrites the earlier value.
            valuations.put(date, value);
        }

    }
}
