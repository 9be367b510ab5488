/*
 * Derives each loaded benchmark's type from the entity types of its definition rows. A row whose
 * entity type is not INDEX settles the type at 1. Otherwise the first INDEX row of a benchmark
 * asks the database whether any stored component of that benchmark is not INDEX. Types build up in
 * a map keyed by benchmark id, and the commit hook writes them to the benchmark table in batches.
 * Finished benchmarks are then dropped, while the benchmark still being loaded keeps its entry
 * across commits.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.metamodel.benchmark.BenchmarkDefinitionType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.typology.TEntityTypeType;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Computes the benchmark type of each loaded benchmark from the entity types of its definitions
 * and writes it on commit: 1 if any component has an entity type other than 4, 0 otherwise.
 */
public class BenchmarkTypeUpdateRuleFunctor implements LoadFunctor.SimpleLoadFunctor {

    /**
     * Holds only the values 0 or 1; entries for the current benchmark outlive a commit.
     */
    private final Map<Integer, Integer> benchmarkTypeById = new HashMap<>();
    /**
     * Taken from the first run's context and reused by the commit hook.
     */
    private Db db;
    /**
     * A change of benchmark id between consecutive calls counts as the end of the previous
     * benchmark.
     */
    private Integer currentBenchmark = null;
    private final Set<Integer> finishedBenchmarks = new HashSet<>();

    @Override
    public void run(ManagedObject newBenchmarkDefinitionMo, RulesManager.RulesContext rulesContext) {
        if (db == null) {
            db = rulesContext.getDb();
        }
        Integer benchmarkId = newBenchmarkDefinitionMo.get(BenchmarkDefinitionType.BENCHMARK_ID);
        // Gives 1 when this row's entity type differs from INDEX, and 0 otherwise.
        int benchmarkType = !IntegerUtils.equals(TEntityTypeType.INDEX,
                newBenchmarkDefinitionMo.get(BenchmarkDefinitionType.ENTITY_TYPE_ID)) ? 1 : 0;
        if (!Utils.equals(currentBenchmark, benchmarkId)) {
            finishedBenchmarks.add(currentBenchmark);
            currentBenchmark = benchmarkId;
        }

        // A non-INDEX row overwrites any earlier 0 recorded for the same benchmark.
        if (IntegerUtils.equals(1, benchmarkType)) {
            benchmarkTypeById.put(benchmarkId, benchmarkType);
            return;
        }

        // Only the first INDEX row of a benchmark runs the query. Later INDEX rows leave the
        // stored value alone, so a 1 is never lowered. Example: INDEX row, with no stored
        // non-INDEX parts, gives 0; a following non-INDEX row raises it to 1; a further INDEX row
        // keeps 1.
        if (!benchmarkTypeById.containsKey(benchmarkId)) {
            // look for any stored component of this benchmark with an entity type other than 4
            boolean isBlendOfBlends = db.getQueryBuilder(BenchmarkDefinitionType.INSTANCE,
                            Constraints.and(
                                    Constraints.equal(BenchmarkDefinitionType.BENCHMARK_ID, benchmarkId),
                                    Constraints.notEqual(BenchmarkDefinitionType.ENTITY_TYPE_ID, TEntityTypeType.INDEX)
                            ))
                    .getQuery()
                    .executeAsMoList()
                    .isNotEmpty();
            benchmarkTypeById.put(benchmarkId, isBlendOfBlends ? 1 : 0);
        }
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        return followupHandler -> {
            if (!benchmarkTypeById.isEmpty()) {
                ValueOperand benchmarkIdOperand = new ValueOperand(BenchmarkType.BENCH_ID);
                UpdatableGenericAccessor<Integer> benchmarkTypeAccessor = new UpdatableGenericAccessor<>();
                // Each update() matches one benchmark by id through the shared operand and writes
                // the accessor's type.
                BatchUpdater benchmarkBatchUpdater = db.getUpdateBuilder(BenchmarkType.INSTANCE,
                        Constraints.equal(BenchmarkType.BENCH_ID, benchmarkIdOperand))
                        .updateWithAccessor(BenchmarkType.BENCHMARK_TYPE, benchmarkTypeAccessor)
                        .getBatchUpdater();
                try {
                int i = 0;
                for (Map.Entry<Integer, Integer> benchmarkIdAndType : benchmarkTypeById.entrySet()) {
                    benchmarkIdOperand.setValue(benchmarkIdAndType.getKey());
                    benchmarkTypeAccessor.setValue(benchmarkIdAndType.getValue());
                    benchmarkBatchUpdater.update();
                    // Flushes after the 1st, 101st, 201st entry and so on. With 250 entries,
                    // flushes follow entries 1, 101 and 201, and the final applyAll writes the
                    // remaining 49.
                    if (i % 100 == 0) {
                        benchmarkBatchUpdater.applyAll();
                    }
                    i++;
                }
                benchmarkBatchUpdater.applyAll();
                } finally {
                    benchmarkBatchUpdater.close();
                }
                // Runs after the writes; the current benchmark stays in the map so its later
                // definitions reuse the stored type instead of querying again.
                for (Integer finishedBenchmark : finishedBenchmarks) {
                    benchmarkTypeById.remove(finishedBenchmark);
                }
            }
        };
    }

}
