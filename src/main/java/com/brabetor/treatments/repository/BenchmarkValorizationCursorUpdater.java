/*
 * After a benchmark valorization, sets the BENCHMARK_VALUATION result cursor of the treatment's
 * benchmark so that it spans the earliest to the latest weighting date of that benchmark. The
 * existing cursor row is updated in place, or a new row is inserted when none matched.
 */
package com.brabetor.treatments.repository;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.metamodel.benchmark.BenchmarkWeightingsType;
import com.brabetor.metamodel.impact.ResultCursorType;
import com.brabetor.metamodel.impact.TResultCursorType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.treatments.impact.ResultCursorUpdater;

import java.util.Date;

public class BenchmarkValorizationCursorUpdater implements ResultCursorUpdater {

    @Override
    public void moveCursors(ManagedObject treatmentMo, Db db) {
        Integer benchmarkId = treatmentMo.get(BenchmarkValorizationTreatmentType.BENCHMARK_ID);
        // Two separate aggregate queries over the same benchmark's weightings give the minimum and
        // the maximum BWEI_DATE.
        Date weightingsBeginDate = db.getAggregateBuilder(BenchmarkWeightingsType.INSTANCE, Constraints.equal(BenchmarkWeightingsType.BENCHMARK_ID, benchmarkId))
                .getMinQuery(BenchmarkWeightingsType.BWEI_DATE)
                .getUniqueValue();
        Date weightingsEndDate = db.getAggregateBuilder(BenchmarkWeightingsType.INSTANCE, Constraints.equal(BenchmarkWeightingsType.BENCHMARK_ID, benchmarkId))
                .getMaxQuery(BenchmarkWeightingsType.BWEI_DATE)
                .getUniqueValue();
        // A null minimum means the benchmark has no weightings, so the cursors are left untouched.
        // The maximum comes from the same rows, so it is null in exactly the same case.
        if (weightingsBeginDate == null) {
            return;
        }

        // update() returns the number of affected rows, so any count above zero means a cursor row
        // for this result type and benchmark already existed.
        boolean cursorHasBeenUpdated = db.getUpdateBuilder(ResultCursorType.INSTANCE,
                Constraints.and(
                        Constraints.equal(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.BENCHMARK_VALUATION),
                        Constraints.equal(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK),
                        Constraints.equal(ResultCursorType.ENTITY_ID, benchmarkId))
                )
                .update(ResultCursorType.FROM_DATE, weightingsBeginDate)
                .update(ResultCursorType.TO_DATE, weightingsEndDate)
                .getUpdater()
                .update() > 0;


        // Weightings on dates d1, d2 and d3 give a new row with FROM_DATE d1 and TO_DATE d3 for
        // this benchmark.
        if (!cursorHasBeenUpdated) {
            db.getCreateBuilder(ResultCursorType.INSTANCE)
                    .insert(ResultCursorType.RESULT_TYPE_ID, TResultCursorType.BENCHMARK_VALUATION)
                    .insert(ResultCursorType.ENTITY_TYPE_ID, TEntityTypeType.BENCHMARK)
                    .insert(ResultCursorType.ENTITY_ID, benchmarkId)
                    .insert(ResultCursorType.FROM_DATE, weightingsBeginDate)
                    .insert(ResultCursorType.TO_DATE, weightingsEndDate)
                    .getCreator()
                    .create();
        }
    }
}
