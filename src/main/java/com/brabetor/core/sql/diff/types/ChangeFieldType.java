/*
 * Records that a field's type differs between two schema versions, keeping both the old and the
 * new field, and hands itself to the visitor's visitChangeField so the visitor can act on it.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.Field;

public class ChangeFieldType implements RepositoryDiff {

    private final Field oldField;
    private final Field newField;

    public ChangeFieldType(Field oldField, Field newField) {
        this.oldField = oldField;
        this.newField = newField;
    }

    public Field getOldField() {
        return oldField;
    }

    public Field getNewField() {
        return newField;
    }

    @Override
    public void visit(RepositoryDiffVisitor repositoryDiffVisitor) throws Exception {
        repositoryDiffVisitor.visitChangeField(this);
    }
}
