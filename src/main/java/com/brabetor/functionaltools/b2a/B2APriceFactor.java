package com.brabetor.functionaltools.b2a;

import com.brabetor.core.util.DoubleUtils;

/**
 * A B2A Factor is a type of factor calculated on each date of an A's factsheet (ie navMo)
 * From a B with a/several coupon(s) (backfill), at the point of its incorporation into A shareclass. <br/>
 * The final B's NAV is used, to calculate the factor at threshold date.
 */

public class B2APriceFactor {
	private final Double value;

	/**
	 * Backs NULL_FACTOR, whose value 1 leaves prices unchanged.
	 */
	private B2APriceFactor() {
		this.value = 1d;
	}

	public B2APriceFactor(Double navBOnThresholdDate, Double navAInBCurrencyOnThresholdDate) {
		// Ratio of B's NAV to A's NAV in B's currency on the threshold date, e.g. 120 / 100 gives
		// 1.2.
		this.value = DoubleUtils.divide(navBOnThresholdDate, navAInBCurrencyOnThresholdDate);
	}

	public Double getValue() {
		return value;
	}

	public final static B2APriceFactor NULL_FACTOR = new B2APriceFactor();
}
