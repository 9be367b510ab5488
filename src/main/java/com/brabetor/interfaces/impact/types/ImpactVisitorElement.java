/*
 * Implementers hand themselves to the visitor's matching visit overload.
 */
package com.brabetor.interfaces.impact.types;

public interface ImpactVisitorElement {


    public void visit(ImpactVisitor impactVisitor);

}
