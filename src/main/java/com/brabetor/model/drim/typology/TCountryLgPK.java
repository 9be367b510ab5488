/*
 * Key for a localized country name, exposing the inherited id.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractLgPK;

public class TCountryLgPK extends AbstractLgPK {

	public TCountryLgPK() {
		super();
	}
	
	@Override
	public Integer getId() {
		return this.id;
	}

}
