/*
 * Runs a DELETE on a type's table, restricted by an optional constraint, through a statement
 * prepared at construction. The constraint is visited twice: once to write the WHERE clause, and
 * on each delete to bind its values into that statement. Closing nulls the statement, so a later
 * delete prepares a new one and logs a warning; with auto-close this happens after every delete.
 */
package com.brabetor.core.sql.update;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.JdbcDb;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.BindValueToPreparedStatement;
import com.brabetor.core.sql.select.InfoToLog;
import com.brabetor.core.sql.select.ReadableWhereConstraintVisitor;
import com.brabetor.core.sql.select.SqlRequestQuery;
import com.brabetor.core.sql.select.WhereConstraintVisitor;
import com.brabetor.core.sql.utils.FormatedQueryWriter;
import com.brabetor.core.sql.utils.QueryWriter;

import java.sql.PreparedStatement;
import java.sql.SQLException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SqlDeleteQuery implements Deleter {
	private static final Log log = LogFactory.getLog(SqlDeleteQuery.class);
	private final JdbcDb jdbcDb;
	private final ObjectType objectType;
	private final Constraint constraint;
	private final boolean autoClose;
	private PreparedStatement preparedStatement;
	/**
	 * The SQL text last prepared; it is passed to the binder and used in the prepare error
	 * message.
	 */
	private String query;

	public SqlDeleteQuery(JdbcDb jdbcDb, ObjectType type,
			Constraint constraint, boolean autoClose) {
		this.jdbcDb = jdbcDb;
		this.objectType = type;
		this.constraint = constraint;
		this.autoClose = autoClose;
		preparedStatement = prepareStatementForDelete(type.getTableName());
	}

	private PreparedStatement prepareStatementForDelete(String tableName) {
		try {
			QueryWriter writer = new FormatedQueryWriter();
			writer.append("DELETE FROM ").append(tableName);

			// Without a constraint no WHERE clause is written, so every row of the table is
			// deleted.
			if (constraint != null) {
				writer.append(" WHERE ");
				WhereConstraintVisitor whereConstraintVisitor = new WhereConstraintVisitor(
						writer);
				constraint.visit(whereConstraintVisitor);
			}
			query = writer.getQuery();

			return jdbcDb.getConnection().prepareStatement(query);
		} catch (SQLException e) {
			throw new InvalidCodeException("fail to prepare statement : '" + query + "'", e);
		}


	}

	public int delete() {
		try {
			// The statement is null only after close; it is rebuilt and a warning carrying the
			// current stack is logged.
			if (preparedStatement == null){
				preparedStatement = prepareStatementForDelete(objectType.getTableName());
				log.warn("request was closed open a new one", new Throwable());
			}
			// Binding uses the same constraint that wrote the WHERE clause, so its values line up
			// with the placeholders.
			if (constraint != null) {
				BindValueToPreparedStatement jdbcBinder = new BindValueToPreparedStatement(
						preparedStatement, query);
				constraint.visit(jdbcBinder);
			}

			log.debug(new InfoToLog() {
				public void complete(StringBuilder builder) {
					builder.append("'DELETE FROM ").append(
							SqlDeleteQuery.this.objectType.getTableName());
					if (SqlDeleteQuery.this.constraint != null) {
						builder.append(" WHERE ").append(SqlDeleteQuery.this.getDebugRequest().getQuery());
					}
					builder.append("' DONE ");
				}
			});

			// Returns the number of rows the driver reports as deleted.
			return preparedStatement.executeUpdate();
		} catch (SQLException e) {
            QueryWriter request = getDebugRequest();
            throw new InvalidCodeException(request.getQuery(), e);
		} finally {
			if (autoClose){
				close();
			}
		}
	}

	public void close() {
		try {
			if (preparedStatement != null) {
				preparedStatement.close();
				// Cleared so that a second close skips the statement and delete can detect the
				// closed state.
				preparedStatement=null;
			}
			// Sub-queries nested in the constraint are closed too, even when the statement was
			// already closed.
			SqlRequestQuery.closeSubQueries(constraint);
		} catch (SQLException e) {
			QueryWriter request = getDebugRequest();
			throw new InvalidCodeException(request.getQuery(), e);
		}
	}

	/**
	 * Readable text of the constraint only, used as the message of thrown errors.
	 */
	private QueryWriter getDebugRequest() {
		return ReadableWhereConstraintVisitor.getReadableConstraint(constraint);
	}
}
