/*
 * Holds back the last size rows of a CSV input so they are never returned, using a queue of rows
 * read ahead.
 */
package com.brabetor.di.sources.factories.csv;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class SkipFooterBuffer implements CSVSourceBuffer {

	private static final Log log = LogFactory.getLog(SkipFooterBuffer.class);
	private final List<String[]> buffer = new ArrayList<>();
	private final int size;
	private CSVReader csvReader;

	SkipFooterBuffer(int size, CSVReader csvReader) {
		this.size = size;
		this.csvReader = csvReader;
	}

	/**
	 * Example with size 2 and rows A to E: the first call reads A, B and C and returns A, then B
	 * and C follow, and the next read hits end of input and returns null, so D and E never come
	 * out.
	 */
	@Override
	public String[] next() throws IOException {
		// keep "size" lines ahead so that the footer lines are never returned
		while (buffer.size() <= size) {
			String[] currentLine = csvReader.readNext();
			if (currentLine == null) return null;
			buffer.add(currentLine);
		}
		return buffer.remove(0);
	}

	@Override
	public void close() {
		try {
			csvReader.close();
			csvReader = null;
		} catch (IOException e) {
			log.error(e.getMessage(), e);
		}
	}
}
