/*
 * Turns a row into its calculation status text for one period. Firm rows get an empty string, and
 * deactivated composites or ineligible periods get "N/A". All other rows get "OK" or "NOK",
 * depending on whether the result aggregator holds a result.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gips.CompositeAndSettingType;

/**
 * Stringifier qui indique si un calcul a déjà été effectué pour un élément de setting
 */
class StatusStringifier implements MoStringifier {

	private final Integer periodId;
	private final ResultAggregator resultAggregator;

	StatusStringifier(Integer periodId, ResultAggregator resultAggregator) {
		this.periodId = periodId;
		this.resultAggregator = resultAggregator;
	}

	public String toString(final ManagedObject compositeAndSettingMo, ReadOnlyMoSet moSet) {

		if (CompositeAndSettingType.isFirmMo(compositeAndSettingMo))
			return "";

		// The N/A test comes before the result test, so an inactive row that has stored results
		// still shows N/A.
		if (resultAggregator.isDesactivatedComposite(compositeAndSettingMo)
				|| resultAggregator.isNotEligiblePeriod(compositeAndSettingMo, periodId)) {
			return "N/A";
		} else {
			return resultAggregator.hasResult(compositeAndSettingMo, periodId, moSet) ? "OK" : "NOK";
		}
	}

}
