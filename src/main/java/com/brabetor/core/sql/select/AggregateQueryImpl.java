/*
 * Runs a prepared aggregate SQL statement and turns each result row into an aggregate value paired
 * with its group key. The class also acts as a subquery that exposes its SQL and constraint. Each
 * run binds the constraint's values, executes the statement and reads columns by position: the
 * aggregate in column 1 and the grouping columns after it, or only grouping columns when there is
 * no aggregate element. A field visitor picks the converter call that matches each field's type.
 * The statement is the shared state: close sets it to null so later runs fail, and with auto-close
 * set every run ends by closing.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.ConstraintsModifier;
import com.brabetor.core.sql.internal.ResultSetFieldConverter;
import com.brabetor.core.util.Chronometer;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AggregateQueryImpl<T extends Serializable> implements AggregateQuery<T>, SubQuery {

    private static final Log log = LogFactory.getLog(AggregateQueryImpl.class);
    private final Constraint constraint;
    private final ObjectType objectType;
    private final String sql;
    private final String readableSql;
    private final Field field;
    private final boolean autoClose;
    private final Field[] groupingFields;
    /**
     * When false, rows hold only grouping columns starting at column 1, and each value is null.
     */
    private final boolean hasAggregationElement;
    private final ConstraintsModifier constraintsModifier;
    private final ResultSetFieldConverter fieldConverter;
    /**
     * Not final because close sets it to null, and null is how every run detects a closed query.
     */
    private PreparedStatement preparedStatement;

    AggregateQueryImpl(PreparedStatement preparedStatement, String sql, String readableSql, Constraint constraint,
                       ObjectType objectType, Field field, boolean autoClose, ResultSetFieldConverter fieldConverter,
                       Field[] groupingFields, boolean hasAggregationElement, ConstraintsModifier constraintsModifier) {
        this.fieldConverter = fieldConverter;
        this.preparedStatement = preparedStatement;
        this.sql = sql;
        this.readableSql = readableSql;
        this.constraint = constraint;
        this.objectType = objectType;
        this.field = field;
        this.autoClose = autoClose;
        this.groupingFields = groupingFields;
        this.hasAggregationElement = hasAggregationElement;
        this.constraintsModifier = constraintsModifier;
    }

    /**
     * Layout with an aggregate: value in column 1, grouping fields from column 2. With grouping
     * fields [a, b], a is read from column 2 and b from column 3.
     */
    AggregateValue<T> getValue(final ResultSet resultSet) {
        if (!hasAggregationElement) {
            Serializable[] groupKeys = getGroupKeys(resultSet, 1);
            return new AggregateValueImpl<>(null, groupKeys);
        }

        Serializable value;

        // A null field marks a count-style query: column 1 is read as an integer, and the first
        // key field, or else the first field, is only the hint passed to the converter.
        if (field == null) {
            final List keyFields = objectType.getKeyFields();
            Field keyField;
            if (!keyFields.isEmpty()) {
                keyField = (Field) keyFields.get(0);
            } else {
                // getFields is copied into an ArrayList so its first element can be taken by
                // index, in the collection's iteration order.
                final List<Field> fields = new ArrayList<>(objectType.getFields());
                keyField = fields.get(0);
            }
            value = fieldConverter.getInteger(resultSet, 1, keyField);

            Serializable[] groupKeys = getGroupKeys(resultSet, 2);
            return new AggregateValueImpl<>(value, groupKeys);
        }

        // The visitor dispatches on the field's concrete type to the matching converter call and
        // leaves the result in its value field.
        ResultSetVisitor visitor = this.new ResultSetVisitor(resultSet, 1);
        field.safeVisitField(visitor);
        value = visitor.value;

        Serializable[] groupKeys = getGroupKeys(resultSet, 2);
        return new AggregateValueImpl<>(value, groupKeys);
    }

    /**
     * Reads one column per grouping field, in groupingFields order, starting at firstGroupKey.
     * Null or empty grouping gives an empty key array, so every row then has an equal empty key.
     */
    Serializable[] getGroupKeys(ResultSet resultSet, int firstGroupKey) {
        if (groupingFields == null || groupingFields.length == 0) {
            return new Serializable[0];
        }

        final List<Serializable> values = new ArrayList<>(groupingFields.length);
        int indice = firstGroupKey;
        for (Field groupingField : groupingFields) {
            // Post-increment: the first field reads firstGroupKey, the next reads firstGroupKey +
            // 1, and so on.
            ResultSetVisitor visitor = this.new ResultSetVisitor(resultSet, indice++);
            groupingField.safeVisitField(visitor);
            values.add(visitor.value);
        }
        return values.toArray(new Serializable[values.size()]);
    }

    @Override
    public AggregateValue<T>[] getValues() {
        // Collects every row into memory. Unlike the callback variant, the whole result is
        // available only after the last row is read.
        Chronometer chronometer = Chronometer.init();
        try {
            // With auto-close set, the first run closes the statement, so a second run on the same
            // instance fails here.
            if (preparedStatement == null) {
                throw new InvalidCodeException("Query on closed statement : " + sql);
            }

            if (constraint != null) {
                // Values are bound again before each execution, so a statement kept open by
                // turning auto-close off can be run again with the current constraint values.
                constraint.visit(new BindValueToPreparedStatement(preparedStatement, sql));
            }

            final List<AggregateQuery.AggregateValue<T>> values = new ArrayList<>();

            // isBeforeFirst is false for an empty result, so the loop is skipped; the result set is
            // closed in every case.
            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                if (resultSet != null && resultSet.isBeforeFirst()) {
                    while (resultSet.next()) {

                        AggregateQuery.AggregateValue<T> result = getValue(resultSet);
                        values.add(result);
                    }
                }
            }
            // values is final, so the anonymous class can capture it for the row count in the
            // message.
            log.debug(new InfoToLog() {
                @Override
                public void complete(StringBuilder builder) {
                    builder.append("Request on ").append(objectType.getTableName()).append(" ; '").append(ReadableWhereConstraintVisitor.getReadableConstraint(constraint).getQuery()).append("' RETURNS  ").append(values.size()).append(" values in ").append(chronometer.getDuration()).append(" ms.");
                }
            });
            // A generic array cannot be created directly, so a raw AggregateValue array is
            // allocated and returned unchecked.
            return values.toArray(new AggregateQuery.AggregateValue[values.size()]);
        } catch (SQLException e) {
            // SQLException is checked; it is rethrown wrapped in the unchecked
            // InvalidCodeException, and the finally block still runs.
            throw new InvalidCodeException(e);
        } finally {
            // Runs after success or any exception, including the closed-statement one above, so an
            // auto-close query is closed after a single use.
            if (autoClose) {
                close();
            }
        }
    }

    @Override
    public void getValues(Callback<T> callback) {
        Chronometer chronometer = Chronometer.init();
        try {
            if (preparedStatement == null) {
                throw new InvalidCodeException("Query on closed statement : " + sql);
            }

            if (constraint != null) {
                constraint.visit(new BindValueToPreparedStatement(preparedStatement, sql));
            }

            int count = 0;

            try (ResultSet resultSet = preparedStatement.executeQuery()) {
                if (resultSet != null && resultSet.isBeforeFirst()) {
                    while (resultSet.next()) {
                        count++;
                        AggregateQuery.AggregateValue<T> result = getValue(resultSet);
                        callback.newValue(result);
                    }
                }
            }
            // count changes inside the loop and cannot be captured by the anonymous class, so it
            // is copied into a variable that is never reassigned.
            int valueCount = count;
            log.debug(new InfoToLog() {
                @Override
                public void complete(StringBuilder builder) {
                    builder.append("Request on ").append(objectType.getTableName()).append(" ; '").append(ReadableWhereConstraintVisitor.getReadableConstraint(constraint).getQuery()).append("' RETURNS  ").append(valueCount).append(" values in ").append(chronometer.getDuration()).append(" ms.");
                }
            });
        } catch (SQLException e) {
            throw new InvalidCodeException(e);
        } finally {
            if (autoClose) {
                close();
            }
        }
    }

    @Override
    public GroupKeyBuilder getKeyBuilder() {
        // Wraps caller-supplied keys in the same key type used for result rows, whose equals and
        // hashCode compare the arrays by content, so a built key can find a result key in a hash
        // map.
        return keys -> new AggregateValueImpl.GroupKeyImpl(keys);
    }

    @Override
    public T getUniqueValue() {
        // Runs the full query and keeps only the first row; it returns null for no rows, and also
        // when there is no aggregate element, because values are then null.
        AggregateValue<T>[] values = getValues();
        if (values.length == 0) {
            return null;
        }
        return values[0].getValue();
    }

    @Override
    public void close() {
        // If closing the statement throws, the field stays non-null and the modifier and
        // subqueries are not cleared. Otherwise repeated calls skip the statement close but clear
        // the modifier and close subqueries each time.
        try {
            if (preparedStatement != null) {
                preparedStatement.close();
                // Setting the field to null is what makes later runs fail with the
                // closed-statement exception.
                preparedStatement = null;
            }

            if (constraintsModifier != null) {
                constraintsModifier.clear();
            }

            SqlRequestQuery.closeSubQueries(this.constraint);

        } catch (SQLException e) {
            throw new InvalidCodeException(e);
        }
    }

    @Override
    public Constraint getConstraint() {
        return constraint;
    }

    @Override
    public String getReadableSQLQuery() {
        return readableSql;
    }

    @Override
    public String getSQLQuery() {
        return sql;
    }

    @Override
    public List<Field> getSelectedFields() {
        // A null field is the count-style case, so no column field is reported as selected.
        if (field == null) {
            return Collections.emptyList();
        }
        return Collections.singletonList(field);
    }

    /**
     * Reads one column, given by a 1-based index, as the Java value matching the visited field
     * type. A new visitor is made for each column, and the result is read from the public value
     * field after the visit.
     */
    public class ResultSetVisitor implements FieldVisitor {
        private final ResultSet resultSet;
        public Serializable value;
        private final int indice;

        ResultSetVisitor(ResultSet resultSet, int indice) {
            this.resultSet = resultSet;
            this.indice = indice;
        }

        @Override
        public void visitDate(DateField field) throws Exception {
            // Fields flagged as date-time are read with their time part, and the others as plain
            // dates.
            if (field.isDateTime()) {
                value = fieldConverter.getDateTime(resultSet, this.indice, field);
            } else {
                value = fieldConverter.getDate(resultSet, this.indice, field);
            }
        }

        @Override
        public void visitBoolean(BooleanField field) throws Exception {
            value = fieldConverter.getBoolean(resultSet, this.indice, field);
        }

        @Override
        public void visitInteger(IntegerField field) throws Exception {
            value = fieldConverter.getInteger(resultSet, this.indice, field);
        }

        @Override
        public void visitShort(ShortField field) throws Exception {
            value = fieldConverter.getShort(resultSet, this.indice, field);
        }

        @Override
        public void visitString(StringField field) throws Exception {
            value = fieldConverter.getString(resultSet, this.indice, field);
        }

        @Override
        public void visitFloat(FloatField field) throws Exception {
            value = fieldConverter.getFloat(resultSet, this.indice, field);
        }

        @Override
        public void visitDouble(DoubleField field) throws Exception {
            value = fieldConverter.getDouble(resultSet, this.indice, field);
        }

        @Override
        public void visitLink(LinkField field) throws Exception {
            // Link fields are read as integers, and long links below as longs.
            value = fieldConverter.getInteger(resultSet, this.indice, field);
        }

        @Override
        public void visitLong(LongField field) throws Exception {
            value = fieldConverter.getLong(resultSet, this.indice, field);
        }

        @Override
        public void visitLongLink(LongLinkField field) throws Exception {
            value = fieldConverter.getLong(resultSet, this.indice, field);
        }
    }

    /**
     * Holds one row's aggregate value and its group key. getValue returns it with an unchecked
     * cast to T.
     */
    private static class AggregateValueImpl<T extends Serializable> implements AggregateValue<T> {

        private final Serializable value;
        private final GroupKeyImpl groupKeys;

        private AggregateValueImpl(Serializable value, Serializable[] groupKeys) {
            this.value = value;
            this.groupKeys = new GroupKeyImpl(groupKeys);
        }

        @Override
        public GroupKey getGroupKey() {
            return groupKeys;
        }

        @Override
        public T getValue() {
            return (T) value;
        }

        private static class GroupKeyImpl implements GroupKey {

            private final Serializable[] groupKeys;

            private GroupKeyImpl(Serializable[] groupKeys) {
                this.groupKeys = groupKeys;
            }

            @Override
            public Serializable getKey(int pos) {
                return groupKeys[pos];
            }

            @Override
            public boolean accept(Object[] keys) {
                // True only when keys has the same length and each element is equal in position
                // order; a null array matches only a null array.
                return Arrays.equals(groupKeys, keys);
            }

            @Override
            public boolean equals(Object o) {
                if (o instanceof GroupKeyImpl) {
                    GroupKeyImpl groupKey = (GroupKeyImpl) o;
                    return Arrays.equals(groupKeys, groupKey.groupKeys);
                }
                return false;
            }

            @Override
            public int hashCode() {
                // Adds 29 times each element's hash, treating null as 0, so element order does not
                // change the result. For keys ["a", null] this gives 29 * 97 = 2813. Arrays that
                // are equal by content always give equal sums.
                int hash = 0;
                for (Serializable groupKey : groupKeys) {
                    hash += 29 * (groupKey == null ? 0 : groupKey.hashCode());
                }
                return hash;
            }
        }
    }

}
