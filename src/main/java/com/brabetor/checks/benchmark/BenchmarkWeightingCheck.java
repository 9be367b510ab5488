/*
 * Plugs benchmark weighting validation into the object-check framework. For each benchmark
 * processed, it builds a fresh WeightingsChecker and restricts it to that benchmark's weightings
 * dated within the given period. It then streams their dates and weights through the query factory
 * and lets the checker write its findings to the report. No state lives between calls.
 */
package com.brabetor.checks.benchmark;

import com.brabetor.checks.weightings.WeightingsChecker;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.checks.MoCheck;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.sql.select.QueryBuilderFactory;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.benchmark.BenchmarkWeightingsType;

import java.util.Date;

/**
 * This implements verification of benchmark weightings. The verification is delegated to {@link WeightingsChecker}
 */
public class BenchmarkWeightingCheck implements MoCheck {

    @Override
    public ObjectType getTargetType() {
        return BenchmarkType.INSTANCE;
    }

    @Override
    public ObjectType[] getOtherExpectedTypes() {
        // No object types are needed beyond the benchmark itself.
        return new ObjectType[0];
    }

    /**
     * Nothing to clear, since each process call uses its own checker.
     */
    @Override
    public void reset() {
    }

    @Override
    public void process(ManagedObject benchmark, Date beginDate, Date endDate, ReadOnlyMoSet source,
            QueryBuilderFactory queryBuilderFactory, MoReport report) {

        WeightingsChecker weightingsChecker = new WeightingsChecker();
        // The period constraint is set before createStream, which reads the weightings by date and
        // weight; the check then runs over that stream.
        weightingsChecker.createPeriodConstraint(beginDate, endDate, (Integer) benchmark.get((Field) BenchmarkType.BENCH_ID),
                BenchmarkWeightingsType.BENCHMARK_ID, BenchmarkWeightingsType.BWEI_DATE);
        weightingsChecker.createStream(queryBuilderFactory, BenchmarkWeightingsType.INSTANCE, BenchmarkWeightingsType.BWEI_DATE,
                BenchmarkWeightingsType.WEIGHT);
        // The "benchmark" label is passed to the checker together with the report it fills.
        weightingsChecker.executeCheckAndFillReport(benchmark, report, "benchmark");
    }
}
