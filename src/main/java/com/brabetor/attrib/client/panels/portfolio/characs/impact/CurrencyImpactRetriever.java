/*
 * Reports a currency change on a portfolio as an impact. For a changed key of portfolio type whose
 * currency id differs between its initial and current values, it adds one AdjustmentImpact of the
 * portfolio-or-composite currency change type. Keys of other object types, and unchanged
 * currencies, add nothing.
 */
package com.brabetor.attrib.client.panels.portfolio.characs.impact;

import com.brabetor.client.impact.impact.ImpactRetrieverUtil;
import com.brabetor.client.impact.impact.VisitChangeImpactRetriever;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.interfaces.impact.types.AdjustmentImpact;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.metamodel.portfolio.PortfolioType;

import java.util.List;

public class CurrencyImpactRetriever extends VisitChangeImpactRetriever {

    public CurrencyImpactRetriever( MoSet moSet) {
        super( moSet);
    }

    @Override
    protected void addImpactChange(Key portfolioKey, List<Impact> impacts, ImpactRetrieverUtil impactUtil) {

        // Only portfolio objects carry the currency field checked below.
        if (!portfolioKey.getObjectType().equals(PortfolioType.INSTANCE)) {
            return;
        }

        // Initial and current ids both come from impactUtil; equal ids mean the currency was not
        // touched.
        if (IntegerUtils.equals(impactUtil.getInitialValue(portfolioKey, PortfolioType.CURRENCY_ID), impactUtil.getCurrentValue(portfolioKey, PortfolioType.CURRENCY_ID))) {
            return;
        }

        impacts.add(new AdjustmentImpact(portfolioKey, ChangeType.PORTFOLIO_OR_GIPS_COMPOSITE_CURRENCY_CHANGE, null,
                false));

    }
}
