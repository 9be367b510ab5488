/*
 * Declares one callback for each diff type, and each diff's visit calls exactly one of them with
 * itself. Adding a diff type therefore means adding a method here and implementing it in every
 * visitor. Each callback may throw any Exception, which then propagates out of visit.
 */
package com.brabetor.core.sql.diff.types;

public interface RepositoryDiffVisitor {

    void visitCreateTable(CreateTable table) throws Exception;

    void visitDeleteTable(DeleteTable table) throws Exception;

    void visitRemoveField(RemoveField removeField) throws Exception;

    void visitNewField(NewField newField) throws Exception;

    void visitChangeField(ChangeFieldType changeFieldType) throws Exception;

    void visitChangeFieldValue(FieldValueChange fieldValueChange) throws Exception;

    void visitChangeStringLenght(StringLengthChange stringLengthChange) throws Exception;

    void visitPkdiff(PkDiff pkDiff) throws Exception;

    void visitPkdiffOrder(PkDiffOrder pkDiffOrder) throws Exception;

    void visitCreateConstraint(CreateConstraint createConstraint) throws Exception;

    void visitDeleteConstraint(DeleteConstraint deleteConstraint) throws Exception;

    void visitIndexDiff(IndexDiff indexDiff) throws Exception;

}
