/*
 * Hands out query builders for an object type: plain, constrained, aggregate or joined. The
 * default executeQueryWithAllFields chains the constrained builder, selectAll and getQuery, then
 * loads every matching row into a MoList.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.joined.JoinedQueryBuilder;

public interface QueryBuilderFactory {

	QueryBuilder getQueryBuilder(ObjectType objectType);

	QueryBuilder getQueryBuilder(ObjectType objectType, Constraint constraint);
	
	AggregateQueryBuilder getAggregateBuilder(ObjectType objectType, Constraint constraint);
	
	JoinedQueryBuilder getJoinedQueryBuilder(ObjectType objectType, final Constraint joinConstraint);

	default MoList executeQueryWithAllFields(final ObjectType objectType, final Constraint constraint) {
		return getQueryBuilder(objectType, constraint).selectAll().getQuery().executeAsMoList();
	}
}
