/*
 * Key for a localized frequency name, exposing the inherited id.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractLgPK;

public class TFrequencyLgPK extends AbstractLgPK {

	public TFrequencyLgPK() {
		super();
	}

	@Override
	public Integer getId() {
		return id;
	}
}
