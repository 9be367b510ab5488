/*
 * accept selects the visitor's BeginValueMethod overload by passing this, so behaviour lives in
 * the visitor.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

/**
 * Visitable element BeginValueMethod 
 */
public class BeginValueMethod implements RepositoryChainLinkMethod {
    @Override
    public void accept(RepositoryChainLinkMethodVisitor repositoryChainLinkMethodVisitor){
        repositoryChainLinkMethodVisitor.visit(this);
    }
}
