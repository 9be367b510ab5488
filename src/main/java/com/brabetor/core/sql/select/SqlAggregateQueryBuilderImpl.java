/*
 * Turns an object type, an optional constraint and optional grouping fields into aggregate SQL
 * (count, distinct, sum, max, min, average or mixed functors) and wraps each prepared statement in
 * a query object. Every public getter builds the same request twice: an executable text used to
 * prepare a statement on the shared connection, and a readable text kept alongside it. Both texts
 * come from the private builders, which assemble SELECT, FROM, WHERE, GROUP BY and an optional
 * trailing clause in that order. groupBy and setAutoClose must be called before a getter, because
 * their values are read when each query is built.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.ConstraintsModifier;
import com.brabetor.core.sql.constraints.InConstraintOptimizerImpl;
import com.brabetor.core.sql.internal.ResultSetFieldConverter;
import com.brabetor.core.sql.utils.FormatedQueryWriter;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import org.jetbrains.annotations.NotNull;

public class SqlAggregateQueryBuilderImpl implements AggregateQueryBuilder {
    private final ObjectType objectType;
    private final Constraint constraint;
    private final Connection connection;
    private final ResultSetFieldConverter fieldConverter;
    /**
     * Set by groupBy and read each time a query is built; null or empty means no grouping columns
     * and no GROUP BY clause. The caller's array is stored as passed.
     */
    private Field[] groupingFields;
    /**
     * Handed to every query built afterwards; changing it does not affect queries already
     * returned.
     */
    private boolean autoClose = true;

    private final ConstraintsModifier constraintsModifier;

    public SqlAggregateQueryBuilderImpl(ObjectType objectType, Constraint constraint, Connection connection, ResultSetFieldConverter fieldConverter) {
        this.objectType = objectType;
        // The incoming constraint goes through the optimizer first; only the constraint returned
        // by its modifier is used for table extraction and the WHERE clause, and the modifier
        // itself is handed to every query built here.
        InConstraintOptimizerImpl optimizer = new InConstraintOptimizerImpl();
        this.constraintsModifier = optimizer.optimizeIn(constraint);
        this.constraint = constraintsModifier.getModifiedConstraint();
        this.connection = connection;
        this.fieldConverter = fieldConverter;
    }

    @Override
    public AggregateQueryBuilder setAutoClose(boolean autoClose) {
        this.autoClose = autoClose;
        return this;
    }

    @Override
    public AggregateQueryBuilder groupBy(Field... groupingFields) {
        this.groupingFields = groupingFields;
        return this;
    }

    @Override
    public AggregateQuery<Integer> getCountQuery() {

        // In the executable text the grouping columns follow the count after a comma
        // (hasFirstElement true), e.g. grouping on ORDERS.STATUS gives SELECT
        // <count>,ORDERS.STATUS FROM ORDERS GROUP BY ORDERS.STATUS. The readable text on the next
        // line leaves the grouping columns out of the select list but keeps the GROUP BY clause.
        String sql = buildSqlQuery(null, AggregateQueryBuilder.AggregateFunctor.COUNT, false, true, true, null);
        String readableSql = buildSqlQuery(null, AggregateQueryBuilder.AggregateFunctor.COUNT, true, false, true, null);
        // The statement is prepared now, from the executable text only; an SQLException surfaces
        // as InvalidCodeException.
        PreparedStatement preparedStatement = getPreparedStatement(sql);
        return new AggregateQueryImpl<>(preparedStatement, sql, readableSql, constraint, objectType, null, autoClose, fieldConverter, groupingFields, true, this.constraintsModifier);
    }

    @Override
    public AggregateQuery<Integer> getDistinctQuery() {
        // hasFirstElement is false here, so the grouping columns are joined to the DISTINCT output
        // with a leading space instead of a comma; the flag passed to the query is also false,
        // unlike the other single-field getters.
        String sql = buildSqlQuery(null, AggregateQueryBuilder.AggregateFunctor.DISTINCT, false, true, false, null);
        String readableSql = buildSqlQuery(null, AggregateQueryBuilder.AggregateFunctor.DISTINCT, true, false, false, null);
        PreparedStatement preparedStatement = getPreparedStatement(sql);
        return new AggregateQueryImpl<>(preparedStatement, sql, readableSql, constraint, objectType, null, autoClose, fieldConverter, groupingFields, false, this.constraintsModifier);
    }

    @Override
    public AggregateQuery<Integer> getCountDuplicatedQuery() {
        // Same as the count query plus a HAVING clause placed after GROUP BY, so only groups with
        // more than one row are returned.
        String sql = buildSqlQuery(null, AggregateQueryBuilder.AggregateFunctor.COUNT, false, true, true, "HAVING COUNT(1) > 1");
        String readableSql = buildSqlQuery(null, AggregateQueryBuilder.AggregateFunctor.COUNT, true, false, true,"HAVING COUNT(1) > 1");
        PreparedStatement preparedStatement = getPreparedStatement(sql);
        return new AggregateQueryImpl<>(preparedStatement, sql, readableSql, constraint, objectType, null, autoClose, fieldConverter, groupingFields, true, this.constraintsModifier);
    }

    @Override
    public SubQuery getCountSubQuery() {
        // addGroupByFields is false in both texts, so the select list holds only the aggregate,
        // while a GROUP BY clause is still added when grouping fields are set.
        String sql = buildSqlQuery(null, AggregateQueryBuilder.AggregateFunctor.COUNT, false, false, true, null);
        String readableSql = buildSqlQuery(null, AggregateQueryBuilder.AggregateFunctor.COUNT, true, false, true, null);
        PreparedStatement preparedStatement = getPreparedStatement(sql);
        // The sub-query wrapper throws from getKeyBuilder, so this result is not meant to be run
        // for grouped results.
        return new SqlAggregateQueryBuilderImpl.AggregateSubQueryImpl<>(preparedStatement, sql, readableSql, null);
    }

    @Override
    public <T extends Number> AggregateQuery<T> getSumQuery(Field<T> field) {
        String sql = buildSqlQuery(field, AggregateQueryBuilder.AggregateFunctor.SUM, false, true, true, null);
        String readableSql = buildSqlQuery(field, AggregateQueryBuilder.AggregateFunctor.SUM, true, false, true, null);
        PreparedStatement preparedStatement = getPreparedStatement(sql);
        return new AggregateQueryImpl<>(preparedStatement, sql, readableSql, constraint, objectType, field, autoClose, fieldConverter, groupingFields, true, this.constraintsModifier);
    }

    @Override
    public <T extends Serializable> AggregateQuery<T> getMaxQuery(Field<T> field) {
        String sql = buildSqlQuery(field, AggregateQueryBuilder.AggregateFunctor.MAX, false, true, true, null);
        String readableSql = buildSqlQuery(field, AggregateQueryBuilder.AggregateFunctor.MAX, true, false, true, null);
        PreparedStatement preparedStatement = getPreparedStatement(sql);
        return new AggregateQueryImpl<>(preparedStatement, sql, readableSql, constraint, objectType, field, autoClose, fieldConverter, groupingFields, true, this.constraintsModifier);
    }

    @Override
    public SubQuery getMaxSubQuery(Field field) {
        String sql = buildSqlQuery(field, AggregateQueryBuilder.AggregateFunctor.MAX, false, false, true, null);
        String readableSql = buildSqlQuery(field, AggregateQueryBuilder.AggregateFunctor.MAX, true, false, true, null);
        PreparedStatement preparedStatement = getPreparedStatement(sql);
        return new SqlAggregateQueryBuilderImpl.AggregateSubQueryImpl<>(preparedStatement, sql, readableSql, field);
    }

    @Override
    public <T extends Serializable> AggregateQuery<T> getMinQuery(Field<T> field) {
        String sql = buildSqlQuery(field, AggregateQueryBuilder.AggregateFunctor.MIN, false, true, true, null);
        String readableSql = buildSqlQuery(field, AggregateQueryBuilder.AggregateFunctor.MIN, true, false, true, null);
        PreparedStatement preparedStatement = getPreparedStatement(sql);
        return new AggregateQueryImpl<>(preparedStatement, sql, readableSql, constraint, objectType, field, autoClose, fieldConverter, groupingFields, true, this.constraintsModifier);
    }

    @Override
    public final <T extends Serializable> AggregateQuery<T> getAvgQuery(Field<T>[] fields) {
        // Every field goes through the same AVG functor and must belong to the builder's object
        // type; result columns follow the array order.
        List<Field> fieldList = Arrays.asList(fields);
        String sql = buildSqlQueryForMultipleFields(fieldList, AggregateQueryBuilder.AggregateFunctor.AVG, false, true);
        String readableSql = buildSqlQueryForMultipleFields(fieldList, AggregateQueryBuilder.AggregateFunctor.AVG, true, false);

        PreparedStatement preparedStatement = getPreparedStatement(sql);
        return new AggregateQueryMultipleFieldsImpl<>(preparedStatement, sql, readableSql, constraint, objectType, fields, autoClose, fieldConverter, groupingFields, this.constraintsModifier);
    }


    @Override
    public final <T extends Serializable> AggregateQuery<T> getQuery(AggregateFunctor[] functors, Field<T>[] fields) {
        // Functors and fields are paired by position, so functors[i] applies to fields[i]; unequal
        // lengths throw InvalidCodeException. Unlike the other getters, fields are not checked
        // against the builder's object type.
        List<Field> fieldList = Arrays.asList(fields);
        List<AggregateFunctor> functorList = Arrays.asList(functors);
        String sql = buildSqlQueryForMultipleFunctorsAndFields(fieldList, functorList, false, true);
        String readableSql = buildSqlQueryForMultipleFunctorsAndFields(fieldList, functorList, true, false);

        PreparedStatement preparedStatement = getPreparedStatement(sql);
        return new AggregateQueryMultipleFieldsImpl<>(preparedStatement, sql, readableSql, constraint, objectType, fields, autoClose, fieldConverter, groupingFields, this.constraintsModifier);
    }

    @Override
    public SubQuery getMinSubQuery(Field field) {
        String sql = buildSqlQuery(field, AggregateQueryBuilder.AggregateFunctor.MIN, false, false, true, null);
        String readableSql = buildSqlQuery(field, AggregateQueryBuilder.AggregateFunctor.MIN, true, false, true, null);
        PreparedStatement preparedStatement = getPreparedStatement(sql);
        return new SqlAggregateQueryBuilderImpl.AggregateSubQueryImpl<>(preparedStatement, sql, readableSql, field);
    }

    /**
     * Any SQLException from preparing is rethrown wrapped in InvalidCodeException.
     */
    private PreparedStatement getPreparedStatement(String sql) {
        try {
            return connection.prepareStatement(sql);
        } catch (SQLException e1) {
            throw new InvalidCodeException(e1);
        }
    }

    /**
     * A null field is allowed for functors that take none, such as COUNT and DISTINCT here;
     * hasFirstElement only decides whether grouping columns start with a comma or a space.
     */
    private String buildSqlQuery(Field field, AggregateQueryBuilder.AggregateFunctor functor, boolean readable, boolean addGroupByFields, boolean hasFirstElement, String postConstraint) {
        checkField(field);
        StringBuilder request = new StringBuilder();
        request.append("SELECT ");
        request.append(functor.getAggregateFunction(objectType, field));
        if (addGroupByFields) {
            request.append(getGroupByFields(hasFirstElement));
        }
        request.append(" FROM ");
        // Table order in FROM follows HashSet iteration, so it is not fixed; the join below puts
        // no spaces around commas, e.g. ORDERS,CUSTOMERS.
        Set<String> tables = getTablesConstraintString();

        Iterator iterator = tables.iterator();
        while (iterator.hasNext()) {
            String tableName = (String) iterator.next();
            request.append(tableName);
            if (iterator.hasNext()) {
                request.append(",");
            }

        }
        String whereConstraintQuery = getWhereConstraintString(readable);
        if (whereConstraintQuery != null) {
            request.append(whereConstraintQuery);
        }
        String groupBy = getGroupBy();
        if (groupBy != null) {
            request.append(groupBy);
        }
        // postConstraint is appended after GROUP BY, which is where a HAVING clause must sit.
        if (postConstraint != null) {
            request.append(" ").append(postConstraint);
        }
        return request.toString();

    }

    /**
     * No trailing clause is supported here; otherwise the clause order matches buildSqlQuery, with
     * grouping columns always preceded by a comma.
     */
    private String buildSqlQueryForMultipleFunctorsAndFields(List<Field> fields, List<AggregateFunctor> functors, boolean readable, boolean addGroupByFields) {
        if (fields.size() != functors.size()) {
            throw new InvalidCodeException("Fields and Functors list have not the same size");
        }

        WrapperStringBuilder request = new WrapperStringBuilder(new StringBuilder("SELECT "));

        // Each aggregate is built with its own field's object type, not the builder's; e.g.
        // functors [SUM, MAX] with fields [a, b] give the SUM of a and the MAX of b, joined by ",
        // ".
        List<String> aggregates = IntStream.range(0, functors.size())
                .mapToObj(i -> functors.get(i).getAggregateFunction(fields.get(i).getObjectType(), fields.get(i)))
                .collect(Collectors.toList());

        request.append(String.join(", ", aggregates));

        // The supplier defers getGroupByFields, so grouping fields are only checked and rendered
        // when the flag is true.
        request.appendIf(addGroupByFields, () -> getGroupByFields(true));

        request.append(" FROM ");

        Set<String> tables = getTablesConstraintString();
        // A Set<String> binds to the Collection overload, giving a comma-joined table list rather
        // than the set's toString form.
        request.append(tables);

        String whereConstraintQuery = getWhereConstraintString(readable);
        request.appendIfNotNull(whereConstraintQuery);

        String groupBy = getGroupBy();
        request.appendIfNotNull(groupBy);

        return request.toString();
    }

    private String buildSqlQueryForMultipleFields(List<Field> fields, AggregateFunctor functor, boolean readable, boolean addGroupByFields) {
        // Each field must belong to the builder's object type; the check runs before any text is
        // built.
        fields.forEach(this::checkField);
        WrapperStringBuilder request = new WrapperStringBuilder(new StringBuilder("SELECT "));

        List<String> aggregates = fields.stream()
                .map(field -> functor.getAggregateFunction(objectType, field))
                .collect(Collectors.toList());

        request.append(String.join(", ", aggregates));

        request.appendIf(addGroupByFields, () -> getGroupByFields(true));
        request.append(" FROM ");
        Set<String> tables = getTablesConstraintString();
        request.append(tables);

        String whereConstraintQuery = getWhereConstraintString(readable);
        request.appendIfNotNull(whereConstraintQuery);

        String groupBy = getGroupBy();
        request.appendIfNotNull(groupBy);

        return request.toString();
    }

    @NotNull
    private Set<String> getTablesConstraintString() {
        // Always starts with the object type's own table; the visitor adds the tables referenced
        // by the constraint, and the set drops duplicates.
        Set<String> tables = new HashSet<>();
        tables.add(objectType.getTableName());
        if (constraint != null) {
            constraint.visit(new TableExtractorConstraintVisitor(tables));
        }
        return tables;
    }

    /**
     * Fluent wrapper over StringBuilder that adds conditional and collection appends; each method
     * returns this so calls chain.
     */
    private static class WrapperStringBuilder {

        static final String DEFAULT_DELIMITER = ",";

        private StringBuilder builder;

        WrapperStringBuilder(StringBuilder builder) {
            this.builder = builder;
        }

        /**
         * Wraps the plain flag in a supplier so both overloads share one path; the value is still
         * produced only when the flag is true.
         */
        WrapperStringBuilder appendIf(boolean condition, Supplier<Object> supplierObject) {
            return appendIf(() -> condition, supplierObject);
        }

        WrapperStringBuilder appendIf(Supplier<Boolean> condition, Supplier<Object> supplierObject) {
            if (condition.get()) {
                builder.append(supplierObject.get());
            }
            return this;
        }

        WrapperStringBuilder appendIfNotNull(Object object) {
            // Tests and appends the same object, so a null WHERE or GROUP BY text adds nothing
            // instead of the word null.
            return appendIfNotNull(object, object);
        }

        WrapperStringBuilder appendIfNotNull(Object objectToTest, Object objectToAdd) {
            return appendIf(() -> objectToTest != null, () -> objectToAdd);
        }

        WrapperStringBuilder append(Object object) {
            builder.append(object);
            return this;
        }

        WrapperStringBuilder append(Collection<String> collection) {
            return append(collection, DEFAULT_DELIMITER);
        }

        /**
         * No spaces are added around the delimiter, so the default gives a,b.
         */
        WrapperStringBuilder append(Collection<String> collection, String delimiter) {
            builder.append(String.join(delimiter, collection));
            return this;
        }

        @Override
        public String toString() {
            return builder.toString();
        }
    }

    /**
     * Null passes silently so field-less functors work. Otherwise object types are compared with
     * equals, and a field of another type throws InvalidCodeException naming both.
     */
    private void checkField(Field field) {
        if (field == null) {
            return;
        }
        if (!field.getObjectType().equals(objectType)) {
            throw new InvalidCodeException("Requested field '" + field.getName() + "' does not belong to object type '" + objectType.getName() + "'");
        }
    }

    /**
     * Returns null rather than empty when there is nothing to group by, so callers skip the
     * clause. Each grouping field must belong to the builder's type and is written as
     * table.column, e.g. GROUP BY ORDERS.STATUS, ORDERS.REGION.
     */
    private String getGroupBy() {
        if (groupingFields == null || groupingFields.length == 0) {
            return null;
        }
        StringBuilder buffer = new StringBuilder(" GROUP BY ");

        for (int i = 0; i < groupingFields.length; i++) {
            Field groupingField = groupingFields[i];
            checkField(groupingField);
            buffer.append(groupingField.getObjectType().getTableName()).append(".").append(groupingField.getColumnName());
            if (i != groupingFields.length - 1) {
                buffer.append(", ");
            }
        }
        return buffer.toString();
    }

    /**
     * Returns an empty string, not null, because buildSqlQuery appends the result unconditionally.
     * The prefix is a comma when the columns follow an earlier select item and a space otherwise,
     * e.g. ",ORDERS.STATUS" versus " ORDERS.STATUS".
     */
    private String getGroupByFields(boolean hasFirstElement) {
        if (groupingFields == null || groupingFields.length == 0) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(" ");
        if(hasFirstElement){
            buffer = new StringBuilder(",");
        }

        for (int i = 0; i < groupingFields.length; i++) {
            Field groupingField = groupingFields[i];
            checkField(groupingField);
            buffer.append(groupingField.getObjectType().getTableName()).append(".").append(groupingField.getColumnName());
            if (i != groupingFields.length - 1) {
                buffer.append(", ");
            }
        }
        return buffer.toString();
    }

    /**
     * Returns null without a constraint, so no WHERE is written. The readable flag only picks the
     * visitor; the executable text, written by WhereConstraintVisitor, is the one every statement
     * is prepared from.
     */
    private String getWhereConstraintString(boolean readable) {
        if (constraint != null) {
            FormatedQueryWriter queryWriter = new FormatedQueryWriter();
            queryWriter.append(" WHERE ");
            if (!readable) {
                constraint.visit(new WhereConstraintVisitor(queryWriter));
            } else {
                constraint.visit(new ReadableWhereConstraintVisitor(queryWriter));
            }
            return queryWriter.getQuery();
        }
        return null;
    }

    /**
     * Inner class: it reads the builder's constraint, object type, autoClose, grouping fields and
     * modifier at construction, so a sub-query reflects the builder's state when its getter was
     * called.
     */
    private class AggregateSubQueryImpl<T extends Serializable> extends AggregateQueryImpl<T> {

        private AggregateSubQueryImpl(PreparedStatement preparedStatement, String sql, String readableSql, Field field) {
            super(preparedStatement, sql, readableSql, constraint, objectType, field, autoClose, fieldConverter, groupingFields, true, constraintsModifier);
        }

        @Override
        public GroupKeyBuilder getKeyBuilder() {
            throw new InvalidCodeException("Sub queries can't be executed");
        }
    }

}
