/*
 * Records an index that exists in only one of the two compared schemas. The boolean says which
 * side lacks it, and the owning object type is read from the index.
 */
package com.brabetor.core.sql.diff.types;

import com.brabetor.core.metamodel.ObjectType;

public class IndexDiff implements RepositoryDiff {

    private final ObjectType.Index index;

    /**
     * True when built by missingIndexInFrom and false when built by missingIndexInTo.
     */
    private final boolean from;

    public IndexDiff(ObjectType.Index index, boolean missingInFrom) {
        this.index = index;
        from = missingInFrom;
    }

    @Override
    public void visit(RepositoryDiffVisitor repositoryDiffVisitor) throws Exception {
        repositoryDiffVisitor.visitIndexDiff(this);
    }

    public boolean isFrom() {
        return from;
    }

    public ObjectType.Index getIndex() {
        return index;
    }

    /**
     * Takes the object type from the first index element's field, so the index must have at least
     * one element.
     */
    public ObjectType getObjectType() {
        return index.getIndexElements().get(0).getField().getObjectType();
    }
}
