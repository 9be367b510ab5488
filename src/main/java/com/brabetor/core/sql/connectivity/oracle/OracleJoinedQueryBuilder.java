/*
 * Builds joined queries for Oracle whose result rows are decoded with the Oracle field converter.
 * getQuery creates a request bound to this builder and prepares its statement. Preparation uses
 * the connection, the constraint, a new IN optimizer, the row limit, the timeout and the
 * generate-only flag.
 */
package com.brabetor.core.sql.connectivity.oracle;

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

class OracleJoinedQueryBuilder extends SqlJoinedQueryBuilder {
	private final DbMetaData metaData;

	OracleJoinedQueryBuilder(Connection connection, Constraint constraint, ObjectType objectType, DbMetaData metaData) {
		super(objectType, connection, constraint);
		this.metaData = metaData;
	}

	@Override
	public JoinedQuery getQuery() {
		OracleSqlRequestJoinedQuery sqlRequest = new OracleSqlRequestJoinedQuery();
		sqlRequest.initializePrepareStatement(connection, constraint, new InConstraintOptimizerImpl(), maxRowCount,
				queryTimeOut, isGenerateOnlyQuery());
		return sqlRequest;
	}

	/**
	 * As an inner class it reads the builder's maxRowCount, queryTimeOut and metaData at
	 * construction, so values set on the builder before getQuery are the ones used.
	 */
	private class OracleSqlRequestJoinedQuery extends SqlRequestJoinedQuery {
		private OracleSqlRequestJoinedQuery() {
			super(OracleJoinedQueryBuilder.this, OracleJoinedQueryBuilder.this.maxRowCount,
					OracleJoinedQueryBuilder.this.queryTimeOut, OracleJoinedQueryBuilder.this.metaData);
		}

		@Override
		protected SqlMoStream createMoStream(ResultSet resultSet) {
			// Streams rows through the Oracle converter and stops at the builder's maxRowCount.
			return new ResultSetSqlMoStream(resultSet, this, new OracleResultSetFieldConverter(),
					OracleJoinedQueryBuilder.this.maxRowCount);
		}
	}
}
