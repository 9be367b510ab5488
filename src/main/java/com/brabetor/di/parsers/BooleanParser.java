/*
 * Turns a text token into Boolean.TRUE, Boolean.FALSE or null by case-insensitive matches against
 * three configured words, and rejects everything else, including a null input.
 */
package com.brabetor.di.parsers;

public class BooleanParser implements Parser {

	public static final ParserFactory FACTORY = f -> new BooleanParser(f.getTrueValue(), f.getFalseValue(), f.getNullValue());

	private final String trueValue;
	private final String falseValue;
	private final String nullValue;

	private BooleanParser(String trueValue, String falseValue, String nullValue) {
		this.trueValue = trueValue;
		this.falseValue = falseValue;
		this.nullValue = nullValue;
	}

	@Override
	public Object parse(String value) throws InvalidValueException {
		// The null word is checked first, so if it equals the true or false word, that token
		// yields null.
		if (null != value && value.equalsIgnoreCase(nullValue)) {
			return null;
		} else if (null != value && value.equalsIgnoreCase(trueValue)) {
			return Boolean.TRUE;
		} else if (null != value && value.equalsIgnoreCase(falseValue)) {
			return Boolean.FALSE;
		} else {
			throw new InvalidValueException(value, trueValue + "/" + falseValue);
		}
	}


}
