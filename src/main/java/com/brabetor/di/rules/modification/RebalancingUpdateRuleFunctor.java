/*
 * Keeps a benchmark's rebalancing periods chained end to begin and the benchmark row aligned with
 * its latest rebalancing. For each created or updated rebalancing row, run sets the end date of
 * the closest earlier row of the same benchmark to the new begin date, then either sets the new
 * row's end date to the next row's begin date or, when there is no later row, copies the new row's
 * balance type, frequency and portfolio onto the benchmark. Writes go through two lazily built
 * batch updaters whose constraint operands and value accessors are fields, so run sets those
 * fields before each update(). The commit callback applies, closes and clears both updaters, so
 * the next run rebuilds them.
 */
package com.brabetor.di.rules.modification;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.accessors.UpdatableGenericAccessor;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.sql.update.BatchUpdater;
import com.brabetor.di.rules.RulesManager;
import com.brabetor.di.rules.load.LoadFunctor;
import com.brabetor.metamodel.benchmark.BenchmarkRebalancingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;

import java.util.Date;

/**
 * Updater fields persist across run calls until the commit callback clears them, so updates from
 * many rows accumulate into one batch per commit.
 */
public class RebalancingUpdateRuleFunctor implements LoadFunctor.SimpleLoadFunctor {

    /**
     * Null until the first run after a commit; the WHERE clause matches on benchmark id and begin
     * date, and the SET writes END_DATE.
     */
    private BatchUpdater benchmarkRebalancingBatchUpdater;

    /**
     * Bound into the rebalancing updater's WHERE clause when it is built; setting new values
     * before each update() targets a different row with the same updater.
     */
    private final ValueOperand beginDateOperand = new ValueOperand(BenchmarkRebalancingType.BEGIN_DATE);
    private final ValueOperand benchIdRebalancingOperand = new ValueOperand(BenchmarkRebalancingType.BENCHMARK_ID);

    private final UpdatableGenericAccessor<Date> endDateAccessor = new UpdatableGenericAccessor<>();

    /**
     * Built only when a run finds no later rebalancing, so it can stay null for a whole commit
     * cycle.
     */
    private BatchUpdater benchmarkBatchUpdater;

    private final ValueOperand benchIdOperand = new ValueOperand(BenchmarkType.BENCH_ID);
    /**
     * Value holders for the three benchmark columns copied from the latest rebalancing.
     */
    private final UpdatableGenericAccessor<Integer> balanceTypeIdAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> frequencyIdAccessor = new UpdatableGenericAccessor<>();
    private final UpdatableGenericAccessor<Integer> portfolioIdAccessor = new UpdatableGenericAccessor<>();

    @Override
    public void run(ManagedObject newBenchmarkRebalancingMo, RulesManager.RulesContext rulesContext) {
        Db db = rulesContext.getDb();

        initBenchmarkRebalancingBatchUpdater(db);
        // The strict comparisons in both queries leave out every row whose begin date equals this
        // one, including the new row itself.
        Date beginDate = newBenchmarkRebalancingMo.get(BenchmarkRebalancingType.BEGIN_DATE);
        Integer benchId = newBenchmarkRebalancingMo.get(BenchmarkRebalancingType.BENCHMARK_ID);

        // Closest earlier rebalancing of the same benchmark: begin date strictly before the new
        // one, ordered descending, first row or null.
        ManagedObject previousRebalancingMo = db.getQueryBuilder(BenchmarkRebalancingType.INSTANCE,
                Constraints.and(Constraints.equal(BenchmarkRebalancingType.BENCHMARK_ID, benchId),
                        Constraints.strictlyLesserThan(BenchmarkRebalancingType.BEGIN_DATE, beginDate)))
                .orderByDesc(BenchmarkRebalancingType.BEGIN_DATE)
                .select(BenchmarkRebalancingType.END_DATE)
                .getQuery().executeAsMoList().getFirstOrNull();

        // With no earlier row nothing is closed. Example: rows beginning on days 1 and 10 and a
        // new row on day 5 give the day-1 row an end date of day 5.
        if (previousRebalancingMo != null) {
            benchIdRebalancingOperand.setValue(benchId);
            beginDateOperand.setValue(previousRebalancingMo.get(BenchmarkRebalancingType.BEGIN_DATE));

            endDateAccessor.setValue(beginDate);

            benchmarkRebalancingBatchUpdater.update();
        }

        // Closest later rebalancing: begin date strictly after the new one, ordered ascending,
        // first row or null.
        ManagedObject nextRebalancingMo = db.getQueryBuilder(BenchmarkRebalancingType.INSTANCE,
                Constraints.and(Constraints.equal(BenchmarkRebalancingType.BENCHMARK_ID, benchId),
                        Constraints.strictlyGreaterThan(BenchmarkRebalancingType.BEGIN_DATE, beginDate)))
                .orderBy(BenchmarkRebalancingType.BEGIN_DATE)
                .getQuery().executeAsMoList().getFirstOrNull();
        // Continuing the example, the day-10 row is found, so the new day-5 row's end date becomes
        // day 10 and the benchmark is not touched; a new row on day 15 would find no later row and
        // take the else branch.
        if (nextRebalancingMo != null) {
            benchIdRebalancingOperand.setValue(benchId);
            Date nextRebalBeginDate = nextRebalancingMo.get(BenchmarkRebalancingType.BEGIN_DATE);

            beginDateOperand.setValue(beginDate);
            endDateAccessor.setValue(nextRebalBeginDate);

            benchmarkRebalancingBatchUpdater.update();
        } else {
            // Only a row with no later rebalancing pushes its balance type, frequency and
            // portfolio onto the benchmark, so inserting an older rebalancing leaves the benchmark
            // as it was.
            updateBenchmarkWithLastRebalancing(db, newBenchmarkRebalancingMo, benchId);
        }
    }

