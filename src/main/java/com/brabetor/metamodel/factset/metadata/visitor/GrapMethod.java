/*
 * Double dispatch: accept passes this to the visitor's GrapMethod overload, which decides what is
 * done.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

/**
 * Visitable element GrapMethod 
 */
public class GrapMethod implements RepositoryChainLinkMethod {
    @Override
    public void accept(RepositoryChainLinkMethodVisitor repositoryChainLinkMethodVisitor){
        repositoryChainLinkMethodVisitor.visit(this);
    }
}
