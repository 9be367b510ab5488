/*
 * Oracle flavour of the JDBC database access. Each getter builds a new Oracle query builder,
 * joined query builder, update builder, metadata or field converter on the shared connection.
 * Stored procedures run through a callable statement when they update and a prepared statement
 * when they query. Patches run as plain statements.
 */
package com.brabetor.core.sql.connectivity.oracle;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.Db;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.JdbcDb;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.internal.ResultSetFieldConverter;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.joined.JoinedQueryBuilder;
import com.brabetor.core.sql.update.UpdateBuilder;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class OracleDb extends JdbcDb {

	/**
	 * Kept here as well as in the superclass because executePatch and the metadata classes in this
	 * package read it directly as oracleDb.connection.
	 */
	final Connection connection;

	public OracleDb(Connection connection) {
		super(connection);
		this.connection = connection;
	}

	@Override
	public ResultSetFieldConverter getFieldConverter() {
		return new OracleResultSetFieldConverter();
	}

	@Override
	public QueryBuilder getQueryBuilder(ObjectType objectType, Constraint constraint) {
		return new OracleQueryBuilder(getConnection(), constraint, objectType);
	}

	@Override
	public JoinedQueryBuilder getJoinedQueryBuilder(ObjectType mainObjectType, Constraint constraint) {
		return new OracleJoinedQueryBuilder(getConnection(), constraint, mainObjectType, getMetaData());
	}

	@Override
	public UpdateBuilder getUpdateBuilder(ObjectType type, Constraint constraint) {
		return new OracleUpdateBuilder(this, type, constraint);
	}

	@Override
	public DbMetaData getMetaData() {
		// A fresh instance on each call, so its lazily loaded synonym map is not shared between
		// calls.
		return new OracleDbMetaData(this);
	}

	@Override
	public Db.Result executeStoredProcedure(String sqlQuery, Object[] values, final boolean isExecuteUpdate) {
		// The update path wraps the count in a Result whose result set is null and whose close
		// does nothing, since no cursor stays open. The query path returns whatever
		// executeQueryInternal yields.
		if (isExecuteUpdate) {
			final int updatedCount = executeUpdateInternal(sqlQuery, values, callableStatementFunctor);
			return new Db.Result() {
				@Override
				public ResultSet getResultSet() {
					return null;
				}

				@Override
				public int getUpdatedCount() {
					return updatedCount;
				}

				@Override
				public void close() {
				}
			};
		} else {
			return executeQueryInternal(sqlQuery, values, preparedStatementFunctor);
		}
	}

	@Override
	public void executePatch(String sql) {
		// The statement is closed whether or not execute succeeds.
		try {
			Statement statement = connection.createStatement();
			try {
				statement.execute(sql);
			} finally {
				statement.close();
			}
		} catch (SQLException e) {
			// VALUES is empty because a patch carries no bound parameters. The original
			// SQLException is kept as the cause.
			throw new InvalidDataException(Message.error("msg.sql.executeQueryWithArgsError").set("SQL", sql)
					.set("REASON", e.toString()).set("VALUES", ""), e);
		}
	}
}
