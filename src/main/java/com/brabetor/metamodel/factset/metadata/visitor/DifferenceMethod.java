/*
 * Passes itself to the DifferenceMethod overload of the given visitor; this class holds no state
 * or logic.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

/**
 * Visitable element DifferenceMethod 
 */
public class DifferenceMethod implements RepositoryChainLinkMethod {
    @Override
    public void accept(RepositoryChainLinkMethodVisitor repositoryChainLinkMethodVisitor){
        repositoryChainLinkMethodVisitor.visit(this);
    }
}
