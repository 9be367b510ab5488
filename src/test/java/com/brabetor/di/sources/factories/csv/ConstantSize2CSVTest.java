/*
 * Converts fixed-width text to CSV through ConstantSize2CSV.dump and checks that a blank line
 * between records does not stop the conversion.
 */
package com.brabetor.di.sources.factories.csv;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import org.junit.Test;

public class ConstantSize2CSVTest {

	@Test
	public void recordsAfterBlankLineAreKept() throws Exception {
		StringWriter csv = new StringWriter();

		// Widths 2;2 split AB12 into AB and 12, and the blank line yields no row.
		ConstantSize2CSV.dump(new StringReader("AB12\n\nCD34\n"), csv, "2;2", ';');

		assertEquals("AB;12\nCD;34\n", csv.toString());
	}
}
