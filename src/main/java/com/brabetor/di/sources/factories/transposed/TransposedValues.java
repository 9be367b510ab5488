/*
 * Holds one transposed group of input values together with the file column it maps to, and answers
 * column lookups for a record. Input-field positions read from the held values. The one output
 * position equal to mappedPosition reads from the current file line, either by its stored column
 * index or by finding headerValue in a header map. Every other position yields an empty string.
 */
package com.brabetor.di.sources.factories.transposed;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.sources.Source;
import com.brabetor.di.utils.SourceUtils;

import java.util.Map;

public class TransposedValues {
	private final String transposedFieldName;
	private final String[] values;
	private final int positionInFile;
	private final int mappedPosition;
	private final String headerValue;

	/**
	 * Positions from 1000000 up to 1999999 address the held values, and the modulo turns a
	 * position into the array index.
	 */
	private static boolean isInputField(int position) {
		return position >= 1000000 && position < 2000000;
	}

	private static boolean isOutputField(int position) {
		return position >= 2000000;
	}

	TransposedValues(String transposedFieldName, String[] values, int positionInFile, int mappedPosition, String headerValue) {
		this.transposedFieldName = transposedFieldName;
		this.values = values;
		this.positionInFile = positionInFile;
		this.mappedPosition = mappedPosition;
		this.headerValue = headerValue;
	}

	public String getCurrentLine() {
		return SourceUtils.formatLine(values);
	}

	/**
	 * Example: position 1000002 returns values[2] trimmed. Position 2000005 returns
	 * fileLine[positionInFile] only when mappedPosition is 2000005, so any other output position
	 * gives "".
	 */
	public String getColumnValue(int position, String[] fileLine) throws Source.InvalidColumnException {
		if(isInputField(position)) {
			int realPosition = position % 1000000;
			if (realPosition > 0 && realPosition >= values.length) {
				throw new Source.InvalidColumnException(-1, position, values.length);
			}
			return values[realPosition].trim();
		} else if (isOutputField(position) && mappedPosition == position) {
			if (positionInFile >= fileLine.length) {
				throw new Source.InvalidColumnException(-1, position, fileLine.length);
			}
			return StringUtils.trim(fileLine[positionInFile]);
		} else {
			return "";
		}
	}

	/**
	 * Works like the two-argument form, except that the output column is found by looking up this
	 * group's headerValue in the header map instead of using the fixed positionInFile.
	 */
	public String getColumnValue(int position, String[] fileLine, Map<String, Integer> headerPositionByvalue) throws Source.InvalidColumnException {
		if(isInputField(position)) {
			int realPosition = position % 1000000;
			if (realPosition > 0 && realPosition >= values.length) {
				throw new Source.InvalidColumnException(-1, position, values.length);
			}
			return values[realPosition].trim();
		} else if (isOutputField(position) && mappedPosition == position) {
			// A header value missing from the map is reported as a missing column.
			Integer postionFromHeader = headerPositionByvalue.get(headerValue);
			if (postionFromHeader == null || postionFromHeader >= fileLine.length) {
				throw new Source.InvalidColumnException(-1, position, fileLine.length);
			}
			return fileLine[postionFromHeader].trim();
		} else {
			return "";
		}
	}

	/**
	 * Compares the field's column name with the name of the output field this group was built for.
	 */
	public boolean isTransposedField(Field field) {
		return field.getColumnName().equals(transposedFieldName);
	}
}
