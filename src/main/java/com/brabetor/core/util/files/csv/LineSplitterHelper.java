/*
 * Splits a delimited line into fields. The shorter overloads supply ";" as the separator and "#"
 * as the prefix that marks a line to skip.
 */
package com.brabetor.core.util.files.csv;

import java.util.Optional;

public class LineSplitterHelper {
	/**
	 * A line starting with the headline prefix (default "#") is ignored
	 * (an empty Optional is returned).
	 */

	private static final String DEFAULT_SEPARATOR = ";";
	private static final String DEFAULT_PREFIX_HEADLINE = "#";

	public static Optional<String[]> split(final String line) {
		return split(line, DEFAULT_PREFIX_HEADLINE);
	}
	
	public static Optional<String[]> split(final String line, final String prefixHeadLine) {
		return split(line, prefixHeadLine, DEFAULT_SEPARATOR);
	}
	
	public static Optional<String[]> split(final String line, final String prefixHeadLine, final String separator) {

		Optional<String[]> ret = Optional.empty();

		// A skipped line gives an empty Optional. The separator is a regex for String.split, which
		// drops trailing empty fields, so "a;b;;" yields two fields.
		if (!line.startsWith(prefixHeadLine)) {
			ret = Optional.of(line.split(separator));
		}
		return ret;
	}
}
