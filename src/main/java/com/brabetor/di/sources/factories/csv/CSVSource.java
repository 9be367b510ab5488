/*
 * Reads delimited rows from one file input and opens it lazily on the first next() call. Header
 * rows are consumed first. Every non-empty header cell is kept by 1-based row and column for
 * formula lookups, and the headerLine row also maps names to 0-based columns for header-based
 * reads. Data rows then come through a buffer that may hold back footer rows.
 */
package com.brabetor.di.sources.factories.csv;

import au.com.bytecode.opencsv.CSVReader;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.SourceFormula;
import com.brabetor.di.sources.Source;
import com.brabetor.di.sources.SourceType;
import com.brabetor.di.sources.factories.transposed.TranspositionSource;
import com.brabetor.di.utils.SourceUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.jetbrains.annotations.NotNull;

public class CSVSource extends TranspositionSource {
	private final static Log log = LogFactory.getLog(CSVSource.class);
	private final FileInfo.FileSource input;
	@NotNull
	private final FileInfo fileInfo;

	/**
	 * Null until the first next() and again after close(); openStream treats it as the opened
	 * flag.
	 */
	private CSVSourceBuffer buffer;
	private final Map<KeyPair<Integer, Integer>, String> headerValues = new HashMap<>();
	/**
	 * Filled only from the row whose 1-based number equals headerLine, so with a headerLine of 0
	 * it stays empty; a repeated name keeps its last column.
	 */
	private final Map<String, Integer> headerPositionByValue = new HashMap<>();

	public CSVSource(FileInfo.FileSource input, FileInfo fileInfo, FollowupHandler followupHandler, String name) {
		super(followupHandler, name, fileInfo.getTranspositionInfo());
		this.input = input;
		this.fileInfo = fileInfo;
	}

	private void openStream() throws Exception {
		if (buffer != null) {
			return;
		}
		InputStream inputStream = getInputStream(input, fileInfo);

		CSVReader csvReader = SourceUtils.getCSVReader(inputStream, fileInfo);

		// Headers are read before the buffer wraps the reader, so footer skipping counts only data
		// rows.
		readHeader(csvReader, fileInfo.getHeaderRowsNb(), fileInfo.getHeaderLine());

		if (fileInfo.getFooterRowsNb() > 0)
			buffer = new SkipFooterBuffer(fileInfo.getFooterRowsNb(), csvReader);
		else
			buffer = new NoBuffer(csvReader);
	}

	private InputStream getInputStream(FileInfo.FileSource input, FileInfo fileInfo) throws Exception {
		// When column sizes are set, the fixed-width input is first rewritten as
		// separator-delimited text into a temporary file, and that file is parsed instead.
		if (StringUtils.isEmptyString(fileInfo.getColumnSizes()))
			return input.getInputStream();

		File tempFile = File.createTempFile("cst2csv", "csv");
		tempFile.deleteOnExit();
		FileWriter tempCSVFileWriter = new FileWriter(tempFile);
		InputStream stream = null;
		try {
			stream = input.getInputStream();
			ConstantSize2CSV.dump(new InputStreamReader(stream), tempCSVFileWriter, fileInfo.getColumnSizes(),
					fileInfo.getSeparator());
		} finally {
			tempCSVFileWriter.close();
			if (stream != null)
				stream.close();
		}

		return new FileInputStream(tempFile);
	}

	private void readHeader(CSVReader csvReader, int headerRowsNb, int headerLine) {
		try {
			// Example with headerLine 1 and a first row "id;;name": headerValues gets (1,1)=id and
			// (1,3)=name, and headerPositionByValue gets id=0 and name=2, because empty cells are
			// skipped but still advance the column.
			for (int row = 0; row < headerRowsNb; row++) {
				String[] headerNames = csvReader.readNext();
				if (headerNames == null)
					break;
				int col = 0;
				for (String header : headerNames) {
					if (StringUtils.isNotEmpty(header)) {
						Integer row1 = row + 1;
						Integer col1 = col + 1;
						KeyPair<Integer, Integer> key = new KeyPair<>(row1, col1);
                        headerValues.put(key, header);
						if (row1 == headerLine)
							headerPositionByValue.put(header, col);
					}
					col++;
				}
			}
		} catch (IOException e) {
			followupHandler.addMessage(null, Message.error("msg.di.sourceParsingError"), e);
		}
	}

