/*
 * Renders every managed object as one fixed localized label.
 */
package com.brabetor.attrib.client.panels.portfolio.config.mo.configaggregated;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

/**
 * Stringifier that always returns the same resource label, whatever the object
 */
class RessourceMoStringifier implements MoStringifier {

	private final String label;

	/**
	 * The resource is looked up once at construction, so toString ignores both of its arguments.
	 */
	RessourceMoStringifier(String keyLabel) {
		label = ATRResource.getString(keyLabel);
	}

	@Override
	public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
		return label;
	}

}
