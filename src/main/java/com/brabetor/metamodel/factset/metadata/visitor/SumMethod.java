/*
 * accept passes this to the visitor's SumMethod overload, so the visitor, not this class, does the
 * work.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

/**
 * Visitable element SumMethod 
 */
public class SumMethod implements RepositoryChainLinkMethod {
    @Override
    public void accept(RepositoryChainLinkMethodVisitor repositoryChainLinkMethodVisitor){
        repositoryChainLinkMethodVisitor.visit(this);
    }
}
