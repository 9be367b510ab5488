/*
 * Maps each effect type to a short code label, one visit method per variant. Every visit method
 * overwrites the single name field, so getName returns the label of the most recent visit.
 */
package com.brabetor.client.risk.ampere.restitution;

import com.brabetor.metamodel.results.riskampere.TRiskAmpereEffectType;

class EffectTypeVisitor implements TRiskAmpereEffectType.RiskAmpereEffectTypeVisitor {
    /**
     * Null until a visit method runs; visitUnknown sets it to an empty string rather than null.
     */
    private String name;

    public String getName() {
        return name;
    }

    public void visitAllocation() {
        name = "BP";
    }

    public void visitAlpha() {
        name = "A";
    }

    public void visitMultiManagement() {
        name = "M";
    }

    public void visitCurrencyAllocation() {
        name = "D";
    }

    public void visitMarketCurrency() {
        name = "BP, D, DBP";
    }

    public void visitMultiManagementAlphaCurrency() {
        name = "M, A, DM, DA";
    }

    public void visitHybridEffects() {
        name = "BP, M, A, D, DBP, DM, DA";
    }

    public void visitMarketAlpha() {
        name = "BP, M, A";
    }

    @Override
    public void visitCurrency() {
        name = "DC";
    }

    @Override
    public void visitMarketMultiManagement() {
        name = "BP, M";
    }

    @Override
    public void visitPtfLocalReturnCurrency() {
        name = "BP, M, A, D, DC";
    }
    
    @Override
    public void visitCurrencyReturnCurrency() {
        name = "D, DC";
    }

    @Override
    public void visitUnknown() {
        name = "";
    }
}
