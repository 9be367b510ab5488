/*
 * Describes composite triggers of an impact summary: the portfolio object type, a fixed entity
 * type id, an icon looked up by resource key, and a stringifier that labels a portfolio together
 * with its firm's closed period date.
 */
package com.brabetor.client.impact.impacttrigger.composite;

import com.brabetor.client.impact.impacttrigger.ImpactTriggerSummaryProvider;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

public class CompositeImpactTriggerSummaryProvider implements ImpactTriggerSummaryProvider {

    @Override
    public ObjectType getObjectType() {
        return PortfolioType.INSTANCE;
    }

    @Override
    public int getEntityTypeId() {
        return 60;
    }

    @Override
    public ImageIcon getIcon() {
        return IconsResource.getImageIcon("portfolio.charac.composite");
    }

    @Override
    public MoStringifier getStringifier(MoDescriptionHandler descriptionHandler) {
        // Each call builds a new stringifier bound to the given description handler.
        return new CompositeTriggerStringifier(descriptionHandler);
    }
}