    private void updateBenchmarkWithLastRebalancing(Db db, ManagedObject newBenchmarkRebalancingMo, Integer benchId) {
        initBenchmarkBatchUpdate(db);
        benchIdOperand.setValue(benchId);

        balanceTypeIdAccessor.setValue(newBenchmarkRebalancingMo.get(BenchmarkRebalancingType.BALANCE_TYPE_ID));
        frequencyIdAccessor.setValue(newBenchmarkRebalancingMo.get(BenchmarkRebalancingType.FREQUENCY_ID));
        portfolioIdAccessor.setValue(newBenchmarkRebalancingMo.get(BenchmarkRebalancingType.PORTFOLIO_ID));

        benchmarkBatchUpdater.update();
    }

    /**
     * Built once per commit cycle with the Db of the first call that needs it; later calls reuse
     * it and only change the operand and accessor values.
     */
    private void initBenchmarkBatchUpdate(Db db) {
        if (this.benchmarkBatchUpdater != null) {
            return;
        }
        this.benchmarkBatchUpdater = db.getUpdateBuilder(BenchmarkType.INSTANCE, Constraints.equal(benchIdOperand))
                .updateWithAccessor(BenchmarkType.BALANCE_TYPE_ID, balanceTypeIdAccessor)
                .updateWithAccessor(BenchmarkType.FREQUENCY_ID, frequencyIdAccessor)
                .updateWithAccessor(BenchmarkType.PORTFOLIO_ID, portfolioIdAccessor)
                .getBatchUpdater();
    }

    /**
     * Both lookups are keyed by the shared operand fields, so one updater serves both the
     * previous-row and new-row end-date writes.
     */
    private void initBenchmarkRebalancingBatchUpdater(Db db) {
        if (this.benchmarkRebalancingBatchUpdater != null) {
            return;
        }
        this.benchmarkRebalancingBatchUpdater = db.getUpdateBuilder(BenchmarkRebalancingType.INSTANCE,
                Constraints.and(
                        Constraints.equal(benchIdRebalancingOperand),
                        Constraints.equal(beginDateOperand)
                ))
                .updateWithAccessor(BenchmarkRebalancingType.END_DATE, endDateAccessor)
                .getBatchUpdater();
    }

    @Override
    public RulesManager.OnCommitFunctor getOnCommitFunctor() {
        // Applies the rebalancing end dates before the benchmark updates, then closes each updater
        // and sets it to null so the next run builds a fresh one from its own Db.
        return (followupHandler) -> {
            // Null when no run happened since the last commit; the benchmark updater below is also
            // null when every run found a later rebalancing.
            if (benchmarkRebalancingBatchUpdater != null) {
                benchmarkRebalancingBatchUpdater.applyAll();
                benchmarkRebalancingBatchUpdater.close();
                benchmarkRebalancingBatchUpdater = null;
            }

            if (benchmarkBatchUpdater != null) {
                benchmarkBatchUpdater.applyAll();
                benchmarkBatchUpdater.close();
                benchmarkBatchUpdater = null;
            }
        };
    }
}
