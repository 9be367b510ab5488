package com.brabetor.di.formats;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Column filters of a format, as typed in the mapping screen, applied to the column values of the
 * imported lines.
 */
public class FilterFactoryTest {

	@Test
	public void aColumnFilterKeepsOnlyTheValuesItNames() {
		// a space after the operator
		assertTrue(FilterFactory.compileFilter("= DONE").accept("DONE"));
		assertFalse(FilterFactory.compileFilter("!= DONE").accept("DONE"));
		// a value holding the letters of an operator
		assertTrue(FilterFactory.compileFilter("= NOT_STARTED").accept("NOT_STARTED"));
		assertFalse(FilterFactory.compileFilter("= NOT_STARTED").accept("DONE"));
		// a group in parentheses
		assertFalse(FilterFactory.compileFilter("NOT (= A OR = B)").accept("A"));
		assertTrue(FilterFactory.compileFilter("NOT (= A OR = B)").accept("C"));
		// a dot in a LIKE pattern is a dot
		assertTrue(FilterFactory.compileFilter("LIKE 1.5%").accept("1.50"));
		assertFalse(FilterFactory.compileFilter("LIKE 1.5%").accept("125"));
	}
}
