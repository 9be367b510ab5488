/*
 * Common type for every schema change; visit lets each change call the visitor method that matches
 * it.
 */
package com.brabetor.core.sql.diff.types;

public interface RepositoryDiff {

    void visit(RepositoryDiffVisitor repositoryDiffVisitor) throws Exception;

}
