/*
 * Renders a benchmark as text following the user's stored stringification preference, which
 * StringifierType.getStringifier uses to choose among the benchmark type's registered stringifier
 * and field stringifiers over the benchmark code and name.
 */
package com.brabetor.client.components.benchmark;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.UserPreferencesManager;
import com.brabetor.gui.mo.combo.filterable.StringifierType;
import com.brabetor.metamodel.benchmark.BenchmarkType;

public class BenchmarkCodeNameStringifier implements MoStringifier {

	@Override
	public String toString(ManagedObject benchmarkMo, ReadOnlyMoSet moSet) {
		if (benchmarkMo == null) {
			return "";
		}

		// The preference is read again on every call, so a change applies to the next rendering.
		StringifierType stringifierType = UserPreferencesManager.retrieveBenchmarkStringification();
		MoStringifier defaultStringifier = TypeStringifiers.getStringifier(BenchmarkType.INSTANCE);
		// With no stored preference the registered stringifier is used as it is, and the code and
		// name field stringifiers are never built.
		if (stringifierType == null) {
			return defaultStringifier.toString(benchmarkMo, moSet);
		} else {
			MoStringifier codeStringifier = new MoFieldStringifier(BenchmarkType.BENCH_CODE);
			MoStringifier nameStringifier = new MoFieldStringifier(BenchmarkType.BENCH_NAME);

			MoStringifier stringifier = StringifierType.getStringifier(stringifierType, defaultStringifier, codeStringifier,
					nameStringifier);
			return stringifier.toString(benchmarkMo, moSet);
		}

	}

}
