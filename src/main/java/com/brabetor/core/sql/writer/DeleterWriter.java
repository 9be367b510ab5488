/*
 * Renders a DELETE for one table, with a WHERE clause drawn from an optional constraint, and
 * flushes it through the AddRequest as soon as delete runs.
 */
package com.brabetor.core.sql.writer;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.select.ReadableWhereConstraintVisitor;
import com.brabetor.core.sql.update.Deleter;
import com.brabetor.core.sql.utils.FormatedQueryWriter;

class DeleterWriter implements Deleter {

    private final DbMetaData metaData;
    private final AddRequest request;
    private final ObjectType type;
    private final Constraint constraint;

    DeleterWriter(DbMetaData metaData, AddRequest addRequest, ObjectType type, Constraint constraint) {
        this.metaData = metaData;
        this.request = addRequest;
        this.type = type;
        this.constraint = constraint;
    }

    @Override
    public int delete() {
        FormatedQueryWriter formatedWriter = new FormatedQueryWriter();
        formatedWriter.append("DELETE FROM ").append(type.getTableName());
        // With a null constraint no WHERE clause is written, so the statement covers every row of
        // the table.
        if (constraint != null) {
            formatedWriter.append(" WHERE ");
            // The constraint visitor writes the condition into the same writer and calls
            // getReadableValue for each literal. Values use the same stringifier as inserts, so a
            // string it's becomes 'it''s'.
            constraint.visit(new ReadableWhereConstraintVisitor(formatedWriter) {

                @Override
                public String getReadableValue(final Field field, final Object value) {
                    final FieldStringifierVisitor fieldStringifierVisitor =
                            new FieldStringifierVisitor(value, DeleterWriter.this.metaData);
                    field.safeVisitField(fieldStringifierVisitor);
                    return fieldStringifierVisitor.getStringifiedValue();
                }
            });
        }
        request.add(formatedWriter.toString());
        request.applyAll();
        // The statement is only recorded, so no deleted-row count is known and 0 is returned.
        return 0;
    }

    @Override
    public void close() {
    }
}
