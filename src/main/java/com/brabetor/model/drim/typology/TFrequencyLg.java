/*
 * Holds one localized frequency name, keyed by a TFrequencyLgPK of id and language ISO code.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.model.commons.AbstractLg;

public class TFrequencyLg extends AbstractLg {

	public TFrequencyLgPK getPk() {
		return (TFrequencyLgPK) lgPk;
	}

	public void setPk(TFrequencyLgPK pk) {
		this.lgPk = pk;
	}

	/**
	 * Reads id, ISO code and name from the dedicated TFrequencyLgType keys, not through an
	 * LG_INSTANCE accessor as the country and hedge-method versions do.
	 */
	public static TFrequencyLg of(ManagedObject managedObject) {
		TFrequencyLgPK lgPK = new TFrequencyLgPK();
		lgPK.setId(managedObject.get(TFrequencyLgType.ID));
		lgPK.setLanguageIsoCode(managedObject.get(TFrequencyLgType.LANGUAGE_ISO_CODE));

		TFrequencyLg lg = new TFrequencyLg();
		lg.lgPk = lgPK;
		lg.name = managedObject.get(TFrequencyLgType.NAME);
		return lg;
	}

}
