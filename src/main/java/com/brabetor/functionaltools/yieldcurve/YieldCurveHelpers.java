/*
 * Static helpers that read yield points and derive a yield at a target maturity from a list of
 * curve points. A point's yield is its YIELD_VALUE, or its ZC_YIELD_VALUE when that is null.
 * search sorts the caller's list in place, finds the points on either side of the target, and
 * passes both bounds to a Functor. interpolateValue and copyNearestValue are two Functor policies,
 * linear interpolation and nearest point, and each returns whatever the Functor left.
 * interpolateCurve interpolates on its own and returns the maturity together with the yield.
 */
package com.brabetor.functionaltools.yieldcurve;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.KeyPair;
import com.brabetor.metamodel.functions.rate.YieldCurvePointType;
import com.brabetor.metamodel.instrument.utils.KeyRatePoint;

import java.util.List;

public class YieldCurveHelpers {

	public static final double ONE_MONTH_MATURITY = KeyRatePoint.TENOR_POINT_MATURITY_1M;

	/**
	 * Either rate passed in may be null when that side has no point and no default was
	 * substituted.
	 */
	public interface Functor {
		void process(double minMaturity, Double minParRate, double maxMaturity, Double maxParRate);
	}

	/**
	 * Uses exact Double equality on maturity, so a point only matches when its stored value is
	 * identical; returns null when nothing matches.
	 */
	public static Double getYieldValue(Double maturity, List<ManagedObject> curvePoints) {
		for (ManagedObject yieldPointMo : curvePoints) {
			if (maturity.equals(yieldPointMo.get(YieldCurvePointType.MATURITY))) {
				return getYieldValue(yieldPointMo);
			}
		}
		return null;
	}

	public static Double getYieldValue(ManagedObject yieldPointMo) {
		Double value = yieldPointMo.get(YieldCurvePointType.YIELD_VALUE);
		if (value != null) {
			return value;
		}
		return yieldPointMo.get(YieldCurvePointType.ZC_YIELD_VALUE);
	}

	// Finds the curve points around the given maturity; a missing lower bound falls back to the
	// default yield at the one-month maturity.
	public static void search(Double maturity, List<ManagedObject> curvePoints, Double defaultYieldValue, Functor functor) {
		// Sorts ascending by maturity; this reorders the list the caller passed in.
		curvePoints.sort(new MoFieldComparator(YieldCurvePointType.MATURITY, true));

		ManagedObject minYieldPointMo = null;
		ManagedObject maxYieldPointMo = null;

		// min moves forward to each point at or below the target, and the loop stops on the first
		// point strictly above it, leaving that point in max. For maturities 1, 2, 5 and target 3,
		// min is 2 and max is 5. For target 5, min is 5 and max is null. A null or NaN target
		// stops on the first point.
		for (ManagedObject yieldPointMo : curvePoints) {
			maxYieldPointMo = yieldPointMo;
			Double maxMaturity = DoubleUtils.getDouble(maxYieldPointMo.get(YieldCurvePointType.MATURITY));
			if (DoubleUtils.isNaNOrNull(maturity) || DoubleUtils.isLesserThan(maturity, maxMaturity)) {
				break;
			}
			minYieldPointMo = maxYieldPointMo;
			maxYieldPointMo = null;
		}

		double maxMaturity = 0;
		Double maxParRate = null;
		if (maxYieldPointMo != null) {
			maxParRate = getYieldValue(maxYieldPointMo);
			maxMaturity = DoubleUtils.getDouble(maxYieldPointMo.get(YieldCurvePointType.MATURITY));
		}

		double minMaturity = 0;
		Double minParRate = null;
		// With no point at or below the target, a target above one month gets the default yield as
		// a one-month lower bound. Otherwise the default replaces the upper bound at one month,
		// and the first curve point is dropped.
		if (minYieldPointMo == null) {
			if (DoubleUtils.isLesserThan(ONE_MONTH_MATURITY, maturity)) {
				minMaturity = ONE_MONTH_MATURITY;
				minParRate = defaultYieldValue;
			} else {
				maxMaturity = ONE_MONTH_MATURITY;
				maxParRate = defaultYieldValue;
			}
		} else {
			minMaturity = DoubleUtils.getDouble(minYieldPointMo.get(YieldCurvePointType.MATURITY));
			minParRate = getYieldValue(minYieldPointMo);
		}

		functor.process(minMaturity, minParRate, maxMaturity, maxParRate);
	}

