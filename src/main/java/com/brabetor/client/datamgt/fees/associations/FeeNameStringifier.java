/*
 * Shows a fee object as its version name, looked up by the fee's ID in the map given at
 * construction; the moSet argument is unused.
 */
package com.brabetor.client.datamgt.fees.associations;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.fee.FeeType;

import java.util.Map;

public class FeeNameStringifier implements MoStringifier {

	private final Map<Integer, String> feeVersionNameByFeeId;

	public FeeNameStringifier(Map<Integer, String> feeVersionNameByFeeId) {
		this.feeVersionNameByFeeId = feeVersionNameByFeeId;
	}

	@Override
	public String toString(ManagedObject feeMo, ReadOnlyMoSet moSet) {
		if (feeMo == null) {
			return "";
		}
		Integer feeId = feeMo.get(FeeType.ID);
		// A null fee, or an id absent from the map, gives an empty string.
		if (feeVersionNameByFeeId.containsKey(feeId)) {
			return feeVersionNameByFeeId.get(feeId);
		}
		return "";
	}
}
