package com.brabetor.model.drim;

import com.brabetor.model.DynamicTypology;
import com.brabetor.model.segmentation.Segmentable;

import java.io.Serializable;
import java.util.Date;
import java.util.Objects;

import org.apache.commons.lang.builder.CompareToBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Instrument Managed Object
 */
public class Instrument implements Segmentable, Comparable, DynamicTypology, Serializable {

	private Integer id;

	private String name;

	private java.util.Date maturityDate;

	private Integer currencyId;

	private Integer instrTypeId;

	private Integer instrCategoryTypeId;

	private Integer countryId;

	private Integer marketId;

	private Integer issuerId;

	private Integer faceValueCurId;

	private Integer instrMarketTypeId;

	private Integer mpalSectorId;

	private Integer quoteMethodId;

	private Integer quoteTypeId;

	private Integer fixedIncomeCategoryId;

	private Integer embeddedOptionId;

	/**
	 * Bond call date; takes precedence over the maturity date in getDateForMaturity().
	 */
	private java.util.Date bondCallDate;

	private Boolean cashFlowFlag;

	private Integer promoterTId;

	/**
	 * Instrument.
	 */
	public Instrument() {
		// Reference ids start at -1 rather than null so that non-nullable columns always hold a
		// value; issuerId and promoterTId are left null.
		initDefaultNotNullableValues();
	}

