/*
 * Visitor with one overload per impact type, chosen statically by each impact's visit(this).
 */
package com.brabetor.interfaces.impact.types;

public interface ImpactVisitor {

    public void visit(Impact impact);

    public void visit(ModificationDateImpact modificationDateImpact);

    public void visit(AdjustmentImpact adjustmentImpact);

    public void visit(GipsLomImpact gipsLomImpact);
}
