package com.brabetor.model.attr;

/**
 * Devise pour un solde espèces soit sur un compte espèces soit sur un compte titre.
 * 
 */
public interface CashCurrency {

    /**
     * Dispatches to the visitor method for the concrete currency kind.
     */
    void visit(CashCurrencyVisitor visitor);
}
