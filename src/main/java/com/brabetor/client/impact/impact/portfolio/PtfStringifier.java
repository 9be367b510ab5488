/*
 * Builds a portfolio label from the standard portfolio stringifier and, when a locking date is
 * set, appends the field's display name and the formatted date.
 */
package com.brabetor.client.impact.impact.portfolio;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.portfolio.PortfolioType;

/**
 * Displays locking date if exists
 */
public class PtfStringifier implements MoStringifier {
    private final String portfolioLockingDate;
    private final MoStringifier ptfStringifier;
    private final MoStringifier dateStringifier;

    public PtfStringifier(MoDescriptionHandler descriptionHandler) {
        // Looked up once so that each label call only formats values.
        this.portfolioLockingDate = descriptionHandler.getName(PortfolioType.LOCKING_DATE);
        this.ptfStringifier = descriptionHandler.getStringifier(PortfolioType.INSTANCE);
        this.dateStringifier = descriptionHandler.getStringifier(PortfolioType.LOCKING_DATE);
    }

    @Override
    public String toString(ManagedObject portfolioMo, ReadOnlyMoSet moSet) {
        // The base text comes from the description handler's portfolio stringifier.
        StringBuilder stringifiedPortfolio = new StringBuilder(ptfStringifier.toString(portfolioMo, moSet));
        // Without a date the label is only the base text. With one it reads like "Name - <locking
        // date label> : <date>".
        if (portfolioMo.get(PortfolioType.LOCKING_DATE) != null) {
            stringifiedPortfolio.append(" - ")
                    .append(portfolioLockingDate)
                    .append(" : ")
                    .append(dateStringifier.toString(portfolioMo, moSet));
        }
        return stringifiedPortfolio.toString();
    }
}
