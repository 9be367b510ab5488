/*
 * Builds SQL Server select queries in three shapes: a normal query, a sub query and a distinct
 * query. Each is an inner class that reads the builder's field accessors, ordering, object type
 * and row limit when it is constructed, together with the connection and constraint supplied by
 * SqlServerDb. The normal and distinct queries stream their rows through
 * SqlServerResultSetFieldConverter. The sub query rejects execution.
 */
package com.brabetor.core.sql.connectivity.sqlserver;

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

class SqlServerQueryBuilder extends SqlQueryBuilder {

    /**
     * Supplied by SqlServerDb when it creates this builder, and passed to every query built here.
     */
    private final Connection connection;
    private final Constraint constraint;

    SqlServerQueryBuilder(final Connection connection, final Constraint constraint, final ObjectType objectType) {
        super(objectType);
        this.connection = connection;
        this.constraint = constraint;
    }

    @Override
    public Query getNotAutoClosedQuery() {
        // Differs from getQuery only in the auto-close flag passed down, which is false here.
        return new SqlServerSqlRequestQuery(false);
    }

    @Override
    public Query getQuery() {
        return new SqlServerSqlRequestQuery(true);
    }

    @Override
    public SubQuery getSubQuery(final boolean forceDistinct) {
        // forceDistinct becomes the distinct flag of the sub query.
        return new SqlServerSqlRequestSubQuery(forceDistinct);
    }

    @Override
    public DistinctQuery getDistinctQuery() {
        return new SqlServerDistinctSqlRequestQuery();
    }

    private class SqlServerSqlRequestQuery extends SqlRequestQuery {

        private SqlServerSqlRequestQuery(final boolean autoClose) {
            // The seventh argument is the distinct flag: false here, forceDistinct in sub queries
            // and true in distinct queries. Only this query requests accessors with true; the
            // other two pass false.
            super(SqlServerQueryBuilder.this.connection, SqlServerQueryBuilder.this.getFieldSqlRetrievedAccessors(true),
                    SqlServerQueryBuilder.this.constraint, SqlServerQueryBuilder.this.getOrderBy(),
                    SqlServerQueryBuilder.this.getOrderByDesc(), SqlServerQueryBuilder.this.getObjectType(), false,
                    autoClose, new InConstraintOptimizerImpl(), SqlServerQueryBuilder.this.maxRowCount);
        }

        @Override
        protected SqlMoStream createMoStream(final ResultSet resultSet, final SqlRequestQuery query) {
            // Rows of the given query are converted with the SQL Server converter and streamed
            // with the builder's row limit.
            return new ResultSetSqlMoStream(resultSet, query, new SqlServerResultSetFieldConverter(),
                    SqlServerQueryBuilder.this.maxRowCount);
        }
    }

    private class SqlServerSqlRequestSubQuery extends SqlRequestQuery {

        private SqlServerSqlRequestSubQuery(final boolean forceDistinct) {
            // Built like the normal query but always auto-closing, with distinctness chosen by the
            // caller.
            super(SqlServerQueryBuilder.this.connection,
                    SqlServerQueryBuilder.this.getFieldSqlRetrievedAccessors(false),
                    SqlServerQueryBuilder.this.constraint, SqlServerQueryBuilder.this.getOrderBy(),
                    SqlServerQueryBuilder.this.getOrderByDesc(), SqlServerQueryBuilder.this.getObjectType(),
                    forceDistinct, true, new InConstraintOptimizerImpl(), SqlServerQueryBuilder.this.maxRowCount);
        }

        /**
         * All three execution methods throw InvalidCodeException, so this query is never run
         * through them.
         */
        @Override
        public MoList executeAsMoList() {
            throw new InvalidCodeException("Sub queries can't be executed");
        }

        @Override
        public MoStream executeAsStream() {
            throw new InvalidCodeException("Sub queries can't be executed");
        }

        @Override
        public ManagedObject executeAsUniqueMo(final Query.MessageFunctor messageFunctor) {
            throw new InvalidCodeException("Sub queries can't be executed");
        }
    }

    private class SqlServerDistinctSqlRequestQuery extends SqlRequestQuery implements DistinctQuery {

        private SqlServerDistinctSqlRequestQuery() {
            // Distinct and auto-close are both fixed to true, and accessors are requested with
            // false, as in the sub query.
            super(SqlServerQueryBuilder.this.connection,
                    SqlServerQueryBuilder.this.getFieldSqlRetrievedAccessors(false),
                    SqlServerQueryBuilder.this.constraint, SqlServerQueryBuilder.this.getOrderBy(),
                    SqlServerQueryBuilder.this.getOrderByDesc(), SqlServerQueryBuilder.this.getObjectType(), true, true,
                    new InConstraintOptimizerImpl(), SqlServerQueryBuilder.this.maxRowCount);
        }

        @Override
        protected SqlMoStream createMoStream(final ResultSet resultSet, final SqlRequestQuery query) {
            // Same conversion path as the normal query.
            return new ResultSetSqlMoStream(resultSet, query, new SqlServerResultSetFieldConverter(),
                    SqlServerQueryBuilder.this.maxRowCount);
        }
    }
}
