/*
 * Builds the four query variants Oracle needs from one set of builder state: the connection,
 * constraint, order-by lists, object type and row limit. The variants differ only in the flags
 * passed to SqlRequestQuery: the accessor flag, the distinct flag and auto-close. Every variant
 * gets its own IN optimizer. The normal and distinct variants stream rows through the Oracle field
 * converter. The subquery refuses to run on its own.
 */
package com.brabetor.core.sql.connectivity.oracle;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.InConstraintOptimizerImpl;
import com.brabetor.core.sql.internal.ResultSetSqlMoStream;
import com.brabetor.core.sql.internal.SqlMoStream;
import com.brabetor.core.sql.select.DistinctQuery;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.SqlQueryBuilder;
import com.brabetor.core.sql.select.SqlRequestQuery;
import com.brabetor.core.sql.select.SubQuery;

import java.sql.Connection;
import java.sql.ResultSet;

class OracleQueryBuilder extends SqlQueryBuilder {

	/**
	 * Kept here because the inner query classes pass it straight to SqlRequestQuery.
	 */
	private final Connection connection;
	private final Constraint constraint;

	OracleQueryBuilder(Connection connection, Constraint constraint, ObjectType objectType) {
		super(objectType);
		this.connection = connection;
		this.constraint = constraint;
	}

	/**
	 * @see com.brabetor.core.sql.select.QueryBuilder#getNotAutoClosedQuery()
	 */
	@Override
	public Query getNotAutoClosedQuery() {
		// Same query as getQuery except autoClose is false.
		return new OracleSqlRequestQuery(false);
	}

	/**
	 * @see com.brabetor.core.sql.select.QueryBuilder#getQuery()
	 */
	@Override
	public Query getQuery() {
		return new OracleSqlRequestQuery(true);
	}

	/**
	 * @see com.brabetor.core.sql.select.QueryBuilder#getSubQuery(boolean)
	 */
	@Override
	public SubQuery getSubQuery(boolean forceDistinct) {
		return new OracleSqlRequestSubQuery(forceDistinct);
	}

	/**
	 * @see com.brabetor.core.sql.select.QueryBuilder#getDistinctQuery()
	 */
	@Override
	public DistinctQuery getDistinctQuery() {
		return new OracleDistinctSqlRequestQuery();
	}

	/**
	 * Passes true to getFieldSqlRetrievedAccessors where the other two variants pass false, and
	 * never forces distinct. autoClose comes from the caller.
	 */
	private class OracleSqlRequestQuery extends SqlRequestQuery {

		private OracleSqlRequestQuery(boolean autoClose) {
			super(OracleQueryBuilder.this.connection, OracleQueryBuilder.this.getFieldSqlRetrievedAccessors(true),
					OracleQueryBuilder.this.constraint, OracleQueryBuilder.this.getOrderBy(),
					OracleQueryBuilder.this.getOrderByDesc(), OracleQueryBuilder.this.getObjectType(), false, autoClose,
					new InConstraintOptimizerImpl(), OracleQueryBuilder.this.maxRowCount);
		}

		@Override
		protected SqlMoStream createMoStream(ResultSet resultSet, SqlRequestQuery query) {
			return new ResultSetSqlMoStream(resultSet, query, new OracleResultSetFieldConverter(),
					OracleQueryBuilder.this.maxRowCount);
		}
	}

	/**
	 * The distinct flag comes from the caller and auto-close is always true. The three execute
	 * methods throw, so this object supplies SQL for embedding and is not run itself. It does not
	 * override createMoStream.
	 */
	private class OracleSqlRequestSubQuery extends SqlRequestQuery {

		private OracleSqlRequestSubQuery(boolean forceDistinct) {
			super(OracleQueryBuilder.this.connection, OracleQueryBuilder.this.getFieldSqlRetrievedAccessors(false),
					OracleQueryBuilder.this.constraint, OracleQueryBuilder.this.getOrderBy(),
					OracleQueryBuilder.this.getOrderByDesc(), OracleQueryBuilder.this.getObjectType(), forceDistinct,
					true, new InConstraintOptimizerImpl(), OracleQueryBuilder.this.maxRowCount);
		}

		@Override
		public MoList executeAsMoList() {
			throw new InvalidCodeException("Sub queries can't be executed");
		}

		@Override
		public MoStream executeAsStream() {
			throw new InvalidCodeException("Sub queries can't be executed");
		}

		@Override
		public ManagedObject executeAsUniqueMo(Query.MessageFunctor messageFunctor) {
			throw new InvalidCodeException("Sub queries can't be executed");
		}

	}

	/**
	 * Forces distinct and auto-close and decodes rows through the Oracle converter.
	 */
	private class OracleDistinctSqlRequestQuery extends SqlRequestQuery implements DistinctQuery {
		private OracleDistinctSqlRequestQuery() {
			super(OracleQueryBuilder.this.connection, OracleQueryBuilder.this.getFieldSqlRetrievedAccessors(false),
					OracleQueryBuilder.this.constraint, OracleQueryBuilder.this.getOrderBy(),
					OracleQueryBuilder.this.getOrderByDesc(), OracleQueryBuilder.this.getObjectType(), true, true,
					new InConstraintOptimizerImpl(), OracleQueryBuilder.this.maxRowCount);
		}

		@Override
		protected SqlMoStream createMoStream(ResultSet resultSet, SqlRequestQuery query) {
			return new ResultSetSqlMoStream(resultSet, query, new OracleResultSetFieldConverter(),
					OracleQueryBuilder.this.maxRowCount);
		}
	}

}
