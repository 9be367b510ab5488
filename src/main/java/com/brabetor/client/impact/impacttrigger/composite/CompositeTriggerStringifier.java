/*
 * Builds the label of a composite: the portfolio's own text, then the linked firm's closed period
 * date when the firm has one. The date is introduced by that field's display name. The portfolio
 * id is used to find the composite in the set, and the composite's firm id is used to find the
 * firm. The lookup chain therefore relies on both being loaded in the object set passed to
 * toString.
 */
package com.brabetor.client.impact.impacttrigger.composite;

import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.portfolio.PortfolioType;

public class CompositeTriggerStringifier implements MoStringifier {

    /**
     * Display name of the closed period date field, fetched once at construction and reused as the
     * label prefix.
     */
    private final String closeDate;
    private final MoStringifier ptfStringifier;
    private final MoStringifier dateStringifier;

    public CompositeTriggerStringifier(MoDescriptionHandler descriptionHandler) {
        this.closeDate = descriptionHandler.getName(GipsFirmType.CLOSED_PERIOD_DATE);
        this.ptfStringifier = descriptionHandler.getStringifier(PortfolioType.INSTANCE);
        this.dateStringifier = descriptionHandler.getStringifier(GipsFirmType.CLOSED_PERIOD_DATE);
    }

    @Override
    public String toString(ManagedObject portfolioMo, ReadOnlyMoSet moSet) {
        StringBuilder stringifiedComposite = new StringBuilder(ptfStringifier.toString(portfolioMo, moSet));
        // The composite is looked up with the same integer as the portfolio id.
        ManagedObject compositeMo = moSet.findMo(
            KeyBuilder.createSingle(GipsCompositeType.INSTANCE, portfolioMo.<Integer>get(PortfolioType.ID))
        );
        ManagedObject firmMo = moSet.findMo(
            KeyBuilder.createSingle(GipsFirmType.INSTANCE, compositeMo.<Integer>get(GipsCompositeType.FIRM_ID))
        );
        // Example output is the portfolio text, then " - ", the field name, " : " and the date.
        // With no firm or no date, only the portfolio text remains.
        if (firmMo != null && firmMo.get(GipsFirmType.CLOSED_PERIOD_DATE) != null) {
            stringifiedComposite
                .append(" - ").append(closeDate).append(" : ")
                .append(dateStringifier.toString(firmMo, moSet));
        }
        return stringifiedComposite.toString();
    }
}
