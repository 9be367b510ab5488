/*
 * Describes a constraint to be dropped, along with the one object type that getFromObjectType
 * returns, and routes itself to visitDeleteConstraint when visited.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.ObjectType;

public class DeleteConstraint implements RepositoryDiff {

    private final ObjectType.Constraint constraint;
    private final ObjectType oldObjectType;

    public DeleteConstraint(ObjectType.Constraint c, ObjectType newObjectType) {
        constraint = c;
        oldObjectType = newObjectType;
    }

    public ObjectType.Constraint getConstraint() {
        return constraint;
    }

    public ObjectType getFromObjectType() {
        return oldObjectType;
    }

    /**
     * Any exception the visitor throws propagates unchanged to whoever called visit.
     */
    @Override
    public void visit(RepositoryDiffVisitor repositoryDiffVisitor) throws Exception {
        repositoryDiffVisitor.visitDeleteConstraint(this);
    }
}
