/*
 * Picks, from every frequency in the given MoSet, those that TFrequencyUtils treats as periods,
 * except frequency id 117, and returns them as a filtered MoList.
 */
package com.brabetor.client.datamgt.period;

import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.utils.TFrequencyUtils;

public class PeriodsSettingUtils {

	public static MoList getFrequenciesOfPeriodSetting(MoSet moSet) {
		MoList allInitialFrequencies = moSet.getAll(TFrequencyType.INSTANCE);
		return allInitialFrequencies.filter(frequencyMo -> {
			// intValue unboxes the id, so a frequency whose ID is null would throw here before the
			// period check runs.
			Integer frequencyId = frequencyMo.get(TFrequencyType.ID);
			// Frequency 117 is never offered in a period setting
			if (117 == frequencyId.intValue()) {
				return false;
			}
			return TFrequencyUtils.isPeriod(frequencyMo);
		});
	}

}
