/*
 * Localized flow-type name whose key sits in the inherited lgPk as a TFlowTypeLgPK.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.model.commons.AbstractLg;

public class TFlowTypeLg extends AbstractLg {

	public TFlowTypeLgPK getPk() {
		return (TFlowTypeLgPK) lgPk;
	}

	public void setPk(TFlowTypeLgPK pk) {
		this.lgPk = pk;
	}

}
