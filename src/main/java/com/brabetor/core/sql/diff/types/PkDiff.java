/*
 * Flags a primary-key difference between the from and to versions of an object type and dispatches
 * to visitPkdiff. The factory fills from with the old type and to with the new one.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.ObjectType;

public class PkDiff implements RepositoryDiff {

    private final ObjectType fromObjectType;
    private final ObjectType toObjectType;

    public PkDiff(ObjectType objectTypeFrom, ObjectType objectTypeTo) {
        this.fromObjectType = objectTypeFrom;
        this.toObjectType = objectTypeTo;
    }

    public ObjectType getFromObjectType() {
        return fromObjectType;
    }

    public ObjectType getToObjectType() {
        return toObjectType;
    }

    @Override
    public void visit(RepositoryDiffVisitor repositoryDiffVisitor) throws Exception {
        repositoryDiffVisitor.visitPkdiff(this);
    }
}
