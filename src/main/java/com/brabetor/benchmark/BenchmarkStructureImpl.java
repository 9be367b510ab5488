/*
 * Holds a benchmark's constituents in a map keyed by each constituent's key and answers queries
 * over them: sorted keys, earliest begin and latest end dates, constituents matching a date,
 * grouping by composition, and value series over a date range. Map iteration does not follow the
 * input order, so every method that exposes an order sorts explicitly, either by the keys' natural
 * order or by ConstituentComparator. Loading values takes three passes: compute the widest begin
 * date, preload every constituent over it, then load each serie for the requested range.
 */
package com.brabetor.benchmark;

import com.brabetor.benchmark.constituent.Constituent;
import com.brabetor.benchmark.constituent.ConstituentKey;
import com.brabetor.benchmark.constituent.ConstituentSerie;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.functionaltools.BenchmarkStructureManager;
import com.brabetor.functionaltools.util.OffsetManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BenchmarkStructureImpl implements BenchmarkStructure {
    /**
     * One entry per distinct key; only the constructor writes to it, so its content is fixed after
     * construction.
     */
    private final HashMap<ConstituentKey, Constituent> constituentsByKey;

    public BenchmarkStructureImpl(List<Constituent> orderedConstituents) {
        constituentsByKey = new HashMap<>();

        for (Constituent constituent : orderedConstituents) {
            // A later constituent with the same key replaces the earlier one, so duplicates in the
            // input list leave only the last.
            constituentsByKey.put(constituent.getKey(), constituent);
        }
    }

    @Override
    public List<ConstituentKey> getSortedConstituentKeys() {
        ArrayList<ConstituentKey> constituentKeys = new ArrayList<>(constituentsByKey.keySet());
        // Relies on the natural ordering of ConstituentKey; each call returns a new list.
        Collections.sort(constituentKeys);
        return constituentKeys;
    }

    @Override
    public Date getFirstConstituentDate() {
        if (constituentsByKey.isEmpty()) {
            return null;
        }
        Date min = null;
        for (Constituent benchmarkConstituent : constituentsByKey.values()) {
            min = DateUtils.minDate(min, benchmarkConstituent.getConstituentBeginDate());
        }
        return min;
    }

    @Override
    public Date getLastConstituentDate() {
        if (constituentsByKey.isEmpty()) {
            return null;
        }
        Date max = null;
        for (Constituent benchmarkConstituent : constituentsByKey.values()) {
            // A single constituent without an end date is treated as open-ended, making the whole
            // structure's last date null rather than the maximum of the others.
            if (benchmarkConstituent.getConstituentEndDate() == null) {
                return null;
            }
            max = DateUtils.maxDate(max, benchmarkConstituent.getConstituentEndDate());
        }
        return max;
    }

    @Override
    public Map<ConstituentKey, ConstituentSerie> getConstituentValo(Date beginDate, Date endDate, BenchmarkStructureManager benchmarkStructureManager, OffsetManager offsetManager) {
        Date realBeginDate = beginDate;
        for (ConstituentKey constituentKey : constituentsByKey.keySet()) {
            Constituent constituent = constituentsByKey.get(constituentKey);
            // widen the preload window by each constituent's day offset and allowed missing values
            int maxMissingValues = offsetManager.getMaxMissingValues(constituent.getFrequencyId());
            // For example, a day offset of 2 and 3 allowed missing values move this constituent's
            // start 5 days before beginDate; realBeginDate keeps the earliest such start over all
            // constituents.
            realBeginDate = DateUtils.minDate(realBeginDate, DateUtils.addDays(beginDate, -(constituent.getDayOffset()+maxMissingValues)));
        }

        // All constituents are preloaded over the one shared widened window before the loading
        // pass starts.
        for (ConstituentKey constituentKey : constituentsByKey.keySet()) {
            Constituent constituent = constituentsByKey.get(constituentKey);
            constituent.preloadConstituentValo(constituent.getSourceKey(), realBeginDate, endDate);
        }

        Map<ConstituentKey, ConstituentSerie> results = new HashMap<>();

        for (ConstituentKey constituentKey : constituentsByKey.keySet()) {
            Constituent constituent = constituentsByKey.get(constituentKey);
            int maxMissingValues = offsetManager.getMaxMissingValues(constituent.getFrequencyId());
            // Loading uses the caller's beginDate, not the widened one, together with the
            // constituent's own day offset and missing-value limit.
            ConstituentSerie serie = constituent.loadOrGetConstituentValo(beginDate, endDate, constituent.getDayOffset(), benchmarkStructureManager, maxMissingValues);
            results.put(constituentKey, serie);
        }

        return results;
    }

    @Override
    public MoList getAllEntityMos() {
        MoList entityMos = new MoList();
        for (Constituent constituent : constituentsByKey.values()) {
            entityMos.add(constituent.getEntityMo());
        }
        return entityMos;
    }

    @Override
    public List<Constituent> getAllConstituents() {
        Collection<Constituent> values = constituentsByKey.values();
        List<Constituent> sorted = new ArrayList<>(values);
        sorted.sort(new ConstituentComparator());
        return sorted;
    }

    @Override
    public List<Constituent> getConstituents(Date date) {
        Collection<Constituent> values = constituentsByKey.values();
        List<Constituent> result = new ArrayList<>();
        for (Constituent constituent : values) {
            if (DateUtils.isStrictlyMaxBetween(date, constituent.getConstituentBeginDate(), constituent.getConstituentEndDate())) {
                result.add(constituent);
            }
        }

        // Matching constituents come back in ConstituentComparator order, latest begin date first.
        result.sort(new ConstituentComparator());

        return result;
    }

    @Override
    public MultiValuesHashMap<Integer, Constituent> getConstituentsByComposition() {
        Collection<Constituent> constituents = constituentsByKey.values();
        MultiValuesHashMap<Integer, Constituent> constituentsByComposition = new MultiValuesHashMap<>();
        for (Constituent constituent : constituents) {
            // Constituents sharing a composition id end up under the same map key.
            constituentsByComposition.add(constituent.getComposition(), constituent);
        }
        return constituentsByComposition;
    }

    private static class ConstituentComparator implements Comparator<Constituent> {
        @Override
        public int compare(Constituent c1, Constituent c2) {
            // Arguments are swapped, so the order is descending: later begin dates first, then
            // higher entity type id, then higher entity id; only constituents equal on all three
            // compare as 0.
            int compare = DateUtils.compare(c2.getConstituentBeginDate(), c1.getConstituentBeginDate());

            if (compare == 0) {
                compare = c2.getEntityTypeId().compareTo(c1.getEntityTypeId());
            }
            if (compare == 0) {
                compare = c2.getEntityId().compareTo(c1.getEntityId());
            }

            return compare;
        }
    }
}
