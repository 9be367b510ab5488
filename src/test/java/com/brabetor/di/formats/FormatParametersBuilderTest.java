/*
 * Checks the FormatParameters that FormatParametersBuilder.create builds from SAX attributes. It
 * feeds them to the factories of the double, boolean and date-time parsers and also reads the
 * flags directly. Each test fills formatAttributes through set, using SourceFormatType field names
 * as attribute names, and then builds the parameters once. assertRefused counts a
 * Parser.InvalidValueException as a refusal.
 */
package com.brabetor.di.formats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brabetor.core.metamodel.Field;
import com.brabetor.di.metamodel.format.SourceFormatType;
import com.brabetor.di.parsers.BooleanParser;
import com.brabetor.di.parsers.DateTimeParser;
import com.brabetor.di.parsers.DoubleParser;
import com.brabetor.di.parsers.Parser;

import java.util.GregorianCalendar;

import org.junit.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * The parameters read from the attributes of a format's "format" element, as FormatAndSourceParser
 * hands them over, used by the engine's value parsers the way a load uses them.
 */
public class FormatParametersBuilderTest {

	/**
	 * JUnit 4 creates a new instance for each test method, so attributes set by one test never
	 * reach another.
	 */
	private final AttributesImpl formatAttributes = new AttributesImpl();

	private void set(Field field, String value) {
		// The local and qualified names are both the field's name, with an empty namespace and the
		// CDATA type, as a SAX parser reports a plain attribute.
		formatAttributes.addAttribute("", field.getName(), field.getName(), "CDATA", value);
	}

	private static void assertRefused(Parser parser, String value) {
		// fail sits inside the try, but its AssertionError is not an InvalidValueException, so an
		// accepted value still fails the test.
		try {
			parser.parse(value);
			fail("accepted " + value);
		} catch (Parser.InvalidValueException expected) {
		}
	}

	@Test
	public void aFormatWithoutParametersReadsPlainValues() throws Exception {
		FormatParameters parameters = FormatParametersBuilder.create(formatAttributes);

		Parser doubles = DoubleParser.FACTORY.create(parameters);
		assertEquals(1234.5, (Double) doubles.parse("1234.5"), 0.0);
		// With no attributes, exponent notation is accepted: "1.5e+3" gives 1500.0.
		assertEquals(1500.0, (Double) doubles.parse("1.5e+3"), 0.0);
		// An empty cell parses to null rather than being refused.
		assertNull(doubles.parse(""));
		Parser booleans = BooleanParser.FACTORY.create(parameters);
		assertEquals(Boolean.TRUE, booleans.parse("TRUE"));
		// Without a TRUE_VALUE attribute, Y is not a boolean.
		assertRefused(booleans, "Y");
		assertTrue(parameters.shouldFailOnTrueDoubles());
		assertFalse(parameters.isReadOnly());
		// Only a lower bound is checked, because the default frequency is not fixed here.
		assertTrue(parameters.getCommitFrequency() >= 1);
	}

	@Test
	public void theFormatsOwnParametersOverrideTheDefaults() throws Exception {
		set(SourceFormatType.DECIMAL_SEPARATOR, ",");
		// Space: one of the grouping separators the format screen offers (CharactersType.GROUPING)
		set(SourceFormatType.GROUPING_SEPARATOR, " ");
		set(SourceFormatType.DATE_PATTERN, "dd/MM/yyyy");
		set(SourceFormatType.TIME_PATTERN, "HH:mm");
		set(SourceFormatType.TRUE_VALUE, "Y");
		set(SourceFormatType.FALSE_VALUE, "N");
		set(SourceFormatType.NULL_VALUE, "N/A");
		set(SourceFormatType.ALLOW_TRUE_DOUBLE, "true");
		set(SourceFormatType.COMMIT_FREQUENCY, "0");
		set(SourceFormatType.IS_READ_ONLY, "true");
		FormatParameters parameters = FormatParametersBuilder.create(formatAttributes);

		Parser doubles = DoubleParser.FACTORY.create(parameters);
		// With a space for grouping and a comma for decimals, "1 234,5" parses to 1234.5.
		assertEquals(1234.5, (Double) doubles.parse("1 234,5"), 0.0);
		// The null marker was set as N/A and matches "n/a", so case is ignored.
		assertNull(doubles.parse("n/a"));
		Parser booleans = BooleanParser.FACTORY.create(parameters);
		// "n" matches FALSE_VALUE N regardless of case, while "true" is refused once TRUE_VALUE is
		// Y.
		assertEquals(Boolean.FALSE, booleans.parse("n"));
		assertRefused(booleans, "true");
		Parser dates = DateTimeParser.FACTORY.create(parameters);
		// The date and time patterns combine with a space between them; a value holding only the
		// date still parses, to midnight. GregorianCalendar counts months from 0.
		assertEquals(new GregorianCalendar(2020, 0, 31, 13, 45).getTime(), dates.parse("31/01/2020 13:45"));
		assertEquals(new GregorianCalendar(2020, 0, 31).getTime(), dates.parse("31/01/2020"));
		// A year-first date does not match the dd/MM/yyyy pattern.
		assertRefused(dates, "2020-01-31");
		assertFalse(parameters.shouldFailOnTrueDoubles());
		assertTrue(parameters.isReadOnly());
		// a commit every 0 lines would never commit: read as every line
		assertEquals(1, parameters.getCommitFrequency());
	}

	@Test
	public void theNoneSeparatorTurnsGroupingOff() throws Exception {
		set(SourceFormatType.NUMERICAl_PATTERN, "#,##0.00");
		set(SourceFormatType.GROUPING_SEPARATOR, "*");
		// With * as the grouping separator, the commas of #,##0.00 no longer allow grouped input:
		// 1234.50 parses to 1234.5 and 1,234.50 is refused.
		Parser doubles = DoubleParser.FACTORY.create(FormatParametersBuilder.create(formatAttributes));
		assertEquals(1234.5, (Double) doubles.parse("1234.50"), 0.0);
		assertRefused(doubles, "1,234.50");
	}
}
