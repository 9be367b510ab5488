/*
 * Wraps one yield curve as a serializable value: its id, curve type, currency and name are read
 * from a ManagedObject by of, while fieldToUse records which of the two yield fields a caller
 * should use. Curves are equal and hash by id, but sort by name through compareTo.
 */
package com.brabetor.model.drim;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.functions.rate.YieldCurveType;

import java.io.Serializable;

public class YieldCurve implements Serializable, Comparable {

	/**
	 * These two codes are the accepted values for fieldToUse.
	 */
	public static final int FIELD_YIELD_VALUE = 1;
	public static final int FIELD_ZC_YIELD_VALUE = 2;

	private Integer id;
	private Integer curveType;
	private Integer currency;
	private String name;
	/**
	 * Starts at 2, which is FIELD_ZC_YIELD_VALUE. of does not set it, so every curve built from a
	 * ManagedObject keeps 2 until setFieldToUse is called.
	 */
	private int fieldToUse = 2;

	public static YieldCurve of(ManagedObject mo) {
		YieldCurve dto = new YieldCurve();
		dto.id = mo.get(YieldCurveType.ID);
		dto.curveType = mo.get(YieldCurveType.CURVE_TYPE_ID);
		dto.currency = mo.get(YieldCurveType.CURRENCY_ID);
		dto.name = mo.get(YieldCurveType.NAME);
		return dto;
	}

	public Integer getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getCurrency() {
		return this.currency;
	}

	public void setCurrency(Integer cur) {
		this.currency = cur;
	}

	/**
	 * Equality and hash use only id, so id must be set before either is called or the curve is put
	 * in a hashed collection.
	 */
	public boolean equals(Object obj) {
		if (obj instanceof YieldCurve) {
			return this.id.equals(((YieldCurve) obj).getId());
		} else {
			return false;
		}
	}

	public int hashCode() {
		return this.id.hashCode();
	}

	public String toString() {
		return this.getName();
	}

	public Integer getCurveType() {
		return this.curveType;
	}

	public void setCurveType(Integer type) {
		this.curveType = type;
	}

	/**
	 * A null other, or another curve with a null name, returns 1. Otherwise a null own name
	 * returns -1, and two names are compared as strings, so "A" against "B" gives a negative
	 * result. A non-YieldCurve argument fails on the cast.
	 */
	public int compareTo(Object o) {
		String otherName = o != null ? ((YieldCurve) o).getName() : null;
		if (otherName == null) {
			return 1;
		}
		return this.name != null ? this.name.compareTo(otherName) : -1;

	}

	/**
	 * @return this.fieldToUse
	 */
	public int getFieldToUse() {
		return fieldToUse;
	}

	/**
	 * @param fieldToUse
	 *            the fieldToUse to set
	 */
	public void setFieldToUse(int fieldToUse) {
		this.fieldToUse = fieldToUse;
	}

}
