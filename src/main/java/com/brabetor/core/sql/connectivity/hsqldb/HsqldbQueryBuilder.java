/*
 * Builds HSQLDB select queries for one object type under a constraint fixed at construction. The
 * normal, not-auto-closed, sub- and distinct queries all use the same connection, ordering, row
 * limit and a new HSQLDB IN optimizer. They differ in their boolean flags, in the field-accessor
 * argument, and in whether they may be executed. Each builder can also forbid selectAll.
 */
package com.brabetor.core.sql.connectivity.hsqldb;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.stream.MoStream;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.DistinctQuery;
import com.brabetor.core.sql.select.DistinctSqlRequestQuery;
import com.brabetor.core.sql.select.Query;
import com.brabetor.core.sql.select.QueryBuilder;
import com.brabetor.core.sql.select.SqlQueryBuilder;
import com.brabetor.core.sql.select.SqlRequestQuery;
import com.brabetor.core.sql.select.SubQuery;

import java.sql.Connection;

public class HsqldbQueryBuilder extends SqlQueryBuilder {

	private final Connection connection;
	
	private final Constraint constraint;
	
	/**
	 * Set from the Hsqldb instance when the builder is made; true makes selectAll throw.
	 */
	private final boolean disableSelectAll;


	public HsqldbQueryBuilder(Connection connection, Constraint constraint, ObjectType objectType, boolean disableSelectAll) {
		super(objectType);
		this.connection = connection;
		this.constraint = constraint;
		this.disableSelectAll = disableSelectAll;
	}

    @Override
    public Query getNotAutoClosedQuery() {
        // Differs from getQuery only in the final boolean argument, which is false here and true
        // there.
        return new SqlRequestQuery(connection,
                getFieldSqlRetrievedAccessors(true),
                constraint,
                getOrderBy(),
                getOrderByDesc(),
                getObjectType(),
                false,
                false, new HsqlDbInConstraintOptimizer(), maxRowCount);
    }

    @Override
	public Query getQuery() {
		return new SqlRequestQuery(connection,
				getFieldSqlRetrievedAccessors(true),
				constraint,
				getOrderBy(),
				getOrderByDesc(),
				getObjectType(),
				false,
				true, new HsqlDbInConstraintOptimizer(), maxRowCount);
	}
	
	@Override
	public SubQuery getSubQuery(boolean isDistinct) {
		// Passes the distinct flag where the other queries pass false. Its three execute methods
		// are overridden to throw, so the object can only serve as a subquery.
		return new SqlRequestQuery(connection,
				getFieldSqlRetrievedAccessors(false),
				constraint,
				getOrderBy(),
				getOrderByDesc(),
				getObjectType(),
				isDistinct,
				true, new HsqlDbInConstraintOptimizer(), maxRowCount){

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

        };
    }

    @Override
    public DistinctQuery getDistinctQuery() {
        // Uses the same false field-accessor argument as getSubQuery and takes no boolean flags.
        return new DistinctSqlRequestQuery(
                connection,
                getFieldSqlRetrievedAccessors(false),
                constraint, getOrderBy(),
                getOrderByDesc(),
                getObjectType(), new HsqlDbInConstraintOptimizer(), maxRowCount);
    }

	@Override
	public QueryBuilder selectAll() {
		// Checked on every call, so once the flag is set every selectAll on this builder fails.
		if (disableSelectAll){
			throw new InvalidCodeException("selectAll() is forbidden in queries!");
		}
		return super.selectAll();
	}

}
