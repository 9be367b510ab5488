/*
 * Holds one data-provider typology entry: the inherited id, external code and external name, plus
 * a provider type id. It extends AbstractTypology, not the localized base used by the sibling
 * typologies, and is built by a constructor or by of.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.model.commons.AbstractTypology;

public class TDataProvider extends AbstractTypology {

	private Integer dataProvtype;
	
	public TDataProvider() {
	}

	public TDataProvider(Integer id, String extCode, String extName) {
		super(id, extCode, extName);
	}
	/**
	 * Copies id, codes and provider type from the ManagedObject by their TDataProviderType keys.
	 */
	public static TDataProvider of(ManagedObject mo) {
		TDataProvider dto = new TDataProvider();
		dto.id = mo.get(TDataProviderType.ID);
		dto.extCode = mo.get(TDataProviderType.EXT_CODE);
		dto.extName = mo.get(TDataProviderType.EXT_NAME);
		dto.dataProvtype = mo.get(TDataProviderType.DATA_PROVTYPE);
		return dto;
	}
	
	
	/**
	 * @return the dataProvtype
	 */
	public Integer getDataProvtype() {
		return dataProvtype;
	}

	/**
	 * @param dataProvtype the dataProvtype to set
	 */
	public void setDataProvtype(Integer dataProvtype) {
		this.dataProvtype = dataProvtype;
	}
}
