/*
 * The first assertion checks that #PTF# takes the row's "Fund A" and that @userName takes
 * "j$smith" with its dollar sign kept as text. The second checks that a lone "#1" is left as
 * written.
 */
package com.brabetor.interfaces.reporting.utils;

import static org.junit.Assert.assertEquals;

import com.brabetor.interfaces.reporting.types.inputdata.NewValuesInputRowData;

import org.junit.Test;

public class ReportingUtilsTest {

	@Test
	public void namingConventionWithALoneMarkerAndADollarInTheUserNameIsValuated() {
		NewValuesInputRowData row = new NewValuesInputRowData(new String[] { "PTF" }, new String[] { "Fund A" });
		ReportingUtils.UserNameFunctor userName = userId -> "j$smith";

		assertEquals("Fund A by j$smith", ReportingUtils.valuateString("#PTF# by @userName", row, 1, false, false, userName, null));
		assertEquals("Fund A Report #1", ReportingUtils.valuateString("#PTF# Report #1", row, 1, false, false, userName, null));
	}
}
