/*
 * Captures a change to a field's properties other than its type, keeping the old and new field
 * plus two flags for nullability and default value, and reaches visitors through
 * visitChangeFieldValue.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.Field;

public class FieldValueChange implements RepositoryDiff {

    private final Field fromField;
    private final Field toField;
    /**
     * The two flags are set independently, so either, both or neither may be true, and a visitor
     * must check each one itself.
     */
    private final boolean hasNullableChange;
    private final boolean hasDefaultValueChange;

    public FieldValueChange(Field oldField, Field newField, boolean nullableChange, boolean changeDefaultValue) {
        this.fromField = oldField;
        this.toField = newField;
        hasNullableChange = nullableChange;
        hasDefaultValueChange = changeDefaultValue;
    }

    public Field getToField() {
        return toField;
    }


    public Field getFromField() {
        return fromField;
    }

    public boolean isNullableChange() {
        return hasNullableChange;
    }

    public boolean hasDefaultValueChange() {
        return hasDefaultValueChange;
    }

    @Override
    public void visit(RepositoryDiffVisitor repositoryDiffVisitor) throws Exception {
        repositoryDiffVisitor.visitChangeFieldValue(this);
    }
}
