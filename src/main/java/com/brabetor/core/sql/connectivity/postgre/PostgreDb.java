/*
 * Entry point for a PostgreSQL connection. It runs raw SQL patches and hands out the
 * Postgre-specific query, joined query, update and metadata objects, creating a new one on every
 * call.
 */
package com.brabetor.core.sql.connectivity.postgre;

import com.brabetor.core.exception.InvalidDataException;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.JdbcDb;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.internal.ResultSetFieldConverter;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.joined.JoinedQueryBuilder;
import com.brabetor.core.sql.update.UpdateBuilder;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Class to handle the access to a Postgre database.
 */
public class PostgreDb extends JdbcDb {

	/**
	 * Package-visible so that PostgreDbMetaData can pass it to the advanced metadata it builds.
	 */
	final Connection connection;

	public PostgreDb(Connection connection) {
		super(connection);
		this.connection = connection;
	}

	@Override
	public ResultSetFieldConverter getFieldConverter() {
		return new PostGreResultSetFieldConverter();
	}

	@Override
	public QueryBuilder getQueryBuilder(ObjectType objectType,	Constraint constraint) {
		return new PostGreQueryBuilder(getConnection(), constraint, objectType);
	}

	@Override
	public JoinedQueryBuilder getJoinedQueryBuilder(ObjectType mainObjectType, Constraint constraint) {
		// Each joined query builder receives a new PostgreDbMetaData created through getMetaData.
		return new PostgreJoinedQueryBuilder(getConnection(), constraint, mainObjectType, getMetaData());
	}

	@Override
	public UpdateBuilder getUpdateBuilder(ObjectType type, Constraint constraint) {
		// Passes this database itself rather than its connection, because the update queries are
		// built from the PostgreDb.
		return new PostGreUpdateBuilder(this, type, constraint);
	}

	@Override
	public DbMetaData getMetaData() {
		return new PostgreDbMetaData(this);
	}

	@Override
	public void executePatch(String sql) {
		try {
			// The statement is closed whether execute succeeds or throws an SQLException.
			try (Statement ps = connection.createStatement()) {
				ps.execute(sql);
			}
		} catch (SQLException e) {
			// The failure becomes an InvalidDataException carrying the SQL text and the driver's
			// message; VALUES is left empty because a patch takes no parameters.
			throw new InvalidDataException(Message.error("msg.sql.executeQueryWithArgsError").set("SQL", sql).set("REASON", e.toString()).set("VALUES", ""), e);
		}
	}
}
