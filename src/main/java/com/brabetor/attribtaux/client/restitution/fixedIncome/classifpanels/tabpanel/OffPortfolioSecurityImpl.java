/*
 * Tells whether an instrument id counts as off-portfolio.
 * `InstrumentType.OFF_PORTFOLIO_SECURITY_ID` always does; any other id counts only if it is in the
 * set given at construction.
 */
package com.brabetor.attribtaux.client.restitution.fixedIncome.classifpanels.tabpanel;

import com.brabetor.client.utils.classification.UnassignedGroupItemRenderer;
import com.brabetor.metamodel.instrument.InstrumentType;

import java.util.Set;

class OffPortfolioSecurityImpl implements UnassignedGroupItemRenderer.OffPortfolioSecurity {

	private final Set<Integer> offPortfolioAdditionalInstrumentIds;

	OffPortfolioSecurityImpl(Set<Integer> offPortfolioAdditionalInstrumentIds) {
		this.offPortfolioAdditionalInstrumentIds = offPortfolioAdditionalInstrumentIds;
	}

	public boolean isOffPortfolioSecurity(Integer instrumentId) {
		if (InstrumentType.OFF_PORTFOLIO_SECURITY_ID.equals(instrumentId)) {
			return true;
		}
		// The set is stored by reference, so later changes the caller makes to it are reflected
		// here.
		return offPortfolioAdditionalInstrumentIds.contains(instrumentId);
	}
}
