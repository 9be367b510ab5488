/*
 * Passes CSV rows straight through from the reader with no look-ahead; close logs I/O failures
 * rather than rethrowing them.
 */
package com.brabetor.di.sources.factories.csv;

import au.com.bytecode.opencsv.CSVReader;

import java.io.IOException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

class NoBuffer implements CSVSourceBuffer {
	private static final Log log = LogFactory.getLog(NoBuffer.class);
	private CSVReader csvReader;

	NoBuffer(CSVReader csvReader) {
		this.csvReader = csvReader;
	}

	@Override
	public String[] next() throws IOException {
		return csvReader.readNext();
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
