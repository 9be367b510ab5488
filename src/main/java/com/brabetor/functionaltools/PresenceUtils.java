/*
 * Classifies a Brinson result row by whether it has an instrument and whether its portfolio and
 * benchmark weights are present. A weight counts as present when DoubleUtils.isNaNOrNull is false,
 * so a NaN weight counts the same as a missing one.
 */
package com.brabetor.functionaltools;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.metamodel.results.BrinsonResultData;

public class PresenceUtils {
	
	/**
	 * Reads the instrument field that the result type's attribution result defines; any non-null
	 * value counts.
	 */
	public static boolean isInstrument(ManagedObject resultMo, BrinsonResultData resultType) {
		return resultMo.get(resultType.getAttrResult().getInstrumentField()) != null;
	}
	
	public static boolean isInPortfolioAndBenchmark(ManagedObject resultMo, BrinsonResultData resultType) {
		return isInPortfolio(resultMo, resultType) && isInBenchmark(resultMo, resultType);
	}

	/**
	 * True for a row held only by the benchmark, e.g. portfolio weight NaN and benchmark weight
	 * 0.05.
	 */
	public static boolean isOffPortfolio(ManagedObject resultMo, BrinsonResultData resultType) {
		return !isInPortfolio(resultMo, resultType) && isInBenchmark(resultMo, resultType);
	}

	public static boolean isOffBenchmark(ManagedObject resultMo, BrinsonResultData resultType) {
		return isInPortfolio(resultMo, resultType) && !isInBenchmark(resultMo, resultType);
	}

	/**
	 * These overloads test a raw weight instead of a row, so a weight of 0.0 still counts as held.
	 */
	public static boolean isOffPortfolio(Double ptfWeight) {
		return DoubleUtils.isNaNOrNull(ptfWeight);
	}

	public static boolean isOffBenchmark(Double bmkWeight) {
		return DoubleUtils.isNaNOrNull(bmkWeight);
	}

	/**
	 * Private, while isInBenchmark is public; callers outside use isOffPortfolio or
	 * isInPortfolioAndBenchmark instead.
	 */
	private static boolean isInPortfolio(ManagedObject resultMo, BrinsonResultData resultType) {
		DoubleField ptfWeightField = resultType.getPortfWeightingField();
		return !DoubleUtils.isNaNOrNull(resultMo.get(ptfWeightField));
	}

	public static boolean isInBenchmark(ManagedObject resultMo, BrinsonResultData resultType) {
		DoubleField bmkWeightField = resultType.getBenchWeightingField();
		return !DoubleUtils.isNaNOrNull(resultMo.get(bmkWeightField));
	}

}
