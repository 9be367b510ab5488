/*
 * Builds readable SQL text in a StringBuilder and indents each line by two spaces per open
 * parenthesis level. The indent is written once, before the first token of a line, and newLine
 * makes the next token write it again.
 */
package com.brabetor.core.sql.utils;

public class FormatedQueryWriter implements QueryWriter {
	private final StringBuilder request;
	private int inc = 0;
	private boolean alreadyAdd = false;

	/**
	 * Text is appended to the given builder, so anything already in it stays as a prefix.
	 */
	public FormatedQueryWriter(final StringBuilder request) {
		this.request = request;
	}

	public FormatedQueryWriter() {
		this.request = new StringBuilder();
	}

	public String getQuery() {
		return request.toString();
	}

	/**
	 * The depth rises before indenting, so a parenthesis that opens a fresh line sits one level
	 * deeper.
	 */
	public QueryWriter startParentesis() {
		inc++;
		addSpace();
		request.append("(");
		return this;
	}

	public QueryWriter append(String s) {
		addSpace();
		request.append(s);
		return this;
	}

	public QueryWriter endParentesis() {
		inc--;
		addSpace();
		request.append(")");
		return this;
	}

	public QueryWriter newLine() {
		request.append("\n");
		alreadyAdd = false;
		return this;
	}

	public QueryWriter appendWithComma(final String columnName, final boolean commaExpected) {
		return appendWith(columnName, commaExpected, " , ");
	}

	public QueryWriter appendWith(final String columnName, final boolean commaExpected, final String separator) {
		addSpace();
		request.append(" ").append(columnName);
		if (commaExpected) {
			request.append(separator);
		}
		return this;
	}

	/**
	 * At depth 2 the first token of a fresh line gets four leading spaces, and later tokens on
	 * that line get none.
	 */
	private void addSpace() {
		if (!alreadyAdd) {
			for (int i = 0; i < inc; i++) {
				request.append("  ");
			}
			alreadyAdd = true;
		}
	}

	public String toString() {
		return getQuery();
	}
}
