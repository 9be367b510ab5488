/*
 * Filters instrument external code objects, accepting only those whose external code is empty.
 */
package com.brabetor.di.rules.load;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.instrument.InstrExternalCodeType;

public class ExternalCodeMoFilter  implements MoFilter {

	/**
	 * accept every empty External Code Mos....
	 */
	@Override
	public boolean accept(ManagedObject mo) {
		if(InstrExternalCodeType.INSTANCE.equals(mo.getObjectType())) {
			return StringUtils.isEmptyString(mo.get(InstrExternalCodeType.EXTERNAL_CODE));
		} else {
			// Any other object type raises an InvalidCodeException rather than returning false.
			throw new InvalidCodeException("Only Instrument External Codes supported");
		}
	}

}
