/*
 * Index type visitor that records the CREATE prefix for an index. Clustered, standard and include
 * indexes all map to plain CREATE INDEX, and unique indexes map to CREATE UNIQUE INDEX. Call
 * index.visit(this) before getProcedureName, which returns null until then.
 */
package com.brabetor.core.sql.connectivity;

import com.brabetor.core.metamodel.ObjectType;

public class IndexProcedureNameForOracleAndHsqlDbVisitor implements ObjectType.Index.IndexTypeVisitor {

    private String procedureName;

    @Override
    public void visitClustered(ObjectType.Index index) {
        procedureName = "CREATE INDEX ";
    }

    @Override
    public void visitStandard(ObjectType.Index index) {
        procedureName = "CREATE INDEX ";
    }

    @Override
    public void visitStandardWithInclude(ObjectType.Index index) {
        procedureName = "CREATE INDEX ";
    }

    @Override
    public void visitUnique(ObjectType.Index index) {
        procedureName = "CREATE UNIQUE INDEX ";
    }

    public String getProcedureName() {
        return procedureName;
    }
}
