/*
 * Describes a constraint to be created, carrying the constraint and two object types, and
 * dispatches to visitCreateConstraint when visited.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.ObjectType;

public class CreateConstraint implements RepositoryDiff {

    private final ObjectType.Constraint constraint;
    private final ObjectType toObjectType;
    private final ObjectType fromObjectType;

    public CreateConstraint(ObjectType.Constraint c, ObjectType newObjectType, ObjectType oldObjectType) {
        constraint = c;
        fromObjectType = newObjectType;
        toObjectType = oldObjectType;
    }

    public ObjectType.Constraint getConstraint() {
        return constraint;
    }

    public ObjectType getFromObjectType() {
        return fromObjectType;
    }

    public ObjectType getToObjectType() {
        return toObjectType;
    }

    /**
     * The concrete diff class picks the visitor method, so a caller holding only a RepositoryDiff
     * needs no instanceof checks to reach the right handling.
     */
    @Override
    public void visit(RepositoryDiffVisitor repositoryDiffVisitor) throws Exception {
        repositoryDiffVisitor.visitCreateConstraint(this);
    }
}
