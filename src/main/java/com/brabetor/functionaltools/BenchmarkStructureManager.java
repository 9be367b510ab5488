package com.brabetor.functionaltools;

import com.brabetor.benchmark.BenchmarkStructure;
import com.brabetor.benchmark.OpenDaysCache;
import com.brabetor.benchmark.constituent.Constituent;
import com.brabetor.benchmark.constituent.FrequencyByPeriod;
import com.brabetor.core.services.StatelessService;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.core.util.period.Period;
import com.brabetor.treatments.TechnicalMessageHandler;

import java.util.List;

/**
 * Interface to manage benchmark structures
 */
public interface BenchmarkStructureManager extends StatelessService<BenchmarkStructureManager> {

    /**
     * Retrieves the structure of a Benchmark using this benchmark, for both  periods entity benchmarks and Pooled
     * constituents.
     *
     * @param benchId the benchmark identifier
     * @param failurePolicy How to consider failure during the Blend calculation
     * @param auditMessages message handler for received messages
     * @param cache the cache containing grouped open days information
     * @param lookupPeriod the period used to load constituent
     * @return the structure of the benchmark
     */
    public BenchmarkStructure getStructure(Integer benchId, BenchmarkStructure.FailurePolicy failurePolicy, TechnicalMessageHandler auditMessages, OpenDaysCache cache, Period lookupPeriod);

    /**
     * Retrieves the structure of a Benchmark using this benchmark, for both periods entity benchmarks and Pooled
     * constituents.
     *
     * @param benchId the benchmark identifier
     * @param period period of time within which the benchmark's structure is calculated
     * @param failurePolicy How to consider failure during the Blend calculation
     * @param auditMessages message handler for received messages
     * @return the structure of the benchmark
     */
    public BenchmarkStructure getStructure(Integer benchId, Period period, BenchmarkStructure.FailurePolicy failurePolicy, TechnicalMessageHandler auditMessages);

    /**
     * Retrieves the frequency of a Benchmark.
     *
     * @param period period of time within which the benchmark's structure is calculated
     * @param allConstituents Constituents used in the benchmark
     * @param failurePolicy How to consider failure during the Blend calculation
     * @param auditMessages message handler for received messages
     * @return the frequency of the benchmark
     */
    public Integer getBenchmarkFrequency(
            Period period,
            MultiValuesHashMap<Integer, Constituent> allConstituents,
            BenchmarkStructure.FailurePolicy failurePolicy,
            TechnicalMessageHandler auditMessages);

    /**
     * Create a list of {@link FrequencyByPeriod} objects from the constituent Slots for each composite benchmarks
     * involved in the blend.
     *
     * @param pooledConstituentsPerComposite A map of Slots associated with the composite id which composed the blend of blend.
     * @param auditMessages message handler for received messages
     * @param isGipsBestPractice How to consider failure during the Blend calculation
     * @return the list of frequencies by period
     */
    public List<FrequencyByPeriod> createFrequencyByPeriod(
            MultiValuesHashMap<Integer, Constituent> pooledConstituentsPerComposite,
            TechnicalMessageHandler auditMessages, BenchmarkStructure.FailurePolicy isGipsBestPractice);
}
