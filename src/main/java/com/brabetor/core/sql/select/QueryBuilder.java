package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.accessors.AccessorHolder;

/**
 * Create a Query
 */
public interface QueryBuilder {

	// retrieve field and return its accessor
	<T> AccessorHolder<T> retrieve(Field<T> field);

	<T> QueryBuilder select(Field<T> field);

	// select all fields
	QueryBuilder selectAll();

	// retrieve field with the specified accessor
	<T> QueryBuilder retrieve(Field<T> field, AccessorHolder<T> accessor);

	QueryBuilder orderBy(Field field);

	/**
	 * Fields are appended in argument order, so the first one is the primary sort key.
	 */
	default QueryBuilder orderBy(Field... fields) {
		for (Field field : fields) {
			orderBy(field);
		}
		return this;
	}

	QueryBuilder orderByDesc(Field field);

	default QueryBuilder orderByDesc(Field... fields) {
		for (Field field : fields) {
			orderByDesc(field);
		}
		return this;
	}

	QueryBuilder setMaxRowCount(int maxRowCount);

	/** @return a query that is not auto closed */
	Query getNotAutoClosedQuery();

	/** @return a query that is auto closed */
	Query getQuery();

	/**
	 * The flag controls whether nesting another sub-query inside this one is allowed.
	 */
	SubQuery getSubQuery(boolean authorizesNestedSubQuery);

	DistinctQuery getDistinctQuery();
}
