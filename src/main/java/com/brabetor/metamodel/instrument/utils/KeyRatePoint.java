/*
 * Holds a fixed table of key-rate tenor points, each pairing a maturity in years with four
 * DoubleField metadata fields: a KRD field, an LKRD field, and an absolute duration field and an
 * absolute curve field from AttxKeyRatesEffectsType. The table is built once when the class loads.
 * Three static views are derived from it: the KRD fields in table order, the LKRD fields in table
 * order, and a map from maturity to its point. Callers either walk those views or look a point up
 * with one of the TENOR_POINT_MATURITY constants.
 */
package com.brabetor.metamodel.instrument.utils;

import static com.brabetor.metamodel.instrument.KeyRatesType.*;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.metamodel.results.AttxKeyRatesEffectsType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class KeyRatePoint {

	// tenor points shorter than a year : one week, one month, etc
	public static final Double TENOR_POINT_MATURITY_1W = 0.020833d;
	/**
	 * Sub-year maturities are fractions of a year rounded to six decimals. One month is 1/12 =
	 * 0.0833333..., stored as 0.083333, and two months is 2/12, stored as 0.166667. One week is a
	 * quarter of the one-month value, 1/48 = 0.0208333....
	 */
	public static final Double TENOR_POINT_MATURITY_1M = 0.083333d;
	public static final Double TENOR_POINT_MATURITY_2M = 0.166667d;
	public static final Double TENOR_POINT_MATURITY_3M = 0.25d;
	public static final Double TENOR_POINT_MATURITY_6M = 0.5d;
	public static final Double TENOR_POINT_MATURITY_9M = 0.75d;
	public static final Double TENOR_POINT_MATURITY_1Y = 1.0d;

	public static final Double TENOR_POINT_MATURITY_2Y = 2.0d;
	public static final Double TENOR_POINT_MATURITY_3Y = 3.0d;
	public static final Double TENOR_POINT_MATURITY_4Y = 4.0d;
	public static final Double TENOR_POINT_MATURITY_5Y = 5.0d;
	public static final Double TENOR_POINT_MATURITY_7Y = 7.0d;
	public static final Double TENOR_POINT_MATURITY_10Y = 10.0d;
	public static final Double TENOR_POINT_MATURITY_15Y = 15.0d;
	public static final Double TENOR_POINT_MATURITY_20Y = 20.0d;
	public static final Double TENOR_POINT_MATURITY_25Y = 25.0d;
	public static final Double TENOR_POINT_MATURITY_30Y = 30.0d;
	public static final Double TENOR_POINT_MATURITY_40Y = 40.0d;
	public static final Double TENOR_POINT_MATURITY_50Y = 50.0d;

	/**
	 * Nineteen points in ascending maturity, and this order is the order of krdFields() and
	 * lKrdFields(). Arrays.asList gives a fixed-size list.
	 */
	public static final List<KeyRatePoint> KEY_RATE_POINTS = Arrays.asList( //
			new KeyRatePoint(TENOR_POINT_MATURITY_1W, KRD_1W, LKRD_1W, AttxKeyRatesEffectsType.ABS_DURATION_KR_1W, AttxKeyRatesEffectsType.ABS_CURVE_KR_1W), //
			new KeyRatePoint(TENOR_POINT_MATURITY_1M, KRD_1M, LKRD_1M, AttxKeyRatesEffectsType.ABS_DURATION_KR_1M, AttxKeyRatesEffectsType.ABS_CURVE_KR_1M), //
			new KeyRatePoint(TENOR_POINT_MATURITY_2M, KRD_2M, LKRD_2M, AttxKeyRatesEffectsType.ABS_DURATION_KR_2M, AttxKeyRatesEffectsType.ABS_CURVE_KR_2M), //
			new KeyRatePoint(TENOR_POINT_MATURITY_3M, KRD_3M, LKRD_3M, AttxKeyRatesEffectsType.ABS_DURATION_KR_3M, AttxKeyRatesEffectsType.ABS_CURVE_KR_3M), //
			new KeyRatePoint(TENOR_POINT_MATURITY_6M, KRD_6M, LKRD_6M, AttxKeyRatesEffectsType.ABS_DURATION_KR_6M, AttxKeyRatesEffectsType.ABS_CURVE_KR_6M), //
			new KeyRatePoint(TENOR_POINT_MATURITY_9M, KRD_9M, LKRD_9M, AttxKeyRatesEffectsType.ABS_DURATION_KR_9M, AttxKeyRatesEffectsType.ABS_CURVE_KR_9M), //
			new KeyRatePoint(TENOR_POINT_MATURITY_1Y, KRD_1Y, LKRD_1Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_1Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_1Y), //
			new KeyRatePoint(TENOR_POINT_MATURITY_2Y, KRD_2Y, LKRD_2Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_2Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_2Y), //
			new KeyRatePoint(TENOR_POINT_MATURITY_3Y, KRD_3Y, LKRD_3Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_3Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_3Y), //
			new KeyRatePoint(TENOR_POINT_MATURITY_4Y, KRD_4Y, LKRD_4Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_4Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_4Y), //
			new KeyRatePoint(TENOR_POINT_MATURITY_5Y, KRD_5Y, LKRD_5Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_5Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_5Y), //
			new KeyRatePoint(TENOR_POINT_MATURITY_7Y, KRD_7Y, LKRD_7Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_7Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_7Y), //
			new KeyRatePoint(TENOR_POINT_MATURITY_10Y, KRD_10Y, LKRD_10Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_10Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_10Y), //
			new KeyRatePoint(TENOR_POINT_MATURITY_15Y, KRD_15Y, LKRD_15Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_15Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_15Y), //
			new KeyRatePoint(TENOR_POINT_MATURITY_20Y, KRD_20Y, LKRD_20Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_20Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_20Y), //
			new KeyRatePoint(TENOR_POINT_MATURITY_25Y, KRD_25Y, LKRD_25Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_25Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_25Y), //
			new KeyRatePoint(TENOR_POINT_MATURITY_30Y, KRD_30Y, LKRD_30Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_30Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_30Y), //
			new KeyRatePoint(TENOR_POINT_MATURITY_40Y, KRD_40Y, LKRD_40Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_40Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_40Y), //
			new KeyRatePoint(TENOR_POINT_MATURITY_50Y, KRD_50Y, LKRD_50Y, AttxKeyRatesEffectsType.ABS_DURATION_KR_50Y, AttxKeyRatesEffectsType.ABS_CURVE_KR_50Y) //
	);

	/**
	 * These three must stay below KEY_RATE_POINTS. Static initializers run top to bottom, so
	 * declared above it they would index a null list and fail with a NullPointerException during
	 * class initialization.
	 */
	private static final List<DoubleField> KRD_POINTS = indexKrdFields(KEY_RATE_POINTS);
	private static final List<DoubleField> LKRD_POINTS = indexLkrdFields(KEY_RATE_POINTS);
	/**
	 * Keys are boxed Doubles compared with equals, which compares exact bit values. A lookup only
	 * hits when given the same value as a table maturity, so 1.0 / 12 is 0.08333333333333333 and
	 * misses the stored 0.083333.
	 */
	private static final Map<Double, KeyRatePoint> KEYRATE_FIELDS_BY_MATURITY = indexAnalyticsByTenorPoint(KEY_RATE_POINTS);

	private final Double maturity;

	private final DoubleField krdField;

	private final DoubleField lkrdField;

	private final DoubleField durationField;

	private final DoubleField curveField;

	/**
	 * Private, so the nineteen table entries are the only instances.
	 */
	private KeyRatePoint(Double maturity, DoubleField krdFields, DoubleField lkrdFields, DoubleField durationField, DoubleField curveField) {
		super();
		this.maturity = maturity;
		this.krdField = krdFields;
		this.lkrdField = lkrdFields;
		this.durationField = durationField;
		this.curveField = curveField;
	}

	/**
	 * Looks the point up by exact maturity. For a maturity not in the table, get returns null and
	 * the chained call throws NullPointerException: getKrd(0.1) fails, while
	 * getKrd(TENOR_POINT_MATURITY_1M) returns KRD_1M.
	 */
	public static DoubleField getKrd(Double maturity) {
		return KEYRATE_FIELDS_BY_MATURITY.get(maturity).getKrdField();
	}

	/**
	 * Uses the same lookup as getKrd and fails the same way on an unknown maturity, but returns
	 * the LKRD field.
	 */
	public static DoubleField getLkrd(Double maturity) {
		return KEYRATE_FIELDS_BY_MATURITY.get(maturity).getLkrdField();
	}

	/**
	 * Returns the same list instance on every call, holding one KRD field per point in ascending
	 * maturity, so index i matches KEY_RATE_POINTS.get(i).
	 */
	public static List<DoubleField> krdFields() {
		return KRD_POINTS;
	}

	public static List<DoubleField> lKrdFields() {
		return LKRD_POINTS;
	}

	/**
	 * Returns the shared map itself, with one entry per table point; its iteration order follows
	 * HashMap hashing, not maturity.
	 */
	public static Map<Double, KeyRatePoint> analyticsByTenorPoint() {
		return KEYRATE_FIELDS_BY_MATURITY;
	}

	public DoubleField getKrdField() {
		return krdField;
	}

	public DoubleField getLkrdField() {
		return lkrdField;
	}

	public Double getMaturity() {
		return maturity;
	}

	public DoubleField getDurationField() {
		return durationField;
	}

	public DoubleField getCurveField() {
		return curveField;
	}

	private static List<DoubleField> indexKrdFields(List<KeyRatePoint> keyRatePoints) {
		List<DoubleField> krdFields = new ArrayList<DoubleField>();
		for (KeyRatePoint keyRatePoint : keyRatePoints) {
			krdFields.add(keyRatePoint.krdField);
		}
		return krdFields;
	}

	private static List<DoubleField> indexLkrdFields(List<KeyRatePoint> keyRatePoints) {
		List<DoubleField> lKrdFields = new ArrayList<DoubleField>();
		for (KeyRatePoint keyRatePoint : keyRatePoints) {
			lKrdFields.add(keyRatePoint.lkrdField);
		}
		return lKrdFields;
	}

	/**
	 * A later point would overwrite an earlier one with an equal maturity. The table's maturities
	 * are all distinct, so the map ends with nineteen entries.
	 */
	private static Map<Double, KeyRatePoint> indexAnalyticsByTenorPoint(List<KeyRatePoint> keyRatePoints) {
		Map<Double, KeyRatePoint> keyRateByMaturity = new HashMap<Double, KeyRatePoint>();
		for (KeyRatePoint keyRatePoint : keyRatePoints) {
			keyRateByMaturity.put(keyRatePoint.maturity, keyRatePoint);
		}
		return keyRateByMaturity;
	}

}
