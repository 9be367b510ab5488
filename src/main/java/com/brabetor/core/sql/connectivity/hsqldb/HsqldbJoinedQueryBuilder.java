/*
 * Builds HSQLDB joined queries: getQuery creates a query tied to this builder and the dialect
 * metadata, then prepares its statement with the builder's connection, constraint, row limit,
 * timeout and generate-only flag, using a new HSQLDB IN optimizer.
 */
package com.brabetor.core.sql.connectivity.hsqldb;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.joined.JoinedQuery;
import com.brabetor.core.sql.select.joined.SqlJoinedQueryBuilder;
import com.brabetor.core.sql.select.joined.SqlRequestJoinedQuery;

import java.sql.Connection;

public class HsqldbJoinedQueryBuilder extends SqlJoinedQueryBuilder {

	private final DbMetaData metaData;

	public HsqldbJoinedQueryBuilder(Connection connection, Constraint constraint, ObjectType mainObjectType,  DbMetaData metaData) {
		super(mainObjectType, connection, constraint);
		this.metaData = metaData;
	}

    @Override
    public JoinedQuery getQuery() {
        HsqldbSqlRequestJoinedQuery sqlQuery = new HsqldbSqlRequestJoinedQuery();
        sqlQuery.initializePrepareStatement(connection, constraint, new HsqlDbInConstraintOptimizer(), maxRowCount, queryTimeOut, isGenerateOnlyQuery());
        return sqlQuery;
    }

    /**
     * Non-static, so it can pass the enclosing builder and its metadata on to
     * SqlRequestJoinedQuery.
     */
    private class HsqldbSqlRequestJoinedQuery extends SqlRequestJoinedQuery {

        private HsqldbSqlRequestJoinedQuery(){
            super(HsqldbJoinedQueryBuilder.this, maxRowCount, queryTimeOut, metaData);
        }
    }
}
