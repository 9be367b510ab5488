/*
 * Passes text through unchanged, mapping null input and the configured null word (in any case) to
 * null; it never throws.
 */
package com.brabetor.di.parsers;

public class StringParser implements Parser {

	public static final ParserFactory FACTORY = fp -> new StringParser(fp.getNullValue());

	private final String nullValue;

	private StringParser(String nullValue) {
		this.nullValue = nullValue;
	}

	@Override
	public Object parse(String value) {
		if (null == value || value.equalsIgnoreCase(nullValue)) {
			return null;
		} else {
			return value;
		}
	}

}
