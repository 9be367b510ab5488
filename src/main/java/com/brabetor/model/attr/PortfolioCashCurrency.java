/*
 * Double-dispatches a visitor to its portfolio-currency callback with this instance.
 */
package com.brabetor.model.attr;

public class PortfolioCashCurrency implements CashCurrency {

    public void visit(CashCurrencyVisitor visitor) {
        visitor.visitPortfolio(this);
    }

}
