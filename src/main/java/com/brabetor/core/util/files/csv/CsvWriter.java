package com.brabetor.core.util.files.csv;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;

/**
 * Writes a CSV file value by value: {@link #write(String)} adds a value to the current record and
 * {@link #endRecord()} ends it. A value holding the delimiter, a double quote or a line break is
 * written between double quotes, with its double quotes doubled.
 */
public class CsvWriter {

    private static final char TEXT_QUALIFIER = '"';

    private final Writer writer;
    private final char delimiter;
    private String recordDelimiter = System.lineSeparator();
    private boolean firstColumn = true;

    /**
     * Creates (or replaces) the file.
     */
    public CsvWriter(String fileName, char delimiter, Charset charset) throws IOException {
        this.writer = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), charset));
        this.delimiter = delimiter;
    }

    /**
     * Sets the character written by {@link #endRecord()}; the system line separator is used until then.
     */
    public void setRecordDelimiter(char recordDelimiter) {
        this.recordDelimiter = String.valueOf(recordDelimiter);
    }

    /**
     * Adds a value to the current record; null is written as an empty value.
     */
    public void write(String value) throws IOException {
        if (!firstColumn) {
            writer.write(delimiter);
        }
        firstColumn = false;
        if (value == null) {
            return;
        }
        if (needsQualifier(value)) {
            writer.write(TEXT_QUALIFIER);
            writer.write(value.replace(String.valueOf(TEXT_QUALIFIER), "" + TEXT_QUALIFIER + TEXT_QUALIFIER));
            writer.write(TEXT_QUALIFIER);
        } else {
            writer.write(value);
        }
    }

    /**
     * Ends the current record.
     */
    public void endRecord() throws IOException {
        writer.write(recordDelimiter);
        firstColumn = true;
    }

    /**
     * Flushes and closes the file.
     */
    public void close() throws IOException {
        writer.close();
    }

    private boolean needsQualifier(String value) {
        return value.indexOf(delimiter) >= 0 || value.indexOf(TEXT_QUALIFIER) >= 0 || value.indexOf('\n') >= 0
                || value.indexOf('\r') >= 0 || recordDelimiter.length() == 1 && value.indexOf(recordDelimiter.charAt(0)) >= 0;
    }
}
