/*
 * Holds one hedge-method typology entry with only the inherited id, external code and external
 * name.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.THedgeMethodType;
import com.brabetor.model.commons.AbstractTypologyLg;

public class THedgeMethod extends AbstractTypologyLg {

	public THedgeMethod() {
	}

	public THedgeMethod(Integer id, String extCode, String extName) {
		super(id, extCode, extName);
	}

	/**
	 * Copies just id, extCode and extName by their THedgeMethodType keys, since the class adds no
	 * fields of its own.
	 */
	public static THedgeMethod of(ManagedObject mo) {
		THedgeMethod dto = new THedgeMethod();
		dto.id = mo.get(THedgeMethodType.ID);
		dto.extCode = mo.get(THedgeMethodType.EXT_CODE);
		dto.extName = mo.get(THedgeMethodType.EXT_NAME);
		return dto;
	}

}
