/*
 * Collects benchmarks and their dependencies, computes a dependency level and an earliest launch
 * date for each one, and returns the benchmarks grouped by level. registerBenchmark creates or
 * reuses one entity per id. registerBenchmarkDependency links a benchmark to the benchmark it
 * depends on, which puts the dependant above its parents and lets launch dates flow from parents
 * to children. Levels and launch dates are updated on every call, so geBenchmarksPerLevels only
 * sorts and groups the current state.
 */
package com.brabetor.treatments.repository.processor.benchmark;

import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BenchmarkDependenciesSorter {

    /**
     * Holds one entity per benchmark id; the parent and child sets rely on this, because
     * BenchmarkEntity does not override equals and so compares by identity.
     */
    HashMap<Integer, BenchmarkEntity> availableBenchmarks = new HashMap<>();


    /**
     * Sorts by level, then files each entity under its level key; for example, A with no parent
     * goes to 0, B depending on A goes to 1, and C depending on A and B goes to 2.
     */
    public MultiValuesHashMap<Integer, BenchmarkEntity> geBenchmarksPerLevels() {
        MultiValuesHashMap<Integer, BenchmarkEntity> dependenciesPerLevel = new MultiValuesHashMap<>();

        List<BenchmarkEntity> benchmarkEntities = new ArrayList<>(availableBenchmarks.values());
        Collections.sort(benchmarkEntities);
        for (BenchmarkEntity benchmarkEntity : benchmarkEntities) {
            dependenciesPerLevel.add(benchmarkEntity.level, benchmarkEntity);
        }
        return dependenciesPerLevel;
    }

    public void registerBenchmark(int benchmarkId, Date resultsFromDate, Date resultsToDate, Date launchFromDate) {
        BenchmarkEntity benchmarkEntity;
        // When a benchmark is registered again, the results dates from the first call are kept and
        // only the launch date can move earlier.
        if (availableBenchmarks.containsKey(benchmarkId)) {
            benchmarkEntity = availableBenchmarks.get(benchmarkId);
        } else {
            benchmarkEntity = new BenchmarkEntity(benchmarkId, resultsFromDate, resultsToDate);
            availableBenchmarks.put(benchmarkId, benchmarkEntity);
        }
        benchmarkEntity.setLaunchFromDate(launchFromDate);
    }

    /**
     * The benchmark named by dependentBenchmarkId must already be registered, otherwise the lookup
     * gives null as the parent; benchmarkId itself is registered here if needed.
     */
    public void registerBenchmarkDependency(int benchmarkId, int dependentBenchmarkId, Date launchFromDate, Date resultsFromDate, Date resultsToDate) {
        registerBenchmark(benchmarkId, resultsFromDate, resultsToDate, launchFromDate);
        BenchmarkEntity parentBenchmarkEntity = availableBenchmarks.get(dependentBenchmarkId);
        BenchmarkEntity currentBenchmarkEntity = availableBenchmarks.get(benchmarkId);
        currentBenchmarkEntity.addParent(parentBenchmarkEntity);

    }


    public static class BenchmarkEntity implements Comparable<BenchmarkEntity> {

        private final int benchmarkId;
        private final Set<BenchmarkEntity> parentDependencies = new HashSet<>();
        private final Set<BenchmarkEntity> childrenDependencies = new HashSet<>();
        private final Date resultsFromDate;
        private final Date resultsToDate;
        private int level = 0;
        private Date launchFromDate;

        BenchmarkEntity(int benchmarkId, Date resultsFromDate, Date resultsToDate) {
            this.benchmarkId = benchmarkId;
            this.resultsFromDate = resultsFromDate;
            this.resultsToDate = resultsToDate;
        }

        public int getBenchmarkId() {
            return benchmarkId;
        }

        void setLaunchFromDate(Date date) {
            // The launch date is never earlier than the benchmark's own results start: a request
            // for day 5 with results from day 10 gives day 10. The value is stored and pushed to
            // the children only when it is before the current launch date, so launch dates only
            // move earlier.
            Date eligibleDate = DateUtils.maxDate(date, resultsFromDate);
            if (DateUtils.isBefore(eligibleDate, launchFromDate)) {
                launchFromDate = eligibleDate;
                for (BenchmarkEntity childrenDependency : childrenDependencies) {
                    childrenDependency.setLaunchFromDate(launchFromDate);
                }
            }
        }

        public Date getLaunchFromDate() {
            return launchFromDate;
        }

        public Date getResultsToDate() {
            return resultsToDate;
        }

        private void addParent(BenchmarkEntity parentBenchmarkEntity) {
            if (!parentDependencies.contains(parentBenchmarkEntity)) {
                parentDependencies.add(parentBenchmarkEntity);
                setLaunchFromDate(parentBenchmarkEntity.getLaunchFromDate());
            }
            // The level is recomputed even when the parent was already known; the parent then
            // records this entity as a child, which again pulls this entity's launch date to no
            // later than the parent's.
            adjustLevel();
            parentBenchmarkEntity.addChildren(this);
        }

        private void addChildren(BenchmarkEntity childBenchmarkEntity) {
            if (!childrenDependencies.contains(childBenchmarkEntity)) {
                childrenDependencies.add(childBenchmarkEntity);
                childBenchmarkEntity.setLaunchFromDate(this.getLaunchFromDate());
            }
        }

        private void adjustLevel() {
            if (parentDependencies.isEmpty()) {
                level = 0;
            } else {
                int maxLevel = 0;
                for (BenchmarkEntity parentDependency : parentDependencies) {
                    if (parentDependency.level > maxLevel) {
                        maxLevel = parentDependency.level;
                    }
                }
                // One above the deepest parent; the children are then re-levelled so the change
                // cascades down the dependency chain.
                level = maxLevel + 1;
                for (BenchmarkEntity childrenDependency : childrenDependencies) {
                    childrenDependency.adjustLevel();
                }
            }
        }

        @Override
        public int hashCode() {
            return benchmarkId;
        }

        @Override
        public int compareTo(BenchmarkEntity benchmarkEntity) {
            if (benchmarkEntity == null) {
                // A null argument sorts after this entity; otherwise entities are ordered by
                // ascending level.
                return -1;
            }
            return IntegerUtils.compare(level, benchmarkEntity.level);
        }
    }

}
