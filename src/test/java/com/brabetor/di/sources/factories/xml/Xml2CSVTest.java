/*
 * Runs Xml2CSV.dump with a record path and one relative XPath column, and checks that a sibling
 * element between two records does not end the reading.
 */
package com.brabetor.di.sources.factories.xml;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.io.StringWriter;

import org.dom4j.DocumentHelper;
import org.junit.Test;

public class Xml2CSVTest {

	@Test
	public void recordFollowedByAnotherElementIsKept() throws Exception {
		StringWriter csv = new StringWriter();

		// Each item gives its a value followed by the separator, while the note element is not a
		// record.
		Xml2CSV.dump(new StringReader("<root><items><item><a>1</a></item><note>x</note><item><a>2</a></item></items></root>"),
				csv, new org.dom4j.XPath[] { DocumentHelper.createXPath("a") }, "root/items/item");

		assertEquals("1;\n2;\n", csv.toString());
	}
}
