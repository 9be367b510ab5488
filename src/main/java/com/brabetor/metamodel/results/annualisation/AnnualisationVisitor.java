/*
 * Double-dispatch callback with one visit overload for each annualisation kind: return, contrib
 * and effect.
 */
package com.brabetor.metamodel.results.annualisation;

public interface AnnualisationVisitor {

    void visit(AnnualisationType.ReturnAnnualisation returnAnnualisation);

    void visit(AnnualisationType.ContribAnnualisation contribAnnualisation);

    void visit(AnnualisationType.EffectAnnualisation effectAnnualisation);
}
