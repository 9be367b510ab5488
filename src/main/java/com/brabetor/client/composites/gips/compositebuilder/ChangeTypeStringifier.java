/*
 * Turns a hierarchy change object into display text by its integer change type, looking up
 * resource strings for types 2, 3 and 4.
 */
package com.brabetor.client.composites.gips.compositebuilder;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.metamodel.gips.GipsHierarchyChangeType;

class ChangeTypeStringifier implements MoStringifier {

	public String toString(ManagedObject managedObject, ReadOnlyMoSet moSet) {
		int changeType = managedObject.get(GipsHierarchyChangeType.CHANGE_TYPE).intValue();
		if (changeType == 1) {
			return "";
		}
		if (changeType == 2) {
			return ATRResource.getString("gips.hierarchy.enter");
		}
		if (changeType == 3) {
			return ATRResource.getString("gips.hierarchy.leave");
		}
		if (changeType == 4) {
			return ATRResource.getString("gips.hierarchy.unassigned");
		}
		// Type 1 and any other value, including types 5 and 6 that ChangesRenderer handles, yield
		// empty text.
		return "";
	}
		
}
