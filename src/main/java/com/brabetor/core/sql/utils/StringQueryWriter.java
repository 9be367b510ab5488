/*
 * Compact QueryWriter that appends text as given, with no indentation. Parentheses are bare
 * characters, newLine writes a single space so the query stays on one line, and separators carry
 * no padding.
 */
package com.brabetor.core.sql.utils;

public class StringQueryWriter implements QueryWriter {

	private final StringBuilder request = new StringBuilder();

	@Override
	public String getQuery() {
		return request.toString();
	}

	@Override
	public QueryWriter startParentesis() {
		request.append('(');
		return this;
	}

	@Override
	public QueryWriter append(String query) {
		request.append(query);
		return this;
	}

	@Override
	public QueryWriter endParentesis() {
		request.append(')');
		return this;
	}

	@Override
	public QueryWriter newLine() {
		request.append(' ');
		return this;
	}

	/**
	 * Uses a bare comma, so the values a and b give a,b rather than the padded form of the
	 * formatted writer.
	 */
	@Override
	public QueryWriter appendWithComma(final String value, final boolean commaExpected) {
		appendWith(value, commaExpected, ",");
		return this;
	}

	@Override
	public QueryWriter appendWith(String value, boolean isSeparatorExpected, String separator) {
		request.append(value);
		if (isSeparatorExpected) {
			request.append(separator);
		}
		return this;
	}
}
