/*
 * Typology entry with only the two constructors, and no ManagedObject factory.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractTypologyLg;

public class TThirdPartRole extends AbstractTypologyLg {

	public TThirdPartRole() {
		
	}
	
	public TThirdPartRole(Integer id, String extCode, String extName) {
		super(id, extCode, extName);
	}
}
