/*
 * Defines a row-by-row reader over an input: callers advance with next() and, while it returns
 * true, read the current line's columns by position or by header. Optional features have defaults
 * that return an empty string, null, false or an empty list. Implementations override only what
 * they support.
 */
package com.brabetor.di.sources;

import com.brabetor.di.formats.SourceFormula;
import com.brabetor.di.sources.factories.transposed.TransposedValues;

import java.util.Collections;
import java.util.List;

public interface Source {

	String getName();

	int getCurrentLineNumber();

	String getCurrentLine();

	boolean next();

	String getColumnValue(Integer position, boolean isOptionalColumn) throws InvalidColumnException;

	default String getColumnValue(String header, Integer position, boolean isOptionalColumn)
			throws InvalidColumnException {
		return "";
	}

	default TransposedValues getCurrentTransposedValues() {
		return null;
	}

	default String getValue(SourceFormula sourceFormula) {
		return null;
	}

	default boolean isHeaderBased() {
		return false;
	}

	default List<String> getHeaderValues() {return Collections.emptyList();}

	int getColumnCount();

	SourceType getSourceType();

	void close();

	/**
	 * Thrown for a column position that the current line lacks; it carries the line number, the
	 * requested column and the line's actual column count.
	 */
	class InvalidColumnException extends Exception {
		private final int line;
		private final int column;
		private final int maxColumns;

		public InvalidColumnException(int line, int column, int maxColumns) {
			this.line = line;
			this.column = column;
			this.maxColumns = maxColumns;
		}

		public int getLine() {
			return line;
		}

		public int getColumn() {
			return column;
		}

		public int getMaxColumns() {
			return maxColumns;
		}
	}
}
