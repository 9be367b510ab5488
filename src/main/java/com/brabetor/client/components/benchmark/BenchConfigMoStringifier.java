/*
 * Turns a benchmark managed object into display text: empty for a null object or a missing id, a
 * dash for the all-benchmarks entry, and otherwise whatever the stringifier registered for the
 * benchmark type returns.
 */
package com.brabetor.client.components.benchmark;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.metamodel.benchmark.BenchmarkType;

public class BenchConfigMoStringifier implements MoStringifier {

	@Override
	public String toString(ManagedObject benchMo, ReadOnlyMoSet moSet) {
		if (benchMo == null) {
			return "";
		}

		Integer benchId = benchMo.get(BenchmarkType.BENCH_ID);
		if (benchId == null) {
			return "";
		}

		// The catch-all entry is caught here so it never reaches the type's registered
		// stringifier.
		if (BenchmarkType.ALL_BENCHMARKS_ID.equals(benchId)) {
			return "-";
		}

		MoStringifier defaultBmkStringifier = TypeStringifiers.getStringifier(BenchmarkType.INSTANCE);
		return defaultBmkStringifier.toString(benchMo, moSet);
	}

}
