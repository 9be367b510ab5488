/*
 * Builds joined queries for SQL Server. getQuery creates an inner query tied to this builder and
 * prepares its statement from the builder's connection, constraint, row limit and timeout, using
 * an IN-constraint optimizer. The query then streams its result rows through the SQL Server field
 * converter.
 */
package com.brabetor.core.sql.connectivity.sqlserver;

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

class SqlServerJoinedQueryBuilder extends SqlJoinedQueryBuilder {

    /**
     * Supplied by SqlServerDb and handed to each query this builder creates.
     */
    private final DbMetaData metaData;

    SqlServerJoinedQueryBuilder(final Connection connection, final Constraint constraint,
            final ObjectType objectType, final DbMetaData metaData) {
        super(objectType, connection, constraint);
        this.metaData = metaData;
    }

    @Override
    public JoinedQuery getQuery() {
        SqlServerSqlRequestJoinedQuery joinedQuery = new SqlServerSqlRequestJoinedQuery();
        // The statement is prepared before the query is returned, with the row limit and timeout
        // the builder holds at this moment.
        joinedQuery.initializePrepareStatement(connection, constraint, new InConstraintOptimizerImpl(), maxRowCount,
                queryTimeOut, isGenerateOnlyQuery());
        return joinedQuery;
    }

    private class SqlServerSqlRequestJoinedQuery extends SqlRequestJoinedQuery {

        private SqlServerSqlRequestJoinedQuery() {
            // As an inner class, the query reads the builder's row limit, timeout and metadata
            // when it is constructed.
            super(SqlServerJoinedQueryBuilder.this, SqlServerJoinedQueryBuilder.this.maxRowCount,
                    SqlServerJoinedQueryBuilder.this.queryTimeOut, SqlServerJoinedQueryBuilder.this.metaData);
        }

        @Override
        protected SqlMoStream createMoStream(final ResultSet resultSet) {
            // Rows go through the SQL Server converter, so doubles, integer booleans and text
            // CLOBs are read the SQL Server way, and the stream also receives the builder's row
            // limit.
            return new ResultSetSqlMoStream(resultSet, this, new SqlServerResultSetFieldConverter(),
                    SqlServerJoinedQueryBuilder.this.maxRowCount);
        }
    }
}
