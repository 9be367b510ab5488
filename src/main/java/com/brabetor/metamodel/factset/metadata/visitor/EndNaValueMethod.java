/*
 * accept routes to the visitor's EndNaValueMethod overload, so each visitor supplies the behaviour
 * for this case.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

/**
 * Visitable element EndNaValueMethod 
 */
public class EndNaValueMethod implements RepositoryChainLinkMethod {
    @Override
    public void accept(RepositoryChainLinkMethodVisitor repositoryChainLinkMethodVisitor){
        repositoryChainLinkMethodVisitor.visit(this);
    }
}
