/*
 * Supplies SQL constraints on benchmark rows: one compares the benchmark id strictly with the
 * all-benchmarks id, and one excludes the EQA blank benchmark id.
 */
package com.brabetor.metamodel.typology.internaltypology;

import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.metamodel.benchmark.BenchmarkType;

public class BenchmarkConstraints {

	public static Constraint get() {
		// Because the comparison is strict, a row whose id equals ALL_BENCHMARKS_ID never matches.
		return Constraints.strictlyGreaterThan(new ValueOperand((Object) BenchmarkType.ALL_BENCHMARKS_ID, BenchmarkType.BENCH_ID));
	}

	public static Constraint getWithoutEQABlankBenchmark() {
		return Constraints.notEqual(BenchmarkType.BENCH_ID, BenchmarkType.EQA_BLANK_BENCHMARK_ID);
	}

}