	@Override
	public boolean next() {
		try {
			openStream();
		} catch (Exception e) {
			Message message = Message.error("msg.technicalError").set("MSG", e.getLocalizedMessage());
			throw new MessageException(message, e);
		}

		try {
			// The current row stays in place while the transposition iterator still has values;
			// only when it runs out is it reset and the next row read. The line counter grows on
			// every call, so it counts emitted records rather than physical rows.
			if(!transposedValuesIterator.hasNext()){
				transposedValuesIterator.reset();
				currentLine = buffer.next();
			}
			currentTransposedValues = transposedValuesIterator.next();
			line++;
		} catch (IOException e) {
			followupHandler.addMessage(null, Message.error("msg.di.sourceParsingError"), e);
			close();
			return false;
		}

		if (currentLine == null)
			close();

		return currentLine != null;
	}

	@Override
	public String getColumnValue(Integer position, boolean isOptionalColumn) throws InvalidColumnException {
		if (currentLine == null)
			throw new InvalidCodeException("EOF");

		int pos = position;
		// Positions are 0-based; values at or above 1000000 are not cell indexes and go to the
		// current transposed values instead.
		if (pos >= 1000000) {
			return currentTransposedValues.getColumnValue(pos, currentLine);
		} else {
			// Example: on a 3-cell row, position 3 returns null when the column is optional and
			// otherwise throws with (line, 3, 3).
			if (pos >= currentLine.length) {
				if (isOptionalColumn)
					return null;
				throw new InvalidColumnException(line, pos, currentLine.length);
			}
			return currentLine[pos].trim();
		}
	}

	@Override
	public String getColumnValue(String headerValue, Integer position, boolean isOptionalColumn) throws InvalidColumnException {
		if (currentLine == null)
			throw new InvalidCodeException("EOF");

		int pos = position;
		if (pos >= 1000000) {
			return currentTransposedValues.getColumnValue(pos, currentLine, headerPositionByValue);
		} else {
			if (StringUtils.isEmptyString(headerValue)) {
				throw new InvalidCodeException("Header for Header Based mode is empty");
			}
			// The column comes from the header map; position is used only to pick the transposed
			// range and to fill the error when the header name is unknown.
			Integer positionFromHeader = headerPositionByValue.get(headerValue);
			if (positionFromHeader == null || positionFromHeader >= currentLine.length) {
				if (isOptionalColumn)
					return null;
				throw new InvalidColumnException(line, positionFromHeader != null ? positionFromHeader : pos, currentLine.length);
			}
			return currentLine[positionFromHeader].trim();
		}
	}

	/**
	 * Header cells are indexed only once next() has opened the file, so any lookup before that
	 * returns null.
	 */
	@Override
	public String getValue(SourceFormula sourceFormula) {
		Integer row = sourceFormula.getRow();
		Integer col = sourceFormula.getCol();
		KeyPair<Integer, Integer> point = new KeyPair<>(row, col);
		return headerValues.get(point);
	}

	@Override
	public int getColumnCount() {
		return currentLine.length;
	}

	@Override
	public SourceType getSourceType() {
		return SourceType.CSV;
	}

    @Override
    public boolean isHeaderBased() {
        return fileInfo.isHeaderBased();
    }

	@Override
	public List<String> getHeaderValues() {
		// Returns only names from the headerLine row, in no defined order since they come from a
		// HashMap key set.
		return new ArrayList<>(headerPositionByValue.keySet());
	}

	@Override
	public void close() {
		try {
			// Clearing buffer makes a second close() do nothing; close errors are logged, not
			// thrown.
			if (buffer != null) {
				buffer.close();
				buffer = null;
			}
		} catch (Exception e) {
			log.error(e.getMessage(), e);
		}
	}
}
