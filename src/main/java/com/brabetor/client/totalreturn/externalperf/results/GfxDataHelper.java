package com.brabetor.client.totalreturn.externalperf.results;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.portfolio.TotalReturnElementaryResultType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Utils to finsih the graphics dataset.
 *
 */
class GfxDataHelper {

	/**
	 * Gfx data dataset is initially loaded with in the job {@link TotalReturnElementaryResultType} (pf and ref
	 * elementary performance). Fill the gfx dataset {@link TotalReturnCumulType} managedObject set with the cumulated
	 * perf calculated from the elementary perf.
	 *
	 * @param moSet memory MoSet.
	 */
	static void computeCumulatedPerfs(final MoSet moSet) {

		final List<ManagedObject> resultMos = moSet.getAll(TotalReturnElementaryResultType.INSTANCE);

		// Sort the gfx dataset by end date (for the cumulated perf graph sementics).
		Collections.sort(resultMos, new MoFieldComparator(TotalReturnElementaryResultType.END_DATE));

		// Try to get the first mo in the set or false if the resultMos set is empty.
		boolean isLogarithmic = false;
		// The first result decides the mode for the whole set; an empty set counts as arithmetic
		// and yields no cumulated rows.
		if (!resultMos.isEmpty()) {
			final ManagedObject resultMo = resultMos.get(0);
			isLogarithmic = resultMo.get(TotalReturnElementaryResultType.IS_LOGARITHMIC);
		}

		final List<ManagedObject> cumuls;
		// Performance is arithmetic
		if (!isLogarithmic) {
			cumuls = computeArithmeticCumulated(resultMos);
		} else {
			cumuls = computeLogCumulated(resultMos);
		}

		// Replaces any earlier cumulated rows, so repeated calls do not pile up points.
		moSet.reset(new ObjectType[] { TotalReturnCumulType.INSTANCE }, cumuls);

	}

	/**
	 * Compute geometric cumulated perf from the elementary perf.
	 * @param resultMos mos containing elementary perfs
	 * @return mos containing geometric cumulated perfs.
	 */
	private static List<ManagedObject> computeLogCumulated(final List<ManagedObject> resultMos) {

		int idx = 0;

		final List<ManagedObject> returnCumulMos = new ArrayList<>();

		// Log returns add up, so the running total starts at zero; elementary values 0.01 and 0.02
		// give cumulated 0.01 then 0.03.
		Double ptfPerf = 0d;
		Double refPerf = 0d;

		for (final ManagedObject resultMo : resultMos) {

			final Double perfPtf = resultMo.get(TotalReturnElementaryResultType.PTF_PERF);
			final Double perfRef = resultMo.get(TotalReturnElementaryResultType.REF_PERF);
			ptfPerf = DoubleUtils.sum(perfPtf, ptfPerf);
			refPerf = DoubleUtils.sum(perfRef, refPerf);

			// Keys are 0, 1, 2 and so on in end date order, unique within one computation.
			final ManagedObjectBuilder builder = ManagedObjectBuilder
					.init(TotalReturnCumulType.INSTANCE, KeyBuilder.createSingle(TotalReturnCumulType.INSTANCE, idx++))
					.set(TotalReturnCumulType.END_DATE,
							resultMo.get(TotalReturnElementaryResultType.END_DATE))
					.set(TotalReturnCumulType.PTF_PERF, ptfPerf)
					.set(TotalReturnCumulType.IS_LOGARITHMIC, true);

			// A missing reference value leaves REF_PERF unset on that point, while the running
			// reference total continues.
			if (perfRef != null) {
				builder.set(TotalReturnCumulType.REF_PERF, refPerf);
			}

			final ManagedObject returnCumulMo = builder.getMo();
			returnCumulMos.add(returnCumulMo);
		}

		return returnCumulMos;
	}

	/**
	 * Compute arithmetic cumulated perf from the elementary perf.
	 * @param resultMos mos containing elementary perfs
	 * @return mos containing arithmetic cumulated perfs.
	 */
	private static List<ManagedObject> computeArithmeticCumulated(final List<ManagedObject> resultMos) {

		int idx = 0;

		final List<ManagedObject> returnCumulMos = new ArrayList<>();

		// Simple returns compound through growth factors starting at one; 0.10 then 0.10 gives 1.1
		// times 1.1 = 1.21, stored as 0.21.
		Double ptfPerf = 1d;
		Double refPerf = 1d;
		for (final ManagedObject resultMo : resultMos) {

			final Double perfPtf = resultMo.get(TotalReturnElementaryResultType.PTF_PERF);
			final Double perfRef = resultMo.get(TotalReturnElementaryResultType.REF_PERF);
			ptfPerf = DoubleUtils.multiply(DoubleUtils.sum(perfPtf, 1d), ptfPerf);
			refPerf = DoubleUtils.multiply(DoubleUtils.sum(perfRef, 1d), refPerf);

			final ManagedObjectBuilder builder = ManagedObjectBuilder
					.init(TotalReturnCumulType.INSTANCE, KeyBuilder.createSingle(TotalReturnCumulType.INSTANCE, idx++))
					.set(TotalReturnCumulType.END_DATE,
							resultMo.get(TotalReturnElementaryResultType.END_DATE))
					.set(TotalReturnCumulType.PTF_PERF, DoubleUtils.sum(ptfPerf, -1d))
					.set(TotalReturnCumulType.IS_LOGARITHMIC, false);

			if (perfRef != null) {
				builder.set(TotalReturnCumulType.REF_PERF, DoubleUtils.sum(refPerf, -1d));
			}

			final ManagedObject returnCumulMo = builder.getMo();
			returnCumulMos.add(returnCumulMo);
		}

		return returnCumulMos;
	}

}
