/*
 * Double-dispatches a visitor to its settlement-currency callback with this instance.
 */
package com.brabetor.model.attr;

public class SettlementCashCurrency implements CashCurrency {

    public void visit(CashCurrencyVisitor visitor) {
        visitor.visitSettlementCurrency(this);
    }

}
