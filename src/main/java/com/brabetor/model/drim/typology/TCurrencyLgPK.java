/*
 * Key for a localized currency name, exposing the inherited id.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractLgPK;

public class TCurrencyLgPK extends AbstractLgPK {

	public TCurrencyLgPK() {
		super();
	}

	@Override
	public Integer getId() {
		return this.id;
	}

}
