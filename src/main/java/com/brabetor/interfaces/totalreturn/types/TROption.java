/*
 * Serializable settings bag: a list of indicator ids, an optional lot id and four on/off switches.
 * Equality covers all six fields and compares the id array by content.
 */
package com.brabetor.interfaces.totalreturn.types;

import java.io.Serializable;
import java.util.Arrays;

/*
 * Clone: NO
 */
public class TROption implements Serializable {

	/**
	 * Held by reference, never copied: constructor, getter and setter share the array with the
	 * caller, and changing it afterwards changes equals and hashCode results.
	 */
	private int[] indicatorIds;
	/**
	 * Nullable, but only the constructor can set null, since the setter takes a primitive int.
	 */
	private Integer indicatorLotId;
	private boolean lifePeriodsMode;
	private boolean launchExternalPerf;
	private boolean launchIndicator;
	private boolean launchKIID;

	public TROption() {
	}

	public TROption(int[] indicatorIds, Integer indicatorLotId,
			boolean lifePeriodsMode, boolean launchExternalPerf,
			boolean launchIndicator, boolean launchKIID) {
		this.indicatorIds = indicatorIds;
		this.indicatorLotId = indicatorLotId;
		this.lifePeriodsMode = lifePeriodsMode;
		this.launchExternalPerf = launchExternalPerf;
		this.launchIndicator = launchIndicator;
		this.launchKIID = launchKIID;
	}

	public int[] getIndicatorIds() {
		return indicatorIds;
	}

	public void setIndicatorIds(int[] indicatorIds) {
		this.indicatorIds = indicatorIds;
	}

	public Integer getIndicatorLotId() {
		return indicatorLotId;
	}

	/**
	 * The int is auto-boxed, so after this call the lot id is never null.
	 */
	public void setIndicatorLotId(int indicatorLotId) {
		this.indicatorLotId = indicatorLotId;
	}

	public boolean isLifePeriodsMode() {
		return lifePeriodsMode;
	}

	public void setLifePeriodsMode(boolean lifePeriodsMode) {
		this.lifePeriodsMode = lifePeriodsMode;
	}

	public boolean isLaunchExternalPerf() {
		return launchExternalPerf;
	}

	public void setLaunchExternalPerf(boolean launchExternalPerf) {
		this.launchExternalPerf = launchExternalPerf;
	}

	public boolean isLaunchIndicator() {
		return launchIndicator;
	}

	public void setLaunchIndicator(boolean launchIndicator) {
		this.launchIndicator = launchIndicator;
	}

	public boolean isLaunchKIID() {
		return launchKIID;
	}

	public void setLaunchKIID(boolean launchKIID) {
		this.launchKIID = launchKIID;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		TROption trOption = (TROption) o;

		if (launchExternalPerf != trOption.launchExternalPerf) return false;
		if (launchIndicator != trOption.launchIndicator) return false;
		if (launchKIID != trOption.launchKIID) return false;
		if (lifePeriodsMode != trOption.lifePeriodsMode) return false;
		// Compares contents element by element; two null arrays count as equal, while a null and
		// an empty array do not.
		if (!Arrays.equals(indicatorIds, trOption.indicatorIds)) return false;
		return indicatorLotId != null ? indicatorLotId.equals(trOption.indicatorLotId) : trOption.indicatorLotId == null;

	}

	@Override
	public int hashCode() {
		// Built from the same fields as equals, with array contents hashed and booleans as 1 or 0,
		// so equal options share a hash; for example, null fields and all-false switches give 0.
		int result = indicatorIds != null ? Arrays.hashCode(indicatorIds) : 0;
		result = 31 * result + (indicatorLotId != null ? indicatorLotId.hashCode() : 0);
		result = 31 * result + (lifePeriodsMode ? 1 : 0);
		result = 31 * result + (launchExternalPerf ? 1 : 0);
		result = 31 * result + (launchIndicator ? 1 : 0);
		result = 31 * result + (launchKIID ? 1 : 0);
		return result;
	}
}
