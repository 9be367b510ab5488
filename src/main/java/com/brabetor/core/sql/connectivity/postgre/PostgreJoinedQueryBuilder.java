/*
 * Builds joined queries for PostgreSQL. getQuery first constructs the inner query from the
 * builder's row limit, timeout and metadata. It then initializes the query's prepared statement
 * with the connection, the constraint, a new InConstraintOptimizerImpl and the generate-only flag.
 * Only after that does it return the query, so callers receive an initialized query.
 */
package com.brabetor.core.sql.connectivity.postgre;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.InConstraintOptimizerImpl;
import com.brabetor.core.sql.internal.ResultSetSqlMoStream;
import com.brabetor.core.sql.internal.SqlMoStream;
import com.brabetor.core.sql.select.joined.JoinedQuery;
import com.brabetor.core.sql.select.joined.SqlJoinedQueryBuilder;
import com.brabetor.core.sql.select.joined.SqlRequestJoinedQuery;

import java.sql.Connection;
import java.sql.ResultSet;

class PostgreJoinedQueryBuilder extends SqlJoinedQueryBuilder
{
	private final DbMetaData metaData;

	PostgreJoinedQueryBuilder(Connection connection, Constraint constraint, ObjectType objectType,
			DbMetaData metaData)
	{
		super(objectType, connection, constraint);
		// Metadata passed in by PostgreDb and handed to every joined query this builder creates.
		this.metaData = metaData;
	}

	@Override
	public JoinedQuery getQuery()
	{
		PostgreSqlRequestJoinedQuery query = new PostgreSqlRequestJoinedQuery();
		query.initializePrepareStatement(super.connection, super.constraint,
				new InConstraintOptimizerImpl(), super.maxRowCount, super.queryTimeOut,
				isGenerateOnlyQuery());
		return query;
	}

	private class PostgreSqlRequestJoinedQuery extends SqlRequestJoinedQuery
	{
		private PostgreSqlRequestJoinedQuery()
		{
			super(PostgreJoinedQueryBuilder.this, PostgreJoinedQueryBuilder.this.maxRowCount, PostgreJoinedQueryBuilder.this.queryTimeOut, PostgreJoinedQueryBuilder.this.metaData);
		}

		@Override
		protected SqlMoStream createMoStream(ResultSet resultSet)
		{
			// Rows go through PostGreResultSetFieldConverter, and the builder's maxRowCount is
			// read again here when the stream is created.
			return new ResultSetSqlMoStream(resultSet, this, new PostGreResultSetFieldConverter(),
					PostgreJoinedQueryBuilder.this.maxRowCount);
		}
	}

}
