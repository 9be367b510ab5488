package com.brabetor.treatments.repository.checks.gips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.brabetor.core.mo.ManagedObject;

import java.util.Date;

import org.junit.Test;

public class GipsUnassignedCompositeTreatmentTypeTest {

	/**
	 * A lot treatment carries the composite lot id on the composite lot signature, not as a firm.
	 */
	@Test
	public void lotIdIsStoredOnCompositeLotSignature() {
		ManagedObject treatmentMo = GipsUnassignedCompositeTreatmentType.createTreatmentMo(7, new Date(0), new Date(0), true);

		assertEquals(Integer.valueOf(2110), treatmentMo.get(GipsUnassignedCompositeTreatmentType.INSTANCE.getSignatureIdField()));
		assertEquals(Integer.valueOf(7), treatmentMo.get(GipsUnassignedCompositeTreatmentType.GIPS_COMPOSITE_LOT_ID));
		assertNull(treatmentMo.get(GipsUnassignedCompositeTreatmentType.FIRM_ID));
	}
}
