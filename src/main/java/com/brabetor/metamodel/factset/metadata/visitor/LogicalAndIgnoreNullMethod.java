/*
 * accept forwards this object to the visitor's LogicalAndIgnoreNullMethod overload, so the visitor
 * supplies all the behaviour here.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

/**
 * Visitable element LogicalAndIgnoreNullMethod 
 */
public class LogicalAndIgnoreNullMethod implements RepositoryChainLinkMethod {
    @Override
    public void accept(RepositoryChainLinkMethodVisitor repositoryChainLinkMethodVisitor){
        repositoryChainLinkMethodVisitor.visit(this);
    }
}
