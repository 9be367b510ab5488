/*
 * CSV input helpers: one wraps a stream in a buffered reader that decodes text and uses the file's
 * separator and quote, and the other joins values with ";".
 */
package com.brabetor.di.utils;

import au.com.bytecode.opencsv.CSVReader;

import com.brabetor.di.sources.factories.csv.FileInfo;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class SourceUtils {

	private final static String SEPARATOR = ";";

	public static CSVReader getCSVReader(final InputStream inputStream, final FileInfo fileInfo) throws UnsupportedEncodingException {
		// An unknown encoding name makes this throw UnsupportedEncodingException before any CSV
		// reader is built.
		final InputStreamReader isr = new InputStreamReader(new BufferedInputStream(inputStream), fileInfo.getEncoding());
		return new CSVReader(isr, fileInfo.getSeparator(), fileInfo.getQuote());
	}

	public static String formatLine(final String ... lineTable) {
		// No quoting is applied: formatLine("a", "b") gives "a;b".
		return String.join(SEPARATOR, lineTable);
	}
}
