/*
 * Accepts a frequency record only if it is an attribution period; a null record is always
 * rejected, and when asked, the ad hoc period is rejected too.
 */
package com.brabetor.client.risk;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;

public class PeriodFilter implements MoFilter {
	
	
	/**
	 * When true, period id 117 is rejected even if it counts as an attribution period.
	 */
	private final boolean hideAdHoc;
	
	public PeriodFilter(boolean hideAdHoc){
		this.hideAdHoc = hideAdHoc;
	}

	@Override
	public boolean accept(ManagedObject periodMo) {
		if (periodMo == null) {
			return false;
		} else {
			Integer periodId = periodMo.get(TFrequencyType.ID);
			// 117 is the ad hoc period id
			return !(hideAdHoc && 117 == periodId.intValue()) && TFrequencyUtils.isAttributionPeriod(periodMo);
		}
	}

}
