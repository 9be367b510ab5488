/*
 * Accepts a field-type object only when its id is one of the given values: with {2, 5}, an id of 5
 * passes and 3 fails, while a null object or an empty array rejects everything.
 */
package com.brabetor.attrib.client.panels.reporting.template.editor;

import com.brabetor.core.metamodel.metadescription.TFieldTypeType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoFilter;

class TypeFilter implements MoFilter {
	private final int[] supportedValues;

	TypeFilter(int[] supportedValues) {
		super();
		this.supportedValues = supportedValues;
	}

	@Override
	public boolean accept(ManagedObject mo) {
		if (mo == null) {
			return false;
		}
		int i = mo.get(TFieldTypeType.ID);
		for (int supportedValue : supportedValues) {
			if (i == supportedValue) {
				return true;
			}
		}
		return false;
	}
}
