/*
 * Parses text into a Double with a shared DecimalFormat, returning null for the configured null
 * word. A reused ParsePosition, guarded by a lock on the format, lets it reject both unparseable
 * input and input with trailing characters.
 */
package com.brabetor.di.parsers;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.ParsePosition;

public class DoubleParser implements Parser {

	public static final ParserFactory FACTORY = fp -> new DoubleParser(fp.getDecimalFormat(), fp.getNullValue());

	private final DecimalFormat decimalFormat;
	private final String nullValue;
	private final ParsePosition parsePosition = new ParsePosition(0);

	private DoubleParser(DecimalFormat decimalFormat, String nullValue) {
		this.decimalFormat = decimalFormat;
		this.nullValue = nullValue;
	}

	@Override
	public Object parse(String value) throws InvalidValueException {
		if (null != value && value.equalsIgnoreCase(nullValue)) {
			return null;
		} else {
			if (null != value) {
				// Normalises exponent notation, so "1.5e+3" becomes "1.5E3"; every lowercase e in
				// the value is uppercased.
				value = value.replace('e', 'E').replaceAll("E\\+", "E");
			}
			synchronized (decimalFormat) {
				Number number;
				try {
					parsePosition.setIndex(0);
					number = decimalFormat.parse(value, parsePosition);
					// Index 0 means nothing was consumed; an index short of the length, such as 2
					// for "12abc", means trailing text.
					if (parsePosition.getIndex() == 0) {
						throw new ParseException("Unparseable number: \"" + value + "\"", parsePosition.getErrorIndex());
					} else if (null != value && parsePosition.getIndex() != value.length()) {
						throw new ParseException("Truncated number: \"" + value + "\"", parsePosition.getIndex());
					}
				} catch (ParseException e) {
					throw new InvalidValueException(value, decimalFormat.toLocalizedPattern());
				}
				return number.doubleValue();
			}
		}
	}


}
