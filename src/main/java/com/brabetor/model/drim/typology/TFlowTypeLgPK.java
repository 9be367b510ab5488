/*
 * Key for a localized flow-type name, exposing the inherited id.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractLgPK;

public class TFlowTypeLgPK extends AbstractLgPK {

	public TFlowTypeLgPK() {
		super();
	}

	@Override
	public Integer getId() {
		return id;
	}

}
