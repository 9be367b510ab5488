/*
 * Labels a portfolio with its usual text and, when a locking date is set, appends " - ", the
 * locking date field's display name, " : " and the formatted date.
 */
package com.brabetor.client.impact.impacttrigger.portfolio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class PortfolioTriggerStringifier implements MoStringifier {

    /**
     * Holds the display name of the locking date field, not a date value.
     */
    private final String portfolioLockingDate;
    private final MoStringifier ptfStringifier;
    private final MoStringifier dateStringifier;

    public PortfolioTriggerStringifier(MoDescriptionHandler descriptionHandler) {
        this.portfolioLockingDate = descriptionHandler.getName(PortfolioType.LOCKING_DATE);
        this.ptfStringifier = descriptionHandler.getStringifier(PortfolioType.INSTANCE);
        this.dateStringifier = descriptionHandler.getStringifier(PortfolioType.LOCKING_DATE);
    }

    @Override
    public String toString(ManagedObject portfolioMo, ReadOnlyMoSet moSet) {
        StringBuilder stringifiedPortfolio = new StringBuilder(ptfStringifier.toString(portfolioMo, moSet));
        // Example: a portfolio with a locking date yields "text - name : date"; without one, only
        // "text".
        if (portfolioMo.get(PortfolioType.LOCKING_DATE) != null) {
            stringifiedPortfolio
                .append(" - ").append(portfolioLockingDate).append(" : ")
                .append(dateStringifier.toString(portfolioMo, moSet));
        }
        return stringifiedPortfolio.toString();
    }
}
