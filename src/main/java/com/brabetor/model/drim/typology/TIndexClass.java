/*
 * Typology entry carrying id, external code and external name, filled either through the
 * constructors or by the of factory, which copies those three values out of a ManagedObject.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TIndexClassType;
import com.brabetor.model.commons.AbstractTypologyLg;

public class TIndexClass extends AbstractTypologyLg {


	public TIndexClass() {

	}

	public TIndexClass(Integer id, String extCode, String extName) {
		super(id, extCode, extName);
	}

	/**
	 * Each value is read with its TIndexClassType key and stored as is, so a key the object lacks
	 * leaves whatever mo.get yields, with no default or check.
	 */
	public static TIndexClass of (ManagedObject mo) {
		TIndexClass dto = new TIndexClass();
		dto.id = mo.get(TIndexClassType.ID);
		dto.extCode = mo.get(TIndexClassType.EXT_CODE);
		dto.extName = mo.get(TIndexClassType.EXT_NAME);
		return dto;
	}
}
