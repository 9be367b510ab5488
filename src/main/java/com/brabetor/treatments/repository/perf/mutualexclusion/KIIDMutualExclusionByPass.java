/*
 * Binds the total-return mutual exclusion bypass to a KIID treatment record. Its one override,
 * isMultiDates, asks TreatmentsUtils whether the record's KIID frequency field marks a multi-dates
 * launch.
 */
package com.brabetor.treatments.repository.perf.mutualexclusion;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.treatments.repository.perf.KIIDTreatmentType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

public class KIIDMutualExclusionByPass extends AbstractTotalReturnMutualExclusionByPass {

	private final ManagedObject treatmentMo;

	public KIIDMutualExclusionByPass(ManagedObject treatmentMo) {
		this.treatmentMo = treatmentMo;
	}

	@Override
	protected boolean isMultiDates() {
		return TreatmentsUtils.isMultiDatesLaunch(treatmentMo, KIIDTreatmentType.FREQUENCY_ID);
	}
}
