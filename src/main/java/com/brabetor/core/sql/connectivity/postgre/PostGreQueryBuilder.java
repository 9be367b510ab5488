/*
 * Builds PostgreSQL select queries for one object type. Each factory method creates a new inner
 * query object that captures the builder's connection, constraint, ordering, object type and row
 * limit when it is constructed. Plain and distinct queries read rows through
 * PostGreResultSetFieldConverter. Sub-queries can be built but refuse to run. Each query gets its
 * own InConstraintOptimizerImpl, so queries from the same builder share no optimizer instance.
 */
package com.brabetor.core.sql.connectivity.postgre;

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

class  PostGreQueryBuilder extends SqlQueryBuilder {

	/**
	 * Connection handed to every query created here; nothing in this builder opens or closes it.
	 */
	private final Connection connection;

	private final Constraint constraint;
	
	PostGreQueryBuilder(Connection connection, Constraint constraint,
			ObjectType objectType) {
		super(objectType);
		this.connection = connection;
		this.constraint = constraint;
	}

	@Override
	public Query getNotAutoClosedQuery()
	{
		// Same settings as getQuery except that the auto-close flag is false.
		return new PostgreSqlRequestQuery(false);
	}
	
	@Override
	public Query getQuery()
	{
		return new PostgreSqlRequestQuery(true);
	}

	@Override
	public SubQuery getSubQuery(boolean forceDistinct)
	{
		// forceDistinct is passed through as the distinct flag, and any execute call on the
		// resulting object throws.
		return new PostgreSqlRequestSubQuery(forceDistinct);
	}
	
	/* (non-Javadoc)
	 * @see com.brabetor.core.sql.select.SqlQueryBuilder#getDistinctQuery()
	 */
	@Override
	public DistinctQuery getDistinctQuery() {
		// Sets the distinct flag to true and takes fields with
		// getFieldSqlRetrievedAccessors(false), as sub-queries do.
		return new PostgreDistinctSqlRequestQuery();
	}

	private class PostgreSqlRequestQuery extends SqlRequestQuery
	{
		private PostgreSqlRequestQuery(boolean autoClosed)
		{
			// Arguments are positional: the seventh is the distinct flag (false here) and the
			// eighth is autoClosed. Fields come from getFieldSqlRetrievedAccessors(true), unlike
			// the sub-query and distinct variants.
			super(PostGreQueryBuilder.this.connection,
					PostGreQueryBuilder.this.getFieldSqlRetrievedAccessors(true),
					PostGreQueryBuilder.this.constraint,
					PostGreQueryBuilder.this.getOrderBy(),
					PostGreQueryBuilder.this.getOrderByDesc(),
					PostGreQueryBuilder.this.getObjectType(),
					false,
					autoClosed,
					new InConstraintOptimizerImpl(),
					PostGreQueryBuilder.this.maxRowCount);
		}


		@Override
		protected SqlMoStream createMoStream(ResultSet resultSet, SqlRequestQuery query)
		{
			// The row limit is read from the builder when the stream is created, so a maxRowCount
			// changed after construction is seen here but not in the value given to the super
			// constructor.
			return new ResultSetSqlMoStream(resultSet, query, new PostGreResultSetFieldConverter(), PostGreQueryBuilder.this.maxRowCount);
		}

	}

	private class PostgreSqlRequestSubQuery extends SqlRequestQuery
	{
		private PostgreSqlRequestSubQuery(boolean forceDistinct)
		{
			super(PostGreQueryBuilder.this.connection,
					PostGreQueryBuilder.this.getFieldSqlRetrievedAccessors(false),
					PostGreQueryBuilder.this.constraint,
					PostGreQueryBuilder.this.getOrderBy(),
					PostGreQueryBuilder.this.getOrderByDesc(),
					PostGreQueryBuilder.this.getObjectType(),
					forceDistinct,
					true,
					new InConstraintOptimizerImpl(),
					PostGreQueryBuilder.this.maxRowCount);
		}

		@Override
		public MoList executeAsMoList()
		{
			// All three execute entry points throw InvalidCodeException, so this object can be
			// built but not run on its own.
			throw new InvalidCodeException("Sub queries can't be executed");
		}

		@Override
		public ManagedObject executeAsUniqueMo(Query.MessageFunctor messageFunctor)
		{
			throw new InvalidCodeException("Sub queries can't be executed");
		}

		@Override
		public MoStream executeAsStream()
		{
			throw new InvalidCodeException("Sub queries can't be executed");
		}
	}

	private class PostgreDistinctSqlRequestQuery extends SqlRequestQuery implements DistinctQuery
	{
		private PostgreDistinctSqlRequestQuery()
		{
			super(PostGreQueryBuilder.this.connection,
					PostGreQueryBuilder.this.getFieldSqlRetrievedAccessors(false),
					PostGreQueryBuilder.this.constraint,
					PostGreQueryBuilder.this.getOrderBy(),
					PostGreQueryBuilder.this.getOrderByDesc(),
					PostGreQueryBuilder.this.getObjectType(),
					true,
					true,
					new InConstraintOptimizerImpl(),
					PostGreQueryBuilder.this.maxRowCount);
		}

		@Override
		protected SqlMoStream createMoStream(ResultSet resultSet, SqlRequestQuery query)
		{
			return new ResultSetSqlMoStream(resultSet, query, new PostGreResultSetFieldConverter(), PostGreQueryBuilder.this.maxRowCount);
		}
	}
}
