/*
 * Maps stream names to the stream types that trigger impact analysis, and sends each type to the
 * matching visitor callback. Callers look up a type by the stream's name, then pass the result to
 * visit with a visitor. A name that matches no constant gives null, which visit turns into
 * visitDefault.
 */
package com.brabetor.di.rules.check;

import java.util.function.Consumer;

public enum DIStreamsTriggerringImpactAnalysis {
    FEES_ASSOCIATIONS(DIStreamsTriggerringIAVisitor::visitFeesAssociations),
    PSH_NET_VALUE(DIStreamsTriggerringIAVisitor::visitPshNetValue),
    FUND_HOLDINGS(DIStreamsTriggerringIAVisitor::visitFundHoldings),
    CORP_ACTION(DIStreamsTriggerringIAVisitor::visitCorpAction),
    GIPS_CROSS_HOLDING(DIStreamsTriggerringIAVisitor::visitCrossHolding),
    GIPS_PORTFOLIO_RETURNS(DIStreamsTriggerringIAVisitor::visitPortfolioReturns),
    GIPS_MEMBERSHIPS(DIStreamsTriggerringIAVisitor::visitCompositeMemberships),
    COMPOSITE_STRATEGY_RULE(DIStreamsTriggerringIAVisitor::visitCompositeStrategyRule),
    COMPOSITE_STRAT_ASSOC(DIStreamsTriggerringIAVisitor::visitCompositeStrategyAssocRule),
    FEE_VERSION(DIStreamsTriggerringIAVisitor::visitFeeVersion),
    FEES_RATE(DIStreamsTriggerringIAVisitor::visitFeesRate),
    FUND_TRANSACTIONS(DIStreamsTriggerringIAVisitor::visitFundTransactions),
    TAX_DECOMPOSITION(DIStreamsTriggerringIAVisitor::visitTaxDecomposition);

    /**
     * Method reference to the visitor callback for this constant, for example FUND_HOLDINGS holds
     * visitFundHoldings.
     */
    private final Consumer<DIStreamsTriggerringIAVisitor> lambda;

    DIStreamsTriggerringImpactAnalysis(Consumer<DIStreamsTriggerringIAVisitor> lambda) {
        this.lambda = lambda;
    }

    /**
     * Null is a valid input and means no matching stream type; exactly one visitor method runs per
     * call.
     */
    public static void visit(DIStreamsTriggerringImpactAnalysis streamType, DIStreamsTriggerringIAVisitor visitor) {
        if (streamType == null) {
            visitor.visitDefault();
            return;
        }
        streamType.lambda.accept(visitor);
    }

    /**
     * The match is exact and case-sensitive. "FUND_HOLDINGS" gives FUND_HOLDINGS, but
     * "fund_holdings" throws IllegalArgumentException and gives null. A null name makes valueOf
     * throw NullPointerException, which is not caught here.
     */
    public static DIStreamsTriggerringImpactAnalysis getDIStreamsTriggerringImpactAnalysis(String streamName) {
        try {
            return DIStreamsTriggerringImpactAnalysis.valueOf(streamName);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * True only when the name exactly matches a constant, as in
     * getDIStreamsTriggerringImpactAnalysis.
     */
    public static boolean isStreamTriggeringImpactAnalysis(String streamName) {
        return getDIStreamsTriggerringImpactAnalysis(streamName) != null;
    }
}
