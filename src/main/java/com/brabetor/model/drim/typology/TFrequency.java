/*
 * Holds one frequency typology entry: the inherited id and codes, plus an equivalent frequency id,
 * a period flag, a day count and a coefficient basis kept as text. of fills every field from a
 * ManagedObject, and isPeriod turns the nullable flag into a plain boolean for callers.
 */
package com.brabetor.model.drim.typology;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.model.commons.AbstractTypologyLg;

public class TFrequency extends AbstractTypologyLg {

	private Integer equivalentFrequencyId;
	/**
	 * Kept as a Boolean so an unset flag stays null; getIsPeriod returns that raw value, and
	 * isPeriod maps it to a plain boolean.
	 */
	private Boolean isPeriod;
	private Integer daysNumber;
	private String frequencyCoefMultBasis;

	/** default constructor */
	public TFrequency() {
	}

	/**
	 * Sets only the inherited id, extCode and extName; the frequency fields stay null.
	 */
	public TFrequency(Integer id, String extCode, String extName) {
		super(id, extCode, extName);
	}

	/**
	 * Reads each value by its TFrequencyType key. isPeriod may be null if the object holds none.
	 */
	public static TFrequency of(ManagedObject mo) {
		TFrequency dto = new TFrequency();
		dto.id = mo.get(TFrequencyType.ID);
		dto.extCode = mo.get(TFrequencyType.EXT_CODE);
		dto.extName = mo.get(TFrequencyType.EXT_NAME);
		dto.equivalentFrequencyId = mo.get(TFrequencyType.EQUIVALENT_FREQUENCY_ID);
		dto.isPeriod = mo.get(TFrequencyType.IS_PERIOD);
		dto.daysNumber = mo.get(TFrequencyType.DAYS_NUMBER);
		dto.frequencyCoefMultBasis = mo.get(TFrequencyType.FREQUENCY_COEF_MULT_BASIS); 
		return dto;
	}

	/**
	 * @return the daysNumber
	 */
	public Integer getDaysNumber() {
		return daysNumber;
	}

	/**
	 * @param daysNumber
	 *            the daysNumber to set
	 */
	public void setDaysNumber(Integer daysNumber) {
		this.daysNumber = daysNumber;
	}

	/**
	 * @return the equivalentFrequencyId
	 */
	public Integer getEquivalentFrequencyId() {
		return equivalentFrequencyId;
	}

	/**
	 * @param equivalentFrequencyId
	 *            the equivalentFrequencyId to set
	 */
	public void setEquivalentFrequencyId(Integer equivalentFrequencyId) {
		this.equivalentFrequencyId = equivalentFrequencyId;
	}

	/**
	 * @return the frequencyCoefMultBasis
	 */
	public String getFrequencyCoefMultBasis() {
		return frequencyCoefMultBasis;
	}

	/**
	 * @param frequencyCoefMultBasis
	 *            the frequencyCoefMultBasis to set
	 */
	public void setFrequencyCoefMultBasis(String frequencyCoefMultBasis) {
		this.frequencyCoefMultBasis = frequencyCoefMultBasis;
	}

	/**
	 * @return the isPeriod
	 */
	public Boolean getIsPeriod() {
		return isPeriod;
	}

	/**
	 * @param isPeriod the isPeriod to set
	 */
	public void setIsPeriod(Boolean isPeriod) {
		this.isPeriod = isPeriod;
	}
	
	/**
	 * Treats null as false: a null flag gives false, Boolean.FALSE gives false and Boolean.TRUE
	 * gives true. The null check must come first, or unboxing a null flag would throw.
	 */
	public boolean isPeriod(){
		return this.isPeriod != null && this.isPeriod;
	}
}
