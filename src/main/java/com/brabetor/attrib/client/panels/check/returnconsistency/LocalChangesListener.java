/*
 * Keeps a local set of period lots and their compositions in step with incoming changes, and
 * refreshes the period-lot combo after each update.
 */
package com.brabetor.attrib.client.panels.check.returnconsistency;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;

import java.util.HashSet;
import java.util.Set;

public class LocalChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {

	private final Set<ObjectType> requestedObjectTypes;
	private final MoSet moSet;
	private final JMoFilterableCombo periodLotComboBox;

	public LocalChangesListener(final MoSet moSet, final JMoFilterableCombo periodLotComboBox) {
		this.moSet = moSet;
		this.periodLotComboBox = periodLotComboBox;

		requestedObjectTypes = new HashSet<ObjectType>();
		requestedObjectTypes.add(PeriodLotType.INSTANCE);
		requestedObjectTypes.add(PeriodLotCompoType.INSTANCE);

	}

	/**
	 * Propagates a change only when its key is already in moSet and its type is one of the two
	 * requested types; changes to objects not loaded here are ignored even if their type matches.
	 */
	public boolean shouldPropagate(final Key key, final ManagedObject initialMo) {
		if (moSet.findMo(key) == null) {
			return false; //not for us
		}

		final ObjectType objectType = key.getObjectType();
		return requestedObjectTypes.contains(objectType);
	}

	/**
	 * The set is rebased before the combo refreshes, so the combo reads the updated objects.
	 */
	public void changesOccured(final Changes changes) {
		moSet.rebase(changes);
		periodLotComboBox.refresh();
	}

	public ChangesFilter getFilter() {
		return NO_FILTER;
	}

}
