/*
 * Keeps the set of frequency ids a user has chosen in the period launcher, so the selection
 * survives independently of which objects are currently loaded. Membership is decided by each
 * object's TFrequencyType.ID, and getMos turns the stored ids back into objects by querying the
 * shared MoSet.
 */
package com.brabetor.client.panels.launcher.periods;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.filter.InMoFilter;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.TFrequencyType;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

class SelectedPeriodContainer implements MoContainer {
	/**
	 * A HashSet, so adding an id twice keeps a single entry and removing an absent id does
	 * nothing.
	 */
	private final Set<Integer> ids = new HashSet<>();
	private final MoSet moSet;

	SelectedPeriodContainer(MoSet moSet, int[] periodIds) {
		this.moSet = moSet;
		ids.addAll(IntegerUtils.convert(periodIds));
	}

	public boolean isDisplayed(ManagedObject mo) {
		return true;
	}

	public boolean isEnabled(ManagedObject mo) {
		return true;
	}

	@Override
	public boolean contains(ManagedObject mo) {
		return ids.contains(mo.get(TFrequencyType.ID));
	}

	@Override
	public void add(ManagedObject mo) {
		ids.add(mo.get(TFrequencyType.ID));

	}

	@Override
	public void remove(ManagedObject mo) {
		ids.remove(mo.get(TFrequencyType.ID));
	}

	/**
	 * Resolves the ids against the current MoSet, so an id with no matching frequency object
	 * yields no entry rather than an error.
	 */
	public List<ManagedObject> getMos() {
		return moSet.getAll(TFrequencyType.INSTANCE, new InMoFilter(TFrequencyType.ID, ids));
	}

	/**
	 * Returns the internal set itself, so a caller that changes it changes this container's
	 * membership.
	 */
	public Set<Integer> getIds() {
		return ids;
	}

}
