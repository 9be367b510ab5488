/*
 * Describes a field to be added to an object type, keeping the target type and the field
 * separately, and passes itself to visitNewField when visited.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;

public class NewField implements RepositoryDiff {

    private final ObjectType toObjectType;
    private final Field field;

    public NewField(ObjectType toObjectType, Field field) {
        this.toObjectType = toObjectType;
        this.field = field;
    }

    public ObjectType getToObjectType() {
        return toObjectType;
    }

    public Field getField() {
        return field;
    }

    @Override
    public void visit(RepositoryDiffVisitor repositoryDiffVisitor) throws Exception {
        repositoryDiffVisitor.visitNewField(this);
    }
}
