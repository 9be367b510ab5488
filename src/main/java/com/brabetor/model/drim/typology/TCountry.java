/*
 * Holds one country typology entry: the inherited id, external code and external name, plus a
 * currency id and an ISO code, all filled from a ManagedObject by of.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TCountryType;
import com.brabetor.model.commons.AbstractTypologyLg;

public class TCountry extends AbstractTypologyLg {

	private Integer currencyId;
	
	private String countryIsoCode;
	
	/**
	 * Reads each value by its TCountryType key and writes it straight into the inherited fields as
	 * well as the country's own fields.
	 */
	public static TCountry of(ManagedObject mo) {
		TCountry dto = new TCountry();
		dto.id = mo.get(TCountryType.ID);
		dto.extCode = mo.get(TCountryType.EXT_CODE);
		dto.extName = mo.get(TCountryType.EXT_NAME);
		dto.currencyId = mo.get(TCountryType.CURRENCY_ID);
		dto.countryIsoCode = mo.get(TCountryType.COUNTRY_ISO_CODE);
		return dto;
	}
	
	public Integer getCurrencyId() {
		return currencyId;
	}
	
	public void setCurrencyId(Integer currencyId) {
		this.currencyId = currencyId;
	}
	
	public String getCountryIsoCode() {
		return countryIsoCode;
	}
	
	public void setCountryIsoCode(String countryIsoCode) {
		this.countryIsoCode = countryIsoCode;
	}

}
