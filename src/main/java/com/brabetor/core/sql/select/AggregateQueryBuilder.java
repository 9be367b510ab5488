/*
 * Builds aggregate queries for an object type. Auto-close and grouping fields are set first, then
 * a factory method produces either an AggregateQuery that returns values per group or a SubQuery
 * for use inside another statement. Each AggregateFunctor turns a table and a field into the text
 * of an SQL aggregate expression.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;

import java.io.Serializable;

public interface AggregateQueryBuilder {

    AggregateQueryBuilder setAutoClose(final boolean autoClose);

    AggregateQueryBuilder groupBy(Field... fields);

    <T extends Number> AggregateQuery<T> getSumQuery(final Field<T> field);

    <T extends Serializable> AggregateQuery<T> getMaxQuery(final Field<T> field);

    <T extends Serializable> AggregateQuery<T> getMinQuery(final Field<T> field);

    <T extends Serializable> AggregateQuery<T> getAvgQuery(final Field<T>[] aggregationFields);

    <T extends Serializable> AggregateQuery<T> getQuery(final AggregateFunctor[] aggregateFunctors, final Field<T>[] aggregationFields);

    AggregateQuery<Integer> getCountQuery();

    AggregateQuery<Integer> getDistinctQuery();

    AggregateQuery<Integer> getCountDuplicatedQuery();

    SubQuery getMaxSubQuery(final Field field);

    SubQuery getMinSubQuery(final Field field);

    SubQuery getCountSubQuery();

    interface AggregateFunctor {

        /**
         * Uses neither argument, so it counts rows rather than non-null values of a column, and a
         * null field is never dereferenced here.
         */
        AggregateFunctor COUNT = (ObjectType objectType, Field field) -> "COUNT(1)";
        /**
         * For table T and column C this gives MIN(T.C); MAX, SUM and AVG below build the same
         * table-qualified form.
         */
        AggregateFunctor MIN = (ObjectType objectType, Field field) -> "MIN(" + objectType.getTableName() + "." + field.getColumnName() + ")";
        AggregateFunctor MAX = (ObjectType objectType, Field field) -> "MAX(" + objectType.getTableName() + "." + field.getColumnName() + ")";
        AggregateFunctor SUM = (ObjectType objectType, Field field) -> "SUM(" + objectType.getTableName() + "." + field.getColumnName() + ")";
        /**
         * Gives only the bare keyword, with no column or parentheses, unlike the functors that
         * wrap a column.
         */
        AggregateFunctor DISTINCT = (ObjectType objectType, Field field) -> "DISTINCT";
        AggregateFunctor AVG = (ObjectType objectType, Field field) -> "AVG(" + objectType.getTableName() + "." + field.getColumnName() + ")";

        String getAggregateFunction(ObjectType objectType, Field field);
    }
}