	/*
	 * String Representation *****************************************************************
	 * getName()
	 */

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		// May return null when no name has been set.
		return name;
	}

	private void initDefaultNotNullableValues() {
		Integer defaultValue = -1;
		setCurrencyId(defaultValue);
		setCountryId(defaultValue);
		setFaceValueCurId(defaultValue);
		setInstrCategoryTypeId(defaultValue);
		setInstrMarketTypeId(defaultValue);
		setInstrTypeId(defaultValue);
		setQuoteTypeId(defaultValue);
		setQuoteMethodId(defaultValue);
		setMpalSectorId(defaultValue);
		setMarketId(defaultValue);
		setFixedIncomeCategoryId(defaultValue);
		setEmbeddedOptionId(defaultValue);
	}

	/**
	 * Accesseur.
	 * @return name
	 */
	public String getName() {
		return name;
	}

	/**
	 * Accesseur.
	 * @param name the new value to give
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Accesseur.
	 * @return id
	 */
	public java.lang.Integer getId() {
		return id;
	}

	/**
	 * Accesseur.
	 * @param id the new value to give
	 */
	public void setId(Integer id) {
		this.id = id;
	}

	/**
	 * {@inheritDoc} Uses the id.
	 */
	@Override
	public boolean equals(Object obj) {
		// Equality and hashing use only the id; two instances with null ids are equal to each
		// other.
		return obj instanceof Instrument && Objects.equals(id, ((Instrument) obj).getId());
	}

	/**
	 * {@inheritDoc} Uses the id.
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(id).toHashCode();
	}

	public Date getBondCallDate() {
		return bondCallDate;
	}

	/**
	 * Accesseur.
	 * @param bondCallDate the new value to give
	 */
	public void setBondCallDate(Date bondCallDate) {
		this.bondCallDate = bondCallDate;
	}

	public Boolean getCashFlowFlag() {
		return cashFlowFlag;
	}

	/**
	 * Accesseur.
	 * @param cashFlowFlag the new value to give
	 */
	public void setCashFlowFlag(Boolean cashFlowFlag) {
		this.cashFlowFlag = cashFlowFlag;
	}

	/**
	 * Accesseur.
	 * @param curId the new value to give
	 */
	public void setCurrencyId(Integer curId) {
		this.currencyId = curId;
	}

	@Override
	public Integer getCurrencyId() {
		return currencyId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getInstrId() {
		return id;
	}

	public Date getMaturityDate() {
		return maturityDate;
	}

	/**
	 * Accesseur.
	 * @param maturityDate the new value to give
	 */
	public void setMaturityDate(java.util.Date maturityDate) {
		this.maturityDate = maturityDate;
	}

	@Override
	public Integer getInstrTypeId() {
		return instrTypeId;
	}

	/**
	 * Accesseur.
	 * @param instrTypeId the new value to give
	 */
	public void setInstrTypeId(Integer instrTypeId) {
		this.instrTypeId = instrTypeId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getCountryId() {
		return this.countryId;
	}

	/**
	 * Accesseur.
	 * @param iso the new value to give
	 */
	public void setCountryId(Integer iso) {
		this.countryId = iso;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getInstrCategoryTypeId() {
		return instrCategoryTypeId;
	}

	/**
	 * Accesseur.
	 * @param instrCategoryTypeId the new value to give
	 */
	public void setInstrCategoryTypeId(Integer instrCategoryTypeId) {
		this.instrCategoryTypeId = instrCategoryTypeId;
	}

	/**
	 * Returns the bond call date when one is set, otherwise the maturity date. For example, a bond
	 * maturing in 2030 with a call date in 2027 returns the 2027 date.
	 */
	@Override
	public java.util.Date getDateForMaturity() {
		if (bondCallDate != null) {
			return bondCallDate;
		}
		return maturityDate;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public DynamicTypology retrieveDynamicTypology() {
		return this;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getMarketId() {
		return marketId;
	}

	/**
	 * Accesseur.
	 * @param marketId the new value to give
	 */
	public void setMarketId(Integer marketId) {
		this.marketId = marketId;
	}

	/**
	 * Orders by id. Any object that is not an Instrument compares as equal (0) instead of
	 * throwing, so sorting mixed types gives no defined order.
	 */
	@Override
	public int compareTo(Object o) {
		int result = 0;
		if ((o instanceof Instrument)) {
			result = new CompareToBuilder().append(this.id, ((Instrument) o).getId()).toComparison();
		}
		return result;
	}

	public Integer getIssuerId() {
		return issuerId;
	}

	/**
	 * Accesseur.
	 * @param issuerId the new value to give
	 */
	public void setIssuerId(Integer issuerId) {
		this.issuerId = issuerId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getFaceValueCurId() {
		return faceValueCurId;
	}

	/**
	 * Accesseur.
	 * @param faceValueCurId the new value to give
	 */
	public void setFaceValueCurId(Integer faceValueCurId) {
		this.faceValueCurId = faceValueCurId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getInstrMarketTypeId() {
		return instrMarketTypeId;
	}

	/**
	 * Accesseur.
	 * @param instrMarketTypeId the new value to give
	 */
	public void setInstrMarketTypeId(Integer instrMarketTypeId) {
		this.instrMarketTypeId = instrMarketTypeId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getMpalSectorId() {
		return mpalSectorId;
	}

	/**
	 * Accesseur.
	 * @param mpalSectorId the new value to give
	 */
	public void setMpalSectorId(Integer mpalSectorId) {
		this.mpalSectorId = mpalSectorId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getQuoteMethodId() {
		return quoteMethodId;
	}

	/**
	 * Accesseur.
	 * @param quoteMethodId the new value to give
	 */
	public void setQuoteMethodId(Integer quoteMethodId) {
		this.quoteMethodId = quoteMethodId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getQuoteTypeId() {
		return quoteTypeId;
	}

	/**
	 * Accesseur.
	 * @param quoteTypeId the new value to give
	 */
	public void setQuoteTypeId(Integer quoteTypeId) {
		this.quoteTypeId = quoteTypeId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getFixedIncomeCategoryId() {
		return fixedIncomeCategoryId;
	}

	/**
	 * Accesseur.
	 * @param fixedIncomeCategoryId the new value to give
	 */
	public void setFixedIncomeCategoryId(Integer fixedIncomeCategoryId) {
		this.fixedIncomeCategoryId = fixedIncomeCategoryId;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Integer getEmbeddedOptionId() {
		return embeddedOptionId;
	}

	/**
	 * Accesseur.
	 * @param embeddedOptionId the new value to give
	 */
	public void setEmbeddedOptionId(Integer embeddedOptionId) {
		this.embeddedOptionId = embeddedOptionId;
	}

	@Override
	public Integer getPromoterTId() {
		return promoterTId;
	}

	public void setPromoterTId(Integer promoterTId) {
		this.promoterTId = promoterTId;
	}

}
