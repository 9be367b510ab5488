/*
 * Accepts frequency rows that can be offered as attribution periods: a row needs a day or month
 * count, must pass TFrequencyUtils.isAttributionPeriod, must have IS_PERIOD exactly TRUE, and must
 * not carry id 117 or -3.
 */
package com.brabetor.client.components.periods;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;

public class AttribFrequencyFilter implements MoFilter {

	@Override public boolean accept(ManagedObject mo) {
		int frequencyId = mo.get(TFrequencyType.ID);
		Integer daysNumber = mo.get(TFrequencyType.DAYS_NUMBER);
		Integer monthNumber = mo.get(TFrequencyType.MONTHS_NUMBER);
		if ((daysNumber == null) && (monthNumber == null)) {
			return false;
		}
		return TFrequencyUtils.isAttributionPeriod(mo)
				&& 117 != frequencyId
				&& -3 != frequencyId
				&& Boolean.TRUE.equals(mo.get(TFrequencyType.IS_PERIOD));
	}

}
