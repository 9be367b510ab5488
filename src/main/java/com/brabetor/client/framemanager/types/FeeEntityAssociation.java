/*
 * Lists the three entity kinds a fee can be attached to and dispatches each one to the matching
 * FeeEntityTypeVisitor method.
 */
package com.brabetor.client.framemanager.types;

public enum FeeEntityAssociation {

    PORTFOLIO, SHARE, COMPOSITE;

    public static void visit(FeeEntityAssociation feeEntityAssociation, FeeEntityTypeVisitor feeEntityTypeVisitor) {
        // A null association makes this switch throw NullPointerException, and the default case
        // calls no visitor method.
        switch (feeEntityAssociation) {
        case COMPOSITE:
            feeEntityTypeVisitor.visitComposite();
            break;
        case PORTFOLIO:
            feeEntityTypeVisitor.visitPortfolio();
            break;
        case SHARE:
            feeEntityTypeVisitor.visitShare();
            break;
        default:
            break;
        }
    }
}
