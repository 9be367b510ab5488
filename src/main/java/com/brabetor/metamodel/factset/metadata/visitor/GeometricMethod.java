/*
 * accept calls the visitor's GeometricMethod overload with this, leaving all behaviour to the
 * visitor.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

/**
 * Visitable element GeometricMethod 
 */
public class GeometricMethod implements RepositoryChainLinkMethod {
    @Override
    public void accept(RepositoryChainLinkMethodVisitor repositoryChainLinkMethodVisitor){
        repositoryChainLinkMethodVisitor.visit(this);
    }
}
