/*
 * Typology entry holding id, external code and external name, set through the constructors or
 * copied from a ManagedObject by of.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TIndexTypeType;
import com.brabetor.model.commons.AbstractTypologyLg;

public class TIndexType extends AbstractTypologyLg {

	public TIndexType() {

	}

	public TIndexType(Integer id, String extCode, String extName) {
		super(id, extCode, extName);
	}
	
	/**
	 * Reads the three TIndexTypeType keys and stores each value as returned, with no defaults.
	 */
	public static TIndexType of (ManagedObject mo) {
		TIndexType dto = new TIndexType();
		dto.id = mo.get(TIndexTypeType.ID);
		dto.extCode = mo.get(TIndexTypeType.EXT_CODE);
		dto.extName = mo.get(TIndexTypeType.EXT_NAME);
		return dto;
}
	
	
	
}
