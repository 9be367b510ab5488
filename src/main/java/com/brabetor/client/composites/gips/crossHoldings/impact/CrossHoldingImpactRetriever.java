/*
 * Turns each changed cross-holding object into GIPS_CROSS_HOLDING_CHANGE modification-date impacts
 * on the firm and on the composite it refers to. Changes to objects of any other type add nothing.
 * Field values fall back to their initial ones when the object was deleted, so deletions still
 * produce impacts. The firm impact is not keyed by the cross-holding's own firm id. It uses the
 * firm of the first firm–portfolio association found at the holding date, and nothing is added if
 * no association is found.
 */
package com.brabetor.client.composites.gips.crossHoldings.impact;

import com.brabetor.client.impact.impact.ImpactRetrieverUtil;
import com.brabetor.client.impact.impact.VisitChangeImpactRetriever;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.interfaces.impact.types.ChangeType;
import com.brabetor.interfaces.impact.types.Impact;
import com.brabetor.interfaces.impact.types.ImpactUtils;
import com.brabetor.interfaces.impact.types.ModificationDateImpact;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsCrossHoldingType;
import com.brabetor.metamodel.gips.GipsFirmAssocType;
import com.brabetor.metamodel.gips.GipsFirmType;

import java.util.Date;
import java.util.List;

public class CrossHoldingImpactRetriever extends VisitChangeImpactRetriever {

	public CrossHoldingImpactRetriever(MoSet moSet) {
		super(moSet);
	}

	@Override
	protected void addImpactChange(Key moKey, List<Impact> impacts, ImpactRetrieverUtil impactUtil) {
		// Other object types pass through this retriever without producing impacts.
		if (!moKey.getObjectType().equals(GipsCrossHoldingType.INSTANCE)) {
			return;
		}
		
		// A deleted object no longer has current values, so the initial ones are read to find what
		// it used to point to.
		Integer firmId = impactUtil.getCurrentValueOrInitialIfDeleted(moKey, GipsCrossHoldingType.FIRM_ID);
		Integer compositeId = impactUtil.getCurrentValueOrInitialIfDeleted(moKey, GipsCrossHoldingType.COMPOSITE_ID);
		Integer portfolioId = impactUtil.getCurrentValueOrInitialIfDeleted(moKey, GipsCrossHoldingType.PORTFOLIO_ID);
		

		// The earlier of the old and new dates is used, so if the holding date moves from day 10
		// to day 5 the impact starts at day 5. A move from day 5 to day 10 also starts at day 5.
		Date holdingDate = impactUtil.getMinDateBetweenCurrentAndInitial(moKey, GipsCrossHoldingType.DATE);

		// Each reference is checked on its own: when both ids are set, two impacts are added, and
		// when both are null, none are.
		if (firmId != null) {
			addImpactOnFirm(firmId, portfolioId, holdingDate, impacts, impactUtil);
		}		
		if (compositeId != null) {
			addImpactOnComposite(compositeId, holdingDate, impacts);
		}		
	}

	/**
	 * Add the impact of crossHolding on the first firmPortfolioAssoc found on the changeHistory corresponding to the crossHolding  
	 */
	private void addImpactOnFirm(Integer firmId, Integer portfolioId, Date crossHoldingDate, List<Impact> impacts, ImpactRetrieverUtil impactUtil) {
		//first find the first firmPortfolioAssoc corresponding to the crossHolding in the changeHistory of this firmId & portfolioId
	    ManagedObject impactedAssoc = ImpactUtils.getFirstImpactedFirmPortfolioAssocAtDate(impactUtil.getMoSet(), firmId, portfolioId, crossHoldingDate);
	    // Without a matching association there is no firm to charge, so no firm impact is
	    // recorded.
	    if (impactedAssoc == null) {
	    	return;
	    }
	    
		//then add the impact on the changeHistory of the firm (not the portfolio one)
	    Key key = KeyBuilder.createSingle(GipsFirmType.INSTANCE, impactedAssoc.get(GipsFirmAssocType.FIRM_ID));
	    impacts.add(new ModificationDateImpact(key, ChangeType.GIPS_CROSS_HOLDING_CHANGE, crossHoldingDate));
	}

	private void addImpactOnComposite(Integer compositeId, Date crossHoldingDate, List<Impact> impacts) {
		// The composite impact is keyed directly by the cross-holding's composite id, with no
		// association lookup.
		Key key = KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId);
		impacts.add(new ModificationDateImpact(key, ChangeType.GIPS_CROSS_HOLDING_CHANGE, crossHoldingDate));
	}
}
