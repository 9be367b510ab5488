/*
 * Marks an object type whose table is to be created; visiting it calls visitCreateTable with this
 * instance, which gives the visitor the object type.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.ObjectType;

public class CreateTable implements RepositoryDiff {

    private final ObjectType objectType;

    public CreateTable(ObjectType objectType) {
        this.objectType = objectType;
    }

    public ObjectType getObjectType() {
        return objectType;
    }

    @Override
    public void visit(RepositoryDiffVisitor repositoryDiffVisitor) throws Exception {
        repositoryDiffVisitor.visitCreateTable(this);
    }
}
