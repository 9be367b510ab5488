package com.brabetor.core.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The plain machine-readable format is not taken over by the grouped display format of the same
 * precision.
 */
public class DoubleUtilsTest {

	@Test
	public void toStringKeepsThePlainFormatAfterTheDisplayFormat() {
		DoubleUtils.resetPools();
		DoubleUtils.createdisplayDoubleFormat(3);
		assertEquals("1234.5", DoubleUtils.toString(1234.5, 3));
	}
}
