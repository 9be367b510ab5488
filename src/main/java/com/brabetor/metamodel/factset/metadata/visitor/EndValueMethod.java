/*
 * Hands itself to the visitor's EndValueMethod overload in accept; the visitor carries out the
 * work.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

/**
 * Visitable element EndValueMethod 
 */
public class EndValueMethod implements RepositoryChainLinkMethod {
    @Override
    public void accept(RepositoryChainLinkMethodVisitor repositoryChainLinkMethodVisitor){
        repositoryChainLinkMethodVisitor.visit(this);
    }
}
