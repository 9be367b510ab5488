/*
 * Localized currency name whose key sits in the inherited lgPk as a TCurrencyLgPK.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractLg;

public class TCurrencyLg extends AbstractLg {

	public TCurrencyLgPK getPk() {
		return (TCurrencyLgPK) lgPk;
	}

	public void setPk(TCurrencyLgPK pk) {
		this.lgPk = pk;
	}
}
