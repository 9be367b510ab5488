/*
 * Accepts only hierarchy changes whose CHANGE_TYPE is 4 or 5; every other change type is rejected.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.metamodel.gips.GipsHierarchyChangeType;

class ErrorsMoFilter implements MoFilter {
	@Override
	public boolean accept(ManagedObject managedObject) {
		int state = managedObject.get(GipsHierarchyChangeType.CHANGE_TYPE);
		// change types 4 and 5 are the error states
		return state == 5 || state == 4;
	}
}
