/*
 * Runs an aggregate query that selects several aggregated fields per row. It reuses the parent's
 * binding, execution, logging and closing flow, and replaces only how a row is read. Each row
 * becomes an array with one value per field, read from the leading columns, followed by the group
 * keys read from the columns after them.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.ConstraintsModifier;
import com.brabetor.core.sql.internal.ResultSetFieldConverter;

import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AggregateQueryMultipleFieldsImpl<T extends Serializable> extends AggregateQueryImpl {

    private final Field[] fields;

    AggregateQueryMultipleFieldsImpl(PreparedStatement preparedStatement, String sql, String readableSql, Constraint constraint,
                                     ObjectType objectType, Field[] fields, boolean autoClose, ResultSetFieldConverter fieldConverter,
                                     Field[] groupingFields, ConstraintsModifier constraintsModifier) {
        // The parent gets a null field and an aggregate flag of true. Its single-field row reading
        // is replaced by the override below.
        super(preparedStatement, sql, readableSql, constraint, objectType, null, autoClose, fieldConverter, groupingFields, true, constraintsModifier);

        this.fields = fields;
    }

    @Override
    AggregateValue<T> getValue(ResultSet resultSet) {
        if (fields == null) {
            // With null fields every row maps to null, so the returned array has one null entry
            // per row.
            return null;
        }
        Serializable[] values = new Serializable[fields.length];
        for (int i = 0; i < fields.length; i++) {
            // Columns are 1-based, so field i is read from column i + 1.
            ResultSetVisitor visitor = this.new ResultSetVisitor(resultSet, i+1);
            fields[i].safeVisitField(visitor);
            values[i] = visitor.value;
        }

        Serializable[] groupKeys = getGroupKeys(resultSet, fields.length + 1);
        // The whole per-row array is stored as one Serializable value, so getValue hands back that
        // array cast to T.
        return new AggregateQueryMultipleFieldsImpl.AggregateValueImpl<>(values, groupKeys);
    }

    @Override
    public List<Field> getSelectedFields() {
        if (fields == null) {
            return Collections.emptyList();
        }
        return Arrays.asList(fields);
    }

    private static class AggregateValueImpl<T extends Serializable> implements AggregateValue<T> {

        private final Serializable values;
        private final GroupKeyImpl groupKeys;

        private AggregateValueImpl(Serializable[] values, Serializable[] groupKeys) {
            this.values = values;
            this.groupKeys = new GroupKeyImpl(groupKeys);
        }


        @Override
        public GroupKey getGroupKey() {
            return groupKeys;
        }

        @Override
        public T getValue() {
            return (T) values;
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
                // Content comparison with Arrays.equals works for any Object array, whichever key
                // class produced it.
                return Arrays.equals(groupKeys, keys);
            }

            @Override
            public boolean equals(Object o) {
                // Equality holds only against this nested key class, and then compares the key
                // arrays by content.
                if (o instanceof AggregateQueryMultipleFieldsImpl.AggregateValueImpl.GroupKeyImpl) {
                    AggregateQueryMultipleFieldsImpl.AggregateValueImpl.GroupKeyImpl groupKey = (AggregateQueryMultipleFieldsImpl.AggregateValueImpl.GroupKeyImpl) o;
                    return Arrays.equals(groupKeys, groupKey.groupKeys);
                }
                return false;
            }

            @Override
            public int hashCode() {
                // Order-independent sum of 29 times each element's hash, with null counted as 0,
                // the same as the parent's key.
                int hash = 0;
                for (Serializable groupKey : groupKeys) {
                    hash += 29 * (groupKey == null ? 0 : groupKey.hashCode());
                }
                return hash;
            }
        }
    }
}
