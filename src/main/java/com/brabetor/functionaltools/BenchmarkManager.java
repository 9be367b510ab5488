package com.brabetor.functionaltools;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.services.StatelessService;
import com.brabetor.core.sql.Db;
import com.brabetor.core.util.KeyPair;
import com.brabetor.functionaltools.calculationoptions.EntityConfiguration;
import com.brabetor.functionaltools.util.Currency;

import java.util.Date;
import java.util.List;

/**
 * Interface to manage Benchmarks
 */
public interface BenchmarkManager extends StatelessService<BenchmarkManager> {

    /**
     * Retrieves the name of a benchmark
     *
     * @param benchmarkId identifier of the benchmark
     * @return name of the benchmark with id {@code benchmarkId}
     */
    public String getBenchmarkName(Integer benchmarkId);

    /**
     * Retrieves the code of a benchmark
     *
     * @param benchId identifier of the benchmark
     * @return code of the benchmark with id {@code benchId}
     */
    public String getBenchmarkCode(Integer benchId);

    /**
     * Retrieves the currency of a benchmark
     *
     * @param benchId identifier of the benchmark
     * @return the currency of the benchmark with id {@code benchId}
     */
    public Currency getBenchmarkCurrency(Integer benchId);

    /**
     * Retrieves the currency used for valuation of a benchmark.
     *
     * @param benchmarkId identifier of the benchmark
     * @return the currency used for valuation of the benchmark with id {@code benchmarkId}
     */
    public Currency getBenchmarkCurrencyValuationPoint(Integer benchmarkId);

    /**
     * Get the configuration of a benchmark.
     *
     * @param benchId identifier of the benchmark
     * @return the configuration of the benchmark with id {@code benchId}
     */
    public EntityConfiguration getBenchConfiguration(Integer benchId);

    /**
     * Retrieves the MOs from REF_BENCHMARK_DEFS related to index used for the calculation of the weight of a benchmark
     *
     * @param benchId    identifier of the benchmark
     * @param compoDate compo date
     * @return list of the MOs from the benchmarks definitions
     */
    public List<ManagedObject> getIndexMos(Integer benchId, Date compoDate);

    /**
     * Retrieves the MOs from REF_BENCHMARK_DEFS related to underlying composite index referencing from this benchmark
     *
     * @param benchId identifier of the benchmark
     * @return list of the MOs from the benchmarks definitions
     */
    public List<ManagedObject> getFilteredIndexMos(Integer benchId);

    /**
     * Retrieves a benchmark
     *
     * @param benchId identifier of the benchmark
     * @return corresponding MO from REF_BENCHMARKS
     */
    public ManagedObject getBenchmark(Integer benchId);

    /**
     * Retrieves a benchmark with @code code found by user with id = @code userId
     *
     * @param code code of the benchmark
     * @param userId identifier of the user
     * @return corresponding MO from REF_BENCHMARKS
     */
    public ManagedObject getBenchmark(String code, int userId);
    /**
     * Indicates whether if a benchmark is a blend of blends
     *
     * @param benchId identifier of the benchmark
     * @return true if the benchmark is a blend of blends, false otherwise
     */
    public boolean isBlendOfBlends(Integer benchId);

    /**
     * Retrieves the MOs from REF_BENCHMARK_DEFS where {@code entityType} and {@code entityId} correspond to
     * {@code ENTITY_TYPE} and {@code ENTITY_ID}, and when the time period between {@code beginDate} and {@code endDate}
     * overlaps with the period between the {@code BEGIN_DATE} and the {@code END_DATE} of the benchmark definition
     *
     * @param entityType Entity type identifier of the entity
     * @param entityId ID of the entity
     * @param beginDate begin date of the reference period
     * @param endDate end date of the reference period
     * @return MoList containing the matching MOs
     */
    public MoList getBenchmarkDefinitionMosUsing(Integer entityType, Integer entityId, Date beginDate, Date endDate);

    /**
     * Find the benchmark used as reference for the given slot of the given composite.
     * @param compositeId the composite id
     * @param referenceId a slot id ({@link com.brabetor.metamodel.benchmark.BenchmarkType#ALL_BENCHMARKS_ID} included).
     * @param theoricalBeginDate the theoreticalBeginDate for the refernce slot we are looking for.
     * @return the benchmark id used as reference for the given slot belonging to the composite, and it's begin date or a pair
     * of nulls if the reference for the slot id doesn't exist and the slot is not {@link com.brabetor.metamodel.benchmark.BenchmarkType#ALL_BENCHMARKS_ID all benchmarks}.
     */
    public KeyPair<Integer, Date> getGipsCompositeBenchmarkIdWithDate(int compositeId, int referenceId, Date theoricalBeginDate);

    /**
     * Get all Gips associations between composite and slots for the composite, where the given benchmark is used in the period defined
     * between {@code theoreticalBeginDate} and {@code theoreticalEndDate}.
     *
     * @param theoreticalBeginDate first date of the period
     * @param theoreticalEndDate end date of the period
     * @param benchmarkId id of the benchmark
     *
     * @return list of GIPS_REFERENCE_ASSOCS mos containing the Gips association composite -> slots where {@code benchmarkId}
     * is used in the period between {@code theoreticalBeginDate} and {@code theoreticalEndDate}
     */
    public MoList getGipsCompositeAssocsUsingBenchmark(int benchmarkId, Date theoreticalBeginDate, Date theoreticalEndDate);

    /**
     * Get all benchmarks used by the slot to compute the slot of a composite.
     *
     * @param compositeId the composite id
     * @param referenceId a slot id ({@link com.brabetor.metamodel.benchmark.BenchmarkType#ALL_BENCHMARKS_ID} included).
     * @param theoreticalBeginDate the theoreticalBeginDate for the reference slot we are looking for.
     * @param theoreticalEndDate the end for the reference slot we are looking for.
     * @return the list of benchmarks id used for the given slot belonging to the composite, with their begin dates or an empty list
     */
    public MoList getBenchmarksForCompositeAndSlot(Integer referenceId, Integer compositeId, Date theoreticalBeginDate, Date theoreticalEndDate);

    /**
     * Get the last weighting date of the benchmark in parameter.
     * @param benchId The benchmark identifier
     * @param db db
     * @return the last weighting date or {@code null} if it doesn't exist.
     */
    Date getLastBenchmarkWeightingDate(int benchId, Db db);

}
