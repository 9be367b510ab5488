package com.brabetor.interfaces.datamgt.types.model.util;

import java.util.Comparator;

/**
 * Static helpers for ordering typology rows and for comparing floating point values where NaN must
 * match NaN.
 */
public class Comparators {

	/** double epsilon */
	public static final double DOUBLE_EPSILON_8 = 1E-8d;

	/**
	 * Compares two typology rows (Object arrays) on their second element, ignoring
	 * case. Null rows and null values sort first.
	 *
	 * @return the typology comparator
	 */
	public static Comparator getTypologyInstance() {

		// The comparator is raw and stateless, so a new instance per call is not required for
		// correctness; callers may share one.
		return new Comparator() {
			public int compare(Object o1, Object o2) {

				// Any failure, such as a non-array element or a row shorter than two entries,
				// surfaces as an IllegalArgumentException with no message or cause.
				try {

					if (o1 == null && o2 == null) {
						return 0;
					}
					if (o1 == null) {
						return -1;
					}
					if (o2 == null) {
						return 1;
					}
					Object[] array1 = (Object[]) o1;
					Object[] array2 = (Object[]) o2;
					if (array1[1] == null && array2[1] == null) {
						return 0;
					}
					if (array1[1] == null) {
						return -1;
					}
					if (array2[1] == null) {
						return 1;
					}
					// Values of different types are compared through their string form, so numbers
					// order as text: "10" sorts before "9".
					return array1[1].toString().compareToIgnoreCase(array2[1].toString());
				} catch (Exception ex) {
					throw new IllegalArgumentException();
				}

			}
		};

	}

	/**
	 * <p>
	 * Float comparison
	 * </p>
	 * 
	 * @param f1
	 * @param f2
	 * @return true if both numbers are equal, false otherwise.
	 */
	public static boolean equals(float f1, float f2) {
		// Plain == would make NaN unequal to itself; here two NaNs count as equal. Note 0.0f and
		// -0.0f are equal under ==.
		return Float.isNaN(f1) ? Float.isNaN(f2) : f1 == f2;
	}

	// Double Comparison
	/**
	 * <p>
	 * Double comparison
	 * </p>
	 * 
	 * @param d1
	 * @param d2
	 * @return true if both numbers are equal, false otherwise.
	 */
	public static boolean equals(double d1, double d2) {
		return Double.isNaN(d1) ? Double.isNaN(d2) : d1 == d2;
	}

	/**
	 * <p>
	 * Double comparison within the given offset.
	 * </p>
	 * 
	 * @param d1
	 * @param d2
	 * @param offset maximum allowed difference
	 * @return true if the numbers differ by at most the offset (or are both NaN),
	 *         false otherwise.
	 */
	public static boolean equals(double d1, double d2, double offset) {
		// Both NaN gives true, one NaN gives false. With an infinite value the difference is
		// infinite or NaN, so only an infinite offset can match.
		return Double.isNaN(d1) ? Double.isNaN(d2) : Math.abs(d1 - d2) <= offset;
	}

}