	/**
	 * Before the first point it returns that point's own maturity and yield, past the last point
	 * it returns the last point, and for an empty list it returns null.
	 */
	public static KeyPair<Double, Double> interpolateCurve(Double expectedMaturity, List<ManagedObject> curvePointMos) {
		curvePointMos.sort(new MoFieldComparator(YieldCurvePointType.MATURITY, true));
		ManagedObject previousPointMo = null;
		for (Object curvePoint : curvePointMos) {
			ManagedObject curvePointMo = (ManagedObject) curvePoint;
			Double maturity = curvePointMo.get(YieldCurvePointType.MATURITY);
			if (maturity >= expectedMaturity) {
				if (previousPointMo == null) {
					return new KeyPair<>(maturity, getYieldValue(curvePointMo));
				}
				Double previousMaturity = previousPointMo.get(YieldCurvePointType.MATURITY);
				double previousYield = DoubleUtils.getDouble(getYieldValue(previousPointMo));
				double yield = DoubleUtils.getDouble(getYieldValue(curvePointMo));
				// Points (1, 2.0) and (3, 4.0) with expected maturity 2 give slope 1 and intercept
				// 1, so the yield is 3.0.
				Double interpolatedYield = interpolate(expectedMaturity, previousMaturity, previousYield, maturity, yield);
				return new KeyPair<>(expectedMaturity, interpolatedYield);
			}
			previousPointMo = curvePointMo;
		}
		if (previousPointMo != null) {
			Double previousMaturity = previousPointMo.get(YieldCurvePointType.MATURITY);
			return new KeyPair<>(previousMaturity, getYieldValue(previousPointMo));
		}
		return null;
	}

	public static double interpolateValue(double maturity, List<ManagedObject> curvePoints, Double defaultValue) {
		// A one-slot array lets the lambda hand its result back to this method.
		final Double[] value = new Double[] { null };
		search(maturity, curvePoints, defaultValue, (minMaturity, minParRate, maxMaturity, maxParRate) -> {
			if (minParRate == null) {
				if (maxParRate == null) {
					return;
				}
				value[0] = maxParRate;
			} else if (maxParRate == null) {
				value[0] = minParRate;
			} else if (maxMaturity == maturity) {
				value[0] = maxParRate;
			} else {
				value[0] = interpolate(maturity, minMaturity, minParRate, maxMaturity, maxParRate);
			}
		});
		return DoubleUtils.getDouble(value[0]);
	}

	public static double copyNearestValue(double keyPointMaturity, MoList filteredPoints, Double defaultValue) {
		final Double[] value = new Double[] { null };
		search(keyPointMaturity, filteredPoints, defaultValue, (minMaturity, minParRate, maxMaturity, maxParRate) -> {
			if (minParRate == null) {
				if (maxParRate == null) {
					return;
				}
				value[0] = maxParRate;
			} else if (maxParRate == null) {
				value[0] = minParRate;
			} else if (DoubleUtils.substract(maxMaturity, keyPointMaturity) <= DoubleUtils.substract(keyPointMaturity, minMaturity)) {
				value[0] = maxParRate;
			} else {
				value[0] = minParRate;
			}
		});
		return DoubleUtils.getDouble(value[0]);
	}

	/**
	 * Evaluates the straight line through the two points at maturity; the slope and intercept are
	 * computed from the previous point.
	 */
	private static Double interpolate(double maturity, double previousMaturity, double previousParRate, double nextMaturity, double nextParRate) {
		double slope = (nextParRate - previousParRate) / (nextMaturity - previousMaturity);
		double yZero = previousParRate - (previousMaturity * slope);
		return maturity * slope + yZero;
	}
}
