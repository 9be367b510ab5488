/*
 * Tracks which frequencies are linked to a period setting for one end-of-period id, by keeping
 * association objects in a shared MoSet. A frequency counts as contained when an association
 * exists under a key built from the current period-setting id, this end-of-period id and the
 * frequency's id. add creates that key and remove deletes it. The key reads periodSettingId each
 * time it is built, so calling setPeriodSettingId sends every later lookup, add and remove to
 * another setting's associations.
 */
package com.brabetor.client.datamgt.period;

import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.metamodel.period.PeriodSettingAssocType;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.List;

class PeriodSettingContainer implements MoContainer {

	private final Integer endOfPeriodId;
	private Integer periodSettingId;
	private final MoSet moSet;

	PeriodSettingContainer(Integer endOfPeriodId, MoSet moSet) {
		this.endOfPeriodId = endOfPeriodId;
		this.moSet = moSet;
	}

	public boolean isDisplayed(ManagedObject frequencyMo) {
		return true;
	}

	public boolean isEnabled(ManagedObject frequencyMo) {
		return true;
	}

	public boolean contains(ManagedObject frequencyMo) {
		Integer frequencyId = frequencyMo.get(TFrequencyType.ID);
		ManagedObject periodsSettingAssocMo = moSet.findMo(getKey(frequencyId, endOfPeriodId));
		return periodsSettingAssocMo != null;
	}

	public void add(ManagedObject frequencyMo) {
		// Returning early when the association already exists keeps add from creating the same key
		// a second time.
		if (contains(frequencyMo)) {
			return;
		}
		Integer frequencyId = frequencyMo.get(TFrequencyType.ID);
		moSet.create(getKey(frequencyId, endOfPeriodId));
	}

	@Override
	public void remove(ManagedObject frequencyMo) {
		Integer frequencyId = frequencyMo.get(TFrequencyType.ID);
		moSet.delete(getKey(frequencyId, endOfPeriodId));
	}

	@Override
	public List<ManagedObject> getMos() {
		return null;
	}

	public void setPeriodSettingId(Integer periodSettingId) {
		this.periodSettingId = periodSettingId;
	}

	/**
	 * The endOfPeriodId parameter shadows the field, and every call in this class passes the
	 * field. periodSettingId is read from the field as it stands at call time.
	 */
	private Key getKey(Integer frequencyId, Integer endOfPeriodId) {
		return KeyBuilder.init(PeriodSettingAssocType.INSTANCE).set(PeriodSettingAssocType.PERIOD_SETTING_ID, periodSettingId)
				.set(PeriodSettingAssocType.END_OF_PERIOD_ID, endOfPeriodId).set(PeriodSettingAssocType.FREQUENCY_ID, frequencyId).getKey();
	}

}
