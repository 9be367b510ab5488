/*
 * Has the same shape as PkDiff but dispatches to its own visitor method, visitPkdiffOrder, so this
 * kind of primary-key change is handled apart from PkDiff. The factory again passes the old type
 * as from and the new as to.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.ObjectType;

public class PkDiffOrder implements RepositoryDiff {

    private final ObjectType fromObjectType;
    private final ObjectType toObjectType;

    public PkDiffOrder(ObjectType objectTypeFrom, ObjectType objectTypeTo) {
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
        repositoryDiffVisitor.visitPkdiffOrder(this);
    }
}
