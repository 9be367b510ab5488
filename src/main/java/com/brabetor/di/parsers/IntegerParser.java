/*
 * Parses decimal text into an Integer via Integer.valueOf, returning null for the configured null
 * word.
 */
package com.brabetor.di.parsers;

public class IntegerParser implements Parser {

	public static final ParserFactory FACTORY = fp -> new IntegerParser(fp.getNullValue());

	private final String nullValue;

	private IntegerParser(String nullValue) {
		this.nullValue = nullValue;
	}

	@Override
	public Object parse(String value) throws InvalidValueException {
		try {
			if (null != value && value.equalsIgnoreCase(nullValue)) {
				return null;
			} else {
				// Null, whitespace-padded or out-of-range input such as "2147483648" throws
				// NumberFormatException, reported as InvalidValueException.
				return Integer.valueOf(value);
			}
		} catch (NumberFormatException e) {
			throw new InvalidValueException(value, "Integer");
		}
	}


}
