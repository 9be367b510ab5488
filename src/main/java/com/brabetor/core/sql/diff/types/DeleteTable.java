/*
 * Marks an object type whose table is to be dropped; visiting it calls visitDeleteTable with this
 * instance, which exposes the object type.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.ObjectType;

public class DeleteTable implements RepositoryDiff {

    private final ObjectType objectType;

    public DeleteTable(ObjectType objectType) {
        this.objectType = objectType;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    @Override
    public void visit(RepositoryDiffVisitor repositoryDiffVisitor) throws Exception {
        repositoryDiffVisitor.visitDeleteTable(this);
    }
}
