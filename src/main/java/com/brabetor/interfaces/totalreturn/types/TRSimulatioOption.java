/*
 * Serializable bag of simulation settings: share scope, statistics frequency, currency ids,
 * holding, NAV and series identifiers, backfill flags, an expense ratio and the reference entity.
 * It has no equals or hashCode, so instances compare by identity. copy derives a variant that
 * differs only in reference entity and source holding, reusing the fourteen-argument constructor.
 */
package com.brabetor.interfaces.totalreturn.types;

import java.io.Serializable;

/*
 * Clone: NO
 */

public class TRSimulatioOption implements Serializable {

	private boolean onDefaultShareOnly;
	private Integer statisticsFrequencyId;
	/**
	 * Stored by reference without copying, so an option made by copy and its original share the
	 * same array.
	 */
	private int[] currencyIds;
	private Integer sourceHoldingId;
	private Integer navTypeId;
	private Integer navPriceAssocId;
	/**
	 * Boolean wrappers, so useBackfill and useB2A can be null as well as true or false; callers
	 * that unbox them must handle null.
	 */
	private Boolean useBackfill;
	private Boolean useB2A;
	private Integer serieTypeId;
	/**
	 * No setter exists, so only the constructor, and through it copy, sets this field.
	 */
	private Integer statisticsExcessReturnTypeId;
	private Double totalExpenseRatio;
	private Integer valuationTypeId;
	private Integer refEntityId;
	private Integer refEntityTypeId;

	public TRSimulatioOption() {
	}

	/**
	 * Arguments are positional and mostly Integer, so swapped ids still compile; copy relies on
	 * this exact order, so adding a field means updating both.
	 */
	public TRSimulatioOption(boolean onDefaultShareOnly,
			Integer statisticsFrequencyId, int[] currencyIds,
			Integer sourceHoldingId, Integer navTypeId,
			Integer navPriceAssocId, Boolean useBackfill, Boolean useB2A,
			Integer serieTypeId, Integer statisticsExcessReturnTypeId, Double totalExpenseRatio,
			Integer valuationTypeId, Integer refEntityId, Integer refEntityTypeId) {
		this.onDefaultShareOnly = onDefaultShareOnly;
		this.statisticsFrequencyId = statisticsFrequencyId;
		this.currencyIds = currencyIds;
		this.sourceHoldingId = sourceHoldingId;
		this.navTypeId = navTypeId;
		this.navPriceAssocId = navPriceAssocId;
		this.useBackfill = useBackfill;
		this.useB2A = useB2A;
		this.serieTypeId = serieTypeId;
		this.statisticsExcessReturnTypeId = statisticsExcessReturnTypeId;
		this.totalExpenseRatio = totalExpenseRatio;
		this.valuationTypeId = valuationTypeId;
		this.refEntityId = refEntityId;
		this.refEntityTypeId = refEntityTypeId;
	}

	public boolean isOnDefaultShareOnly() {
		return onDefaultShareOnly;
	}

	public void setOnDefaultShareOnly(boolean onDefaultShareOnly) {
		this.onDefaultShareOnly = onDefaultShareOnly;
	}

	public Integer getStatisticsFrequencyId() {
		return statisticsFrequencyId;
	}

	public void setStatisticsFrequencyId(Integer statisticsFrequencyId) {
		this.statisticsFrequencyId = statisticsFrequencyId;
	}

	public int[] getCurrencyIds() {
		return currencyIds;
	}

	public void setCurrencyIds(int[] currencyIds) {
		this.currencyIds = currencyIds;
	}

	public Integer getSourceHoldingId() {
		return sourceHoldingId;
	}

	public void setSourceHoldingId(Integer sourceHoldingId) {
		this.sourceHoldingId = sourceHoldingId;
	}

	public Integer getNavTypeId() {
		return navTypeId;
	}

	public void setNavTypeId(Integer navTypeId) {
		this.navTypeId = navTypeId;
	}

	public Integer getNavPriceAssocId() {
		return navPriceAssocId;
	}

	public void setNavPriceAssocId(Integer navPriceAssocId) {
		this.navPriceAssocId = navPriceAssocId;
	}

	public Boolean getUseBackfill() {
		return useBackfill;
	}

	public void setUseBackfill(Boolean useBackfill) {
		this.useBackfill = useBackfill;
	}

	public Boolean getUseB2A() {
		return useB2A;
	}

	public void setUseB2A(Boolean useB2A) {
		this.useB2A = useB2A;
	}

	public Integer getSerieTypeId() {
		return serieTypeId;
	}

	public void setSerieTypeId(Integer serieTypeId) {
		this.serieTypeId = serieTypeId;
	}

	public Double getTotalExpenseRatio() {
		return totalExpenseRatio;
	}

	public void setTotalExpenseRatio(Double totalExpenseRatio) {
		this.totalExpenseRatio = totalExpenseRatio;
	}

	public Integer getValuationTypeId() {
		return valuationTypeId;
	}

	public void setValuationTypeId(Integer valuationTypeId) {
		this.valuationTypeId = valuationTypeId;
	}

	public Integer getRefEntityId() {
		return refEntityId;
	}

	public void setRefEntityId(Integer refEntityId) {
		this.refEntityId = refEntityId;
	}

	public Integer getRefEntityTypeId() {
		return refEntityTypeId;
	}

	public void setRefEntityTypeId(Integer refEntityTypeId) {
		this.refEntityTypeId = refEntityTypeId;
	}

	public Integer getStatisticsExcessReturnTypeId() {
		return statisticsExcessReturnTypeId;
	}

	/**
	 * The parameter sourceHoldingId shadows the field, so the new value, not the current one, goes
	 * to the constructor; referenceId fills refEntityId and every other field is carried over. For
	 * example, an option with refEntityId 5 and sourceHoldingId 7 gives, through copy(9, null),
	 * one with refEntityId 9, sourceHoldingId null and the same refEntityTypeId.
	 */
	public TRSimulatioOption copy(Integer referenceId, Integer sourceHoldingId) {
		return new TRSimulatioOption(onDefaultShareOnly, statisticsFrequencyId, currencyIds, sourceHoldingId, navTypeId, navPriceAssocId, useBackfill, useB2A, serieTypeId, statisticsExcessReturnTypeId, totalExpenseRatio, valuationTypeId, referenceId, refEntityTypeId);
	}
}
