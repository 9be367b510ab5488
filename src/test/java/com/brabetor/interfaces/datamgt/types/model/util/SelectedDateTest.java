package com.brabetor.interfaces.datamgt.types.model.util;

import static org.junit.Assert.assertEquals;

import java.util.Date;

import org.junit.Test;

/**
 * A null date is an open bound, later than any date.
 */
public class SelectedDateTest {

	@Test
	public void nullIsLaterThanAnyDate() {
		assertEquals(-1, SelectedDate.compare(null, new Date(0)));
		assertEquals(+1, SelectedDate.compare(new Date(0), null));
	}
}
