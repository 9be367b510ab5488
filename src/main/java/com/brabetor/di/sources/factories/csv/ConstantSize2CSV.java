/*
 * Converts fixed-width text into separator-delimited lines. Each non-blank input line is cut into
 * consecutive slices whose widths come from a semicolon-separated size list, and each yields one
 * output line. Blank input lines are skipped.
 */
package com.brabetor.di.sources.factories.csv;

import com.brabetor.core.util.StringUtils;

import java.io.BufferedReader;
import java.io.Reader;
import java.io.Writer;

public class ConstantSize2CSV {

	private final Reader inputReader;
	private final Writer tempCSVFileWriter;
	private final String columnSizes;
	private final char separatorToUse;

	private ConstantSize2CSV(Reader inputReader, Writer tempCSVFileWriter, String columnSizes, char separatorToUse) {
		this.inputReader = inputReader;
		this.tempCSVFileWriter = tempCSVFileWriter;
		this.columnSizes = columnSizes;
		this.separatorToUse = separatorToUse;
	}

	public static void dump(Reader xmlInputReader, Writer tempCSVFileWriter, String columnSizes,
			char separatorToUse) throws Exception {
		ConstantSize2CSV xml2CSV = new ConstantSize2CSV(xmlInputReader, tempCSVFileWriter, columnSizes, separatorToUse);
		xml2CSV.parseAndDump();
	}

	private void parseAndDump() throws Exception {
		BufferedReader bufferedReader = new BufferedReader(inputReader);
		String line = bufferedReader.readLine();
		// Scan every line and transform it to CSV with defined columns size and separatorToUse.
		int[] columnSizes = getColumnSizes();

		while (line != null) {
			if (StringUtils.isEmptyString(line)) {
				line = bufferedReader.readLine();
				continue;
			}
			StringBuilder out = new StringBuilder();

			int count = 0;
			// Example with sizes 3;2 and separator ';': "abcdef" becomes "abc;de" and the trailing
			// "f" is dropped. "ab" becomes "ab;" because a short line fills the current field and
			// leaves the rest empty.
			for (int columnSize : columnSizes) {
				// avoid indexOutOfBound
				if (line.length() >= columnSize) {
					out.append(line, 0, columnSize);
					line = line.substring(columnSize);
				} else {
					out.append(line);
					line = "";
				}

				// Separators go between fields only, never after the last one.
				if (count != columnSizes.length - 1)
					out.append(separatorToUse);
				count++;
			}
			out.append("\n");

			// This will write all the content in one row
			tempCSVFileWriter.write(out.toString());

			line = bufferedReader.readLine();
		}
	}

	/**
	 * Each part must parse as an integer, so an empty part such as in "3;;2" throws
	 * NumberFormatException.
	 */
	private int[] getColumnSizes() {
		String[] sizes = columnSizes.split(";");
		int[] columnSizes = new int[sizes.length];
		int i = 0;
		for (String size : sizes)
			columnSizes[i++] = Integer.valueOf(size);
		return columnSizes;
	}

}
