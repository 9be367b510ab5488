/*
 * Reads the rows of a database query as source lines, pairing each row with transposed value sets
 * from the parent class. The first call to next opens the connection and runs the statement chosen
 * from SQLInfo and the SubQueryMode, so setShowSubQuery only takes effect before that call. next
 * walks through rows and value sets, getColumnValue and getColumnCount read the current row, and
 * close releases the result and the connection.
 */
package com.brabetor.di.sources.factories.sql;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.exception.MessageException;
import com.brabetor.core.message.Message;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbFactory;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.engine.parallel.SqlSourceContext;
import com.brabetor.di.engine.parallel.ValuateVariablesModifier;
import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.sources.Source;
import com.brabetor.di.sources.SourceType;
import com.brabetor.di.sources.factories.transposed.TranspositionSource;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SQLSource extends TranspositionSource {

	private final static Log log = LogFactory.getLog(SQLSource.class);

	private final SQLInfo sqlInfo;
	private Db db;
	private Db.Result result;
	/**
	 * Unless changed, the main query is run.
	 */
	private SubQueryMode showSubQuery = SubQueryMode.RUN_QUERY;

	SQLSource(SQLInfo sqlInfo, FollowupHandler followupHandler) {
		super(followupHandler, "SQL", sqlInfo.getTranspositionInfo());
		this.sqlInfo = sqlInfo;
	}

	public SQLInfo getSqlInfo() {
		return sqlInfo;
	}

	public void setShowSubQuery(SubQueryMode showSubQuery) {
		this.showSubQuery = showSubQuery;
	}

	/**
	 * @return true if another Line to parse exists
	 */
	@Override
	public boolean next() {
		// A row is returned once per transposed value set. The cursor advances only after the
		// iterator is exhausted and reset, and reaching the end of the rows closes the source.
		try {
			boolean isNotEndOfStream = true;
			if (result == null) {
				executeQuery();
			}
			if (!transposedValuesIterator.hasNext()) {
				transposedValuesIterator.reset();
				isNotEndOfStream = result.getResultSet().next();
				if (!isNotEndOfStream) {
					close();
				}
			}
			if (isNotEndOfStream) {
				currentLine = getLine();
				currentTransposedValues = transposedValuesIterator.next();
				line++;
			}

			return isNotEndOfStream;
		} catch (SQLException e) {
			close();
			followupHandler.addMessage(null, Message.error("msg.di.sourceParsingError"), e);
			return false;
		}
	}

	/**
	 * Reuses an open Db. Otherwise it opens the external data source when SQLInfo names one, or
	 * the restricted Db when it does not. A connection failure is wrapped in a MessageException
	 * naming the source as EXTERNAL_DS_ followed by the id.
	 */
	private void executeQuery() {
		if (db == null) {
			Integer externalDataSourceId = sqlInfo.getExternalDataSourceId();
			if (externalDataSourceId != null) {
				try {
					Connection externalConnection = DbFactory.getExternalDb(externalDataSourceId);
					db = DbFactory.getDb(externalConnection);
				} catch (Exception e) {
					throw new MessageException(Message.error("msg.di.db.connection.error").set("DB_NAME", "EXTERNAL_DS_" + externalDataSourceId), e);
				}
			} else {
				db = DbFactory.getRestrictedDb();
			}
		}
		switch (showSubQuery) {
		case PREVIEW_SUB_QUERY:
			result = db.executeQuery(sqlInfo.getSubQuery());
			break;
		case PREVIEW_QUERY:
			result = db.executeQuery(createValuatedQuery());
			break;
		case RUN_QUERY:
			result = db.executeQuery(sqlInfo.getQuery());
			break;
		default:
			break;
		}
	}

	/**
	 * Returns the main query unchanged when there is no sub query or the context built from this
	 * source and its Db has no modifiers. Otherwise the first modifier alone rewrites it.
	 */
	private String createValuatedQuery() {
		String subQuery = sqlInfo.getSubQuery();
		if (StringUtils.isEmptyString(subQuery)) {
			return sqlInfo.getQuery();
		}
		SqlSourceContext sqlSourceContext = new SqlSourceContext(this, db);
		List<ValuateVariablesModifier> modifiers = sqlSourceContext.getModifiers();
		if (modifiers.isEmpty()) {
			return sqlInfo.getQuery();
		}
		ValuateVariablesModifier valuateVariablesModifier = modifiers.get(0);
		return valuateVariablesModifier.modify(sqlInfo.getQuery());
	}

	/**
	 * @return the value of the column at the given position
	 * @throws InvalidColumnException
	 */
	@Override
	public String getColumnValue(Integer position, boolean isOptionalColumn) throws InvalidColumnException {
		// result is null both before the first next and after close, so reads outside an open
		// stream fail.
		if (result == null) {
			throw new InvalidCodeException("EOF");
		}
		int pos = position;
		try {
			// positions from 1000000 on address transposed columns
			if (pos >= 1000000) {
				return currentTransposedValues.getColumnValue(pos, currentLine);
			} else {
				// Positions are zero-based while JDBC columns start at 1, so position 0 reads
				// column 1. Non-null values are trimmed.
				String value = result.getResultSet().getString(pos + 1);
				if (value == null) {
					return null;
				}
				return value.trim();
			}

		} catch (SQLException e) {
			// The error carries the line count, the position and the length of the current line.
			throw new InvalidColumnException(line, pos, currentLine.length);
		}
	}

	@Override
	public int getColumnCount() {
		try {
			return result.getResultSet().getMetaData().getColumnCount();
		} catch (SQLException e) {
			log.error("Error occured in SQLSource GetColumnsCount", e);
			// -1 marks a count that could not be read; the error is only logged.
			return -1;
		}
	}

	@Override
	public SourceType getSourceType() {
		return SourceType.SQL;
	}

	/**
	 * Copies every column untrimmed, in JDBC's 1-based order, into the array stored as
	 * currentLine.
	 */
	private String[] getLine() throws SQLException {
		ResultSet resultSet = result.getResultSet();
		List<String> list = new ArrayList<String>();
		ResultSetMetaData metaData = resultSet.getMetaData();
		int columnCount = metaData.getColumnCount();
		for (int i = 1; i <= columnCount; i++) {
			list.add(resultSet.getString(i));
		}
		return list.toArray(new String[0]);
	}

	@Override
	public void close() {
		// Each release has its own try, so a failure closing the result still lets the connection
		// roll back and close. Nulling result makes later column reads fail with EOF.
		try {
			if (result != null) {
				result.close();
				result = null;
			}
		} catch (Exception e) {
			// nothing to do
		}
		try {
			if (db != null) {
				db.rollbackAndClose();
				db = null;
			}
		} catch (Exception e) {
			// nothing to do
		}
	}
}
