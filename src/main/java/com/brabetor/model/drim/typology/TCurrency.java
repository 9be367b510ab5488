/*
 * Holds one currency typology entry: the inherited id, external code and external name, plus an
 * ISO code, an index id, an instrument id and an annualization day-count id. Instances come from
 * the three-value constructor, from setters, or from of, which copies each field out of a
 * ManagedObject.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TCurrencyType;
import com.brabetor.model.commons.AbstractTypologyLg;

public class TCurrency extends AbstractTypologyLg {

	private String currencyIsoCode;
	private Integer indexId;
	private Integer instrId;
	private Integer annualizationDaysCountId = null;

	public TCurrency() {
	}

	/**
	 * Only the inherited id, extCode and extName are set; the four currency fields stay null.
	 */
	public TCurrency(Integer id, String extCode, String extName) {
		super(id, extCode, extName);
	}

	/**
	 * Reads each value by its TCurrencyType key. A field the object does not hold comes back as
	 * whatever get returns for it.
	 */
	public static TCurrency of(ManagedObject mo) {
		TCurrency dto = new TCurrency();
		dto.id = mo.get(TCurrencyType.ID);
		dto.extCode = mo.get(TCurrencyType.EXT_CODE);
		dto.extName = mo.get(TCurrencyType.EXT_NAME);
		dto.currencyIsoCode = mo.get(TCurrencyType.CURRENCY_ISO_CODE);
		dto.indexId = mo.get(TCurrencyType.INDEX_ID);
		dto.instrId = mo.get(TCurrencyType.INSTR_ID);
		dto.annualizationDaysCountId = mo.get(TCurrencyType.ANNUALIZATION_DAYS_COUNT_ID);
		return dto;
	}

	/**
	 * @return the currencyIsoCode
	 */
	public String getCurrencyIsoCode() {
		return currencyIsoCode;
	}

	/**
	 * @return the indexId
	 */
	public Integer getIndexId() {
		return indexId;
	}

	/**
	 * @return the instrId
	 */
	public Integer getInstrId() {
		return instrId;
	}

	/**
	 * @return the annualizationDaysCountId
	 */
	public Integer getAnnualizationDaysCountId() {
		return annualizationDaysCountId;
	}

	/**
	 * @param currencyIsoCode
	 *            the currencyIsoCode to set
	 */
	public void setCurrencyIsoCode(String currencyIsoCode) {
		this.currencyIsoCode = currencyIsoCode;
	}

	/**
	 * @param indexId
	 *            the indexId to set
	 */
	public void setIndexId(Integer indexId) {
		this.indexId = indexId;
	}

	/**
	 * @param instrId
	 *            the instrId to set
	 */
	public void setInstrId(Integer instrId) {
		this.instrId = instrId;
	}

	/**
	 * @param annualizationDaysCountId
	 *            the annualizationDaysCountId to set
	 */
	public void setAnnualizationDaysCountId(Integer annualizationDaysCountId) {
		this.annualizationDaysCountId = annualizationDaysCountId;
	}

	/**
	 * Prints the external code when it is set, so an extCode of "ABC" prints as ABC. A null
	 * extCode falls back to the parent's toString.
	 */
	public String toString() {
		return this.extCode != null ? this.extCode : super.toString();
	}
}
