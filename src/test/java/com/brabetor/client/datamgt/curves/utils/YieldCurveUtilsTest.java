package com.brabetor.client.datamgt.curves.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The maturities text of the yield curve generation points, read and written back.
 */
public class YieldCurveUtilsTest {

	@Test
	public void maturitiesEndingWithASeparatorAreWrittenBack() {
		assertEquals("1Y; 5Y", YieldCurveUtils.getStringifiedMaturities(YieldCurveUtils.parseMaturities("1Y; 5; ")));
	}
}
