/*
 * Declares the operations for assembling a SQL select over a main object type plus joined object
 * types: where constraints and subquery constraints, inner, left and full joins each named by an
 * alias, selected fields and formulas, ordering, grouping, a row limit and a timeout. Most methods
 * return the builder so that calls chain, and getQuery returns the resulting JoinedQuery.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.constraints.Constraint;

public interface JoinedQueryBuilder {

    /**
     * OrderByField substitutes this alias when it is given an empty table alias, so an unprefixed
     * order column renders as MAIN followed by a dot and the column name.
     */
    String MAIN_TYPE = "MAIN";

    JoinedQueryBuilder addWhereConstraint(Constraint c);

    ObjectType getMainObjectType();

    JoinedQueryBuilder addInnerJoinOn(ObjectType objectType, Constraint j, String alias);

    JoinedQueryBuilder addLeftJoinOn(ObjectType objectType, Constraint j, String alias);

    JoinedQueryBuilder addFullJoinOn(ObjectType objectType, Constraint j, String alias);

    <T> CompoundColumn select(Field<T> c, String... objectTypePrefix);

    CompoundColumn selectFormula(String formula, String targetAlias, Field targetField);

    JoinedQueryBuilder selectAll(ObjectType c, String... objectTypePrefix);

    JoinedQueryBuilder orderBy(Field f, String... objectTypePrefix);

    JoinedQueryBuilder orderByDesc(Field f, String... objectTypePrefix);

    JoinedQueryBuilder orderBy(String formulaAlias);

    JoinedQueryBuilder orderByDesc(String formulaAlias);

    JoinedQueryBuilder setMaxRowCount(int rowCount);

    JoinedQueryBuilder setQueryTimeOut(int timeoutInSeconds);

    JoinedQuery getQuery();

    JoinedQueryBuilder activateGenerateOnlyQuery(boolean activate);

    JoinedQueryBuilder groupBy(Field field, String... alias);

    <T> SqlJoinedQueryBuilder registerVariableForFormula(Field<T> targetField, String targetAlias, String... formulaParts);

    JoinedQueryBuilder addSubQueryWhereConstraint(String subQuery);

    <T> SqlJoinedQueryBuilder registerVariableForSqlFormula(Field<T> targetField, String targetAlias, String formula);
}
