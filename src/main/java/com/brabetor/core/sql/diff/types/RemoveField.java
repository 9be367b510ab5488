/*
 * Names a single field to drop and stores no object type, so a visitor has only the field to work
 * from; visit calls visitRemoveField.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.Field;

public class RemoveField implements RepositoryDiff {

    private final Field toField;

    public RemoveField(Field toField) {
        this.toField = toField;
    }

    public Field getField() {
        return toField;
    }

    @Override
    public void visit(RepositoryDiffVisitor repositoryDiffVisitor) throws Exception {
        repositoryDiffVisitor.visitRemoveField(this);
    }
}
