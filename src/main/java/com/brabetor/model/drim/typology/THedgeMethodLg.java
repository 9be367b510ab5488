/*
 * Holds one localized hedge-method name, keyed by a THedgeMethodLgPK of id and language ISO code.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.THedgeMethodType;
import com.brabetor.model.commons.AbstractLg;

public class THedgeMethodLg extends AbstractLg {

	public THedgeMethodLgPK getPk() {
		return (THedgeMethodLgPK) lgPk;
	}

	public void setPk(THedgeMethodLgPK pk) {
		this.lgPk = pk;
	}

	/**
	 * Reads the id, ISO code and name through THedgeMethodType.LG_INSTANCE's field accessors and
	 * stores a THedgeMethodLgPK in lgPk, which is the type getPk casts to.
	 */
	public static THedgeMethodLg of(ManagedObject managedObject) {
		THedgeMethodLgPK lgPK = new THedgeMethodLgPK();
		lgPK.setId(managedObject.get(THedgeMethodType.LG_INSTANCE.getIdField()));
		lgPK.setLanguageIsoCode(managedObject.get(THedgeMethodType.LG_INSTANCE.getIsoCodeField()));

		THedgeMethodLg lg = new THedgeMethodLg();
		lg.lgPk = lgPK;
		lg.name = managedObject.get(THedgeMethodType.LG_INSTANCE.getNameField());
		return lg;
	}

}
