/*
 * Walks a JDBC result set row by row as a managed-object stream, passing each typed column read on
 * the current row to a shared field converter. next moves the cursor forward. When the rows run
 * out, or close is called, the result set is closed and dropped and the EndOfStream callback is
 * told. From then on next returns false and getMetaData returns null. After the tenth row the
 * driver's fetch size is raised, capped by the maximum row count when one is set.
 */
package com.brabetor.core.sql.internal;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.sql.select.EndOfStream;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ResultSetSqlMoStream implements SqlMoStream {

	/**
	 * Counts every call to next, including the one that finds no more rows.
	 */
	private int count = 0;
	private ResultSet resultSet;
	private final EndOfStream requestQuery;
	private final int maxRowCount;
	private final ResultSetFieldConverter converter;

	private static final Log log = LogFactory
			.getLog(ResultSetSqlMoStream.class);

	public ResultSetSqlMoStream(ResultSet resultSet,
			EndOfStream requestQuery, ResultSetFieldConverter converter,
			int maxRowCount) {
		this.converter = converter;
		this.resultSet = resultSet;
		this.requestQuery = requestQuery;
		this.maxRowCount = maxRowCount;
	}

	@Override
	public boolean next() {
		if (resultSet != null)
			try {
				count++;
				boolean b = resultSet.next();
				if (!b) {
					resultSet.close();
					resultSet = null;
					requestQuery.endOfStream();
				} else if (count == 10)
					setFetchSize();
				return b;
			} catch (SQLException e) {
				throw new InvalidCodeException(e);
			}
		return false;
	}

	private void setFetchSize() {
		// With a nonzero limit the hint is cut to the rows still allowed: maxRowCount 200 gives
		// 200 - 10 = 190, while a limit of 1000, or none, gives 500.
		if (maxRowCount != 0 && 500 + count > maxRowCount)
			fetch(resultSet, maxRowCount - count);
		else
			fetch(resultSet, 500);
	}

	private static void fetch(ResultSet resultSet, int rows) {

		try {
			resultSet.setFetchSize(rows);
		} catch (SQLException e) {
			// A rejected fetch size is only logged, so reading goes on with the driver's existing
			// setting.
			log.error("Can set Fetch Size", e);
		}

	}

	@Override
	public void close() {
		try {
			if (resultSet != null)
				resultSet.close();
		} catch (SQLException e) {
			log.error("Can't close Stream (ResultSet)", e);
		}
		resultSet = null;
		// endOfStream is signalled on every close, even when next has already signalled it.
		requestQuery.endOfStream();
	}

	@Override
	public Boolean getBoolean(int indice, Field field) {
		return converter.getBoolean(resultSet, indice, field);
	}

	@Override
	public Date getDate(int indice, Field field) {
		// date-time fields are read as a timestamp and returned as a plain Date
		if (((DateField) field).isDateTime()) {
			Date dateTime = getDateTime(indice, field);
			if (dateTime == null)
				return null;
			// Copies the timestamp's milliseconds into a new plain Date, so callers get a
			// java.util.Date and not the Timestamp.
			return new Date(dateTime.getTime());
		} else
			return converter.getDate(resultSet, indice, field);
	}

	@Override
	public Date getDateTime(int indice, Field field) {
		return converter.getDateTime(resultSet, indice, field);
	}

	@Override
	public Double getDouble(int indice, Field field) {
		return converter.getDouble(resultSet, indice, field);
	}

	@Override
	public Float getFloat(int indice, Field field) {
		return converter.getFloat(resultSet, indice, field);
	}

	@Override
	public Integer getInteger(int indice, Field field) {
		return converter.getInteger(resultSet, indice, field);
	}

	@Override
	public Long getLong(int indice, Field field) {
		return converter.getLong(resultSet, indice, field);
	}

	@Override
	public Short getShort(int indice, Field field) {
		return converter.getShort(resultSet, indice, field);
	}

	@Override
	public String getString(int indice, Field field) {
		return converter.getString(resultSet, indice, field);
	}

	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		if (resultSet == null)
			return null;
		return resultSet.getMetaData();
	}

}
