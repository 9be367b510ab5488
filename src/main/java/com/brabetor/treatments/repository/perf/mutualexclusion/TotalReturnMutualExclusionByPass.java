/*
 * Binds the total-return mutual exclusion bypass to a total-return treatment record. Its one
 * override asks TreatmentsUtils whether the frequency field marks a multi-dates launch, and in
 * that case the base class removes no running process.
 */
package com.brabetor.treatments.repository.perf.mutualexclusion;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.treatments.repository.perf.TotalReturnTreatmentType;
import com.brabetor.treatments.repository.utils.TreatmentsUtils;

public class TotalReturnMutualExclusionByPass extends AbstractTotalReturnMutualExclusionByPass {

	private final ManagedObject treatmentMo;

	public TotalReturnMutualExclusionByPass(ManagedObject treatmentMo) {
		this.treatmentMo = treatmentMo;
	}

	@Override
	protected boolean isMultiDates() {
		return TreatmentsUtils.isMultiDatesLaunch(treatmentMo, TotalReturnTreatmentType.FREQUENCY_ID);
	}
}
