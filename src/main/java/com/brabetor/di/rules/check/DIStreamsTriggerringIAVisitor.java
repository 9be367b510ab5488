/*
 * Visitor with one callback for each stream type that triggers impact analysis, plus visitDefault.
 * DIStreamsTriggerringImpactAnalysis.visit calls one of them.
 */
package com.brabetor.di.rules.check;

public interface DIStreamsTriggerringIAVisitor {
    void visitFeesAssociations();

    void visitPshNetValue();

    void visitFundHoldings();

    void visitCorpAction();

    void visitTaxDecomposition();

    void visitCrossHolding();

    void visitPortfolioReturns();

    void visitCompositeMemberships();

    void visitCompositeStrategyRule();

    void visitFeeVersion();

    void visitFeesRate();

    void visitFundTransactions();

    /**
     * Called by DIStreamsTriggerringImpactAnalysis.visit when the stream type is null, which
     * happens when the stream name matches no enum constant.
     */
    void visitDefault();

    void visitCompositeStrategyAssocRule();
}
