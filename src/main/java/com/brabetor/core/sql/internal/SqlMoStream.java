/*
 * Extends the managed-object stream with typed reads of a numbered column in the current row and
 * with access to the result metadata.
 */
package com.brabetor.core.sql.internal;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.stream.MoStream;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

public interface SqlMoStream extends MoStream {

	/**
	 * Empty stream: next is false from the start, every read and getMetaData return null, and
	 * close does nothing, so it can stand for a query with no rows.
	 */
	SqlMoStream NULL = new SqlMoStream() {

		@Override
		public Boolean getBoolean(int indice, Field filed) {
			return null;
		}

		@Override
		public Date getDate(int indice, Field filed) {
			return null;
		}

		@Override
		public Date getDateTime(int indice, Field filed) {
			return null;
		}

		@Override
		public Double getDouble(int indice, Field filed) {
			return null;
		}

		@Override
		public Float getFloat(int index, Field filed) {
			return null;
		}

		@Override
		public Integer getInteger(int index, Field filed) {
			return null;
		}

		@Override
		public Long getLong(int index, Field filed) {
			return null;
		}

		@Override
		public Short getShort(int index, Field filed) {
			return null;
		}

		@Override
		public String getString(int index, Field filed) {
			return null;
		}

		@Override
		public ResultSetMetaData getMetaData() throws SQLException {
			return null;
		}

		@Override
		public boolean next() {
			return false;
		}

		@Override
		public void close() {
			// do nothing
		}

	};

	Boolean getBoolean(int indice, Field field);

	Date getDate(int indice, Field field);

	Date getDateTime(int indice, Field field);

	Double getDouble(int indice, Field field);

	Float getFloat(int index, Field field);

	Integer getInteger(int indice, Field field);

	Long getLong(int indice, Field field);

	Short getShort(int indice, Field field);

	String getString(int indice, Field field);

	/**
	 * May return null, as the result set stream does once its rows are exhausted or it has been
	 * closed.
	 */
	ResultSetMetaData getMetaData() throws SQLException;

}
