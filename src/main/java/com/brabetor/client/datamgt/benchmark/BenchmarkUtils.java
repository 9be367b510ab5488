/*
 * Builds a benchmark's display name with the stringifier that the description handler supplies for
 * the benchmark type.
 */
package com.brabetor.client.datamgt.benchmark;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.benchmark.BenchmarkType;

public class BenchmarkUtils {

	public static String getBenchName(
			ManagedObject benchMo, MoDescriptionHandler descriptionHandler) {
		MoStringifier benchStringifier = descriptionHandler
				.getStringifier(BenchmarkType.INSTANCE);
		// The stringifier's context set holds only this benchmark.
		MoSet moSet = MoSetBuilder.init().add(benchMo).getMoSet();
		return benchStringifier.toString(benchMo, moSet);
	}

}
