/*
 * accept calls the AverageNaMethod overload of the visitor, letting each visitor choose its own
 * handling.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

/**
 * Visitable element AverageNaMethod 
 */
public class AverageNaMethod implements RepositoryChainLinkMethod {
    @Override
    public void accept(RepositoryChainLinkMethodVisitor repositoryChainLinkMethodVisitor){
        repositoryChainLinkMethodVisitor.visit(this);
    }
}
