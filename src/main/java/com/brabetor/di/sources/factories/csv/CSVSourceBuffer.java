/*
 * Supplies parsed CSV rows one at a time, null at end of input, and releases the reader on close.
 */
package com.brabetor.di.sources.factories.csv;

import java.io.IOException;

interface CSVSourceBuffer {
	String[] next() throws IOException;

	void close();
}
