/*
 * Connects a SQL Server JDBC connection to the SQL Server variants of the field converter, query
 * builders, update builder and metadata. Each getter builds a new object on every call, so none of
 * them is shared between callers.
 */
package com.brabetor.core.sql.connectivity.sqlserver;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.JdbcDb;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.internal.ResultSetFieldConverter;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.joined.JoinedQueryBuilder;
import com.brabetor.core.sql.update.UpdateBuilder;

import java.sql.Connection;

public class SqlServerDb extends JdbcDb {

    /**
     * Package-visible so that SqlServerDbMetaData can read the catalog from this connection.
     */
    final Connection connection;

    public SqlServerDb(final Connection connection) {
        super(connection);
        this.connection = connection;
    }

    @Override
    public ResultSetFieldConverter getFieldConverter() {
        return new SqlServerResultSetFieldConverter();
    }

    @Override
    public QueryBuilder getQueryBuilder(final ObjectType objectType, final Constraint constraint) {
        return new SqlServerQueryBuilder(getConnection(), constraint, objectType);
    }

    @Override
    public JoinedQueryBuilder getJoinedQueryBuilder(final ObjectType mainObjectType, final Constraint constraint) {
        // The joined builder receives a fresh metadata object, which it hands to every query it
        // builds.
        return new SqlServerJoinedQueryBuilder(getConnection(), constraint, mainObjectType, getMetaData());
    }

    @Override
    public UpdateBuilder getUpdateBuilder(final ObjectType type, final Constraint constraint) {
        // The update builder receives this Db itself, not just the connection, and passes it to
        // each SqlUpdateQuery.
        return new SqlServerUpdateBuilder(this, type, constraint);
    }

    @Override
    public DbMetaData getMetaData() {
        return new SqlServerDbMetaData(this);
    }
}
