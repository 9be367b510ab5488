/*
 * Passes itself to the visitor's AverageMethod overload in accept, so the visitor decides what
 * happens.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

/**
 * Visitable element AverageMethod 
 */
public class AverageMethod implements RepositoryChainLinkMethod {
    @Override
    public void accept(RepositoryChainLinkMethodVisitor repositoryChainLinkMethodVisitor){
        repositoryChainLinkMethodVisitor.visit(this);
    }

}
