/*
 * Double dispatch: accept hands this object to the visitor's BeginNaValueMethod overload, which
 * does the actual work.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

/**
 * Visitable element BeginNaValueMethod 
 */
public class BeginNaValueMethod implements RepositoryChainLinkMethod {
    @Override
    public void accept(RepositoryChainLinkMethodVisitor repositoryChainLinkMethodVisitor){
        repositoryChainLinkMethodVisitor.visit(this);
    }
}
