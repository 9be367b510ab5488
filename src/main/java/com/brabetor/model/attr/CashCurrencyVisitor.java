/*
 * Visitor over cash currencies: one callback per settlement or portfolio kind.
 */
package com.brabetor.model.attr;

public interface CashCurrencyVisitor {

    void visitSettlementCurrency(SettlementCashCurrency settlementCashCurrency);

    void visitPortfolio(PortfolioCashCurrency portfolioCashCurrency);
}
