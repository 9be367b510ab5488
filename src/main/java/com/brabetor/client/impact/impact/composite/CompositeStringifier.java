/*
 * Labels a portfolio with its usual text and adds the owning firm's closed-period date when one is
 * set. It finds the firm through the composite that has the same id as the portfolio.
 */
package com.brabetor.client.impact.impact.composite;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class CompositeStringifier implements MoStringifier {

    /**
     * Display name of the closed-period date field, used as the caption in the suffix.
     */
    private final String closeDate;
    private final MoStringifier ptfStringifier;
    private final MoStringifier dateStringifier;

    public CompositeStringifier(final MoDescriptionHandler descriptionHandler) {
        this.closeDate = descriptionHandler.getName(GipsFirmType.CLOSED_PERIOD_DATE);
        this.ptfStringifier = descriptionHandler.getStringifier(PortfolioType.INSTANCE);
        this.dateStringifier = descriptionHandler.getStringifier(GipsFirmType.CLOSED_PERIOD_DATE);
    }

    @Override
    public String toString(final ManagedObject portfolioMo, final ReadOnlyMoSet moSet) {
        final StringBuilder stringifiedComposite = new StringBuilder(ptfStringifier.toString(portfolioMo, moSet));
        // The composite is keyed by the portfolio's own id, and its FIRM_ID then gives the key for
        // the firm lookup.
        final ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioMo.get(PortfolioType.ID)));
        final ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, compositeMo.get(GipsCompositeType.FIRM_ID)));
        if(null != firmMo && null != firmMo.get(GipsFirmType.CLOSED_PERIOD_DATE)) {
            // The date stringifier is given the firm object, not the portfolio, because the date
            // is a field of the firm.
            stringifiedComposite.append(" - ").append(closeDate).append(" : ").append(dateStringifier.toString(firmMo, moSet));
        }
        return stringifiedComposite.toString();
    }
}
