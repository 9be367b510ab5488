package com.brabetor.client.framemanager.types;

/**
 * Visiteur selon le type d'entité associée aux frais.
 */
public interface FeeEntityTypeVisitor {

    /**
     * Called for PORTFOLIO by FeeEntityAssociation.visit.
     */
    void visitPortfolio();

    void visitComposite();

    void visitShare();
}
