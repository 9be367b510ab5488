/*
 * Implementations call back the visitor overload that matches their own type, giving double
 * dispatch.
 */
package com.brabetor.metamodel.factset.metadata.visitor;

/**
 * Visitable element for chainLinkMethod
 */
public interface RepositoryChainLinkMethod {
    void accept(RepositoryChainLinkMethodVisitor repositoryChainLinkMethodVisitor);
}
