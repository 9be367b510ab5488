/*
 * Parses decimal text into a Long via Long.valueOf, with the configured null word yielding null.
 */
package com.brabetor.di.parsers;

public class LongParser implements Parser {

	public static final ParserFactory FACTORY = fp -> new LongParser(fp.getNullValue());

	private final String nullValue;

	private LongParser(String nullValue) {
		this.nullValue = nullValue;
	}

	@Override
	public Object parse(String value) throws InvalidValueException {
		try {
			if (null != value && value.equalsIgnoreCase(nullValue)) {
				return null;
			} else {
				// Null, padded or overflowing input throws NumberFormatException, which is
				// rethrown as InvalidValueException.
				return Long.valueOf(value);
			}
		} catch (NumberFormatException e) {
			throw new InvalidValueException(value, "Long");
		}
	}


}
