/*
 * Holds one localized country name, keyed by a TCountryLgPK that pairs a country id with a
 * language ISO code.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.model.commons.AbstractLg;

public class TCountryLg extends AbstractLg {

	public TCountryLgPK getPk() {
		return (TCountryLgPK) lgPk;
	}

	public void setPk(TCountryLgPK pk) {
		this.lgPk = pk;
	}

	/**
	 * Reads the id, ISO code and name through TCountryType.LG_INSTANCE's field accessors, so getPk
	 * can cast the stored key back to TCountryLgPK.
	 */
	public static TCountryLg of(ManagedObject managedObject) {
		TCountryLgPK lgPK = new TCountryLgPK();
		lgPK.setId(managedObject.get(TCountryType.LG_INSTANCE.getIdField()));
		lgPK.setLanguageIsoCode(managedObject.get(TCountryType.LG_INSTANCE.getIsoCodeField()));

		TCountryLg lg = new TCountryLg();
		lg.lgPk = lgPK;
		lg.name = managedObject.get(TCountryType.LG_INSTANCE.getNameField());
		return lg;
	}
}
