/*
 * Turns a change to a fee association row into an impact on the share class that row points to.
 * Keys of other object types are skipped. The share class key uses the row's current share id, or
 * its initial one if the row was deleted.
 */
package com.brabetor.client.datamgt.fees.associations;

import com.brabetor.client.impact.impact.ImpactRetrieverUtil;
import com.brabetor.client.impact.impact.VisitChangeImpactRetriever;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.MoSet;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ModificationDateImpact;
import com.brabetor.metamodel.fee.FeeAssocType;
import com.brabetor.metamodel.portfolio.PortfolioShareClassType;

import java.util.List;

public class FeeAssocImpactRetriever extends VisitChangeImpactRetriever {

    public FeeAssocImpactRetriever(MoSet moSet) {
	super(moSet);
    }

    @Override
    protected void addImpactChange(Key moKey, List<Impact> impacts,
	    ImpactRetrieverUtil impactUtil) {
	if (!moKey.getObjectType().equals(FeeAssocType.INSTANCE)) {
	    return;
	}
	Key shareKey = KeyBuilder.createSingle(
		PortfolioShareClassType.INSTANCE, impactUtil
			.getCurrentValueOrInitialIfDeleted(moKey, FeeAssocType.PORTF_SHARE_ID));
	// The impact date is the earlier of the current and initial begin dates, so a moved date also
	// covers the period between the two dates.
	impacts.add(new ModificationDateImpact(shareKey, ChangeType.FEE_ASSOC_CHANGE,
		impactUtil.getMinDateBetweenCurrentAndInitial(moKey, FeeAssocType.BEGIN_DATE)));
    }

}
