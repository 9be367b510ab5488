/*
 * Keeps a local MoSet and a period-lot combo in step with incoming changes. Each change set is
 * rebased into moSet, the combo is refreshed, and the first newly created PeriodLot, if any, is
 * selected. shouldPropagate accepts keys already in moSet whose type is PeriodLot or
 * PeriodLotCompo.
 */
package com.brabetor.client.panels.launcher.periods;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

class LocalChangesListener implements MoChangesListener,
        MoChangesListener.ChangesFilter {

    private final Set<ObjectType> requestedObjectTypes;
    private final MoSet moSet;
    private final JMoComboBox periodLotComboBox;

    LocalChangesListener(MoSet moSet, JMoComboBox periodLotComboBox) {
        this.moSet = moSet;
        this.periodLotComboBox = periodLotComboBox;

        requestedObjectTypes = new HashSet<>();
        requestedObjectTypes.add(PeriodLotType.INSTANCE);
        requestedObjectTypes.add(PeriodLotCompoType.INSTANCE);
    }

    @Override
    public void changesOccured(Changes changes) {
        final Collection<Key> creationKeys = changes.getCreationKeys(PeriodLotType.INSTANCE);
        moSet.rebase(changes);
        periodLotComboBox.refresh();
        // With several creations only the first key in the collection's iteration order is
        // selected; with none, the combo keeps whatever refresh left.
        if (!creationKeys.isEmpty()) {
            final Key firstKey = creationKeys.iterator().next();
            final ManagedObject mo = moSet.findMo(firstKey);
            periodLotComboBox.setSelectedItem(mo);
        }
    }

    @Override
    public MoChangesListener.ChangesFilter getFilter() {
        return MoChangesListener.ChangesFilter.NO_FILTER;
    }

    public boolean shouldPropagate(Key key, ManagedObject initialMo) {
        // A key not present in moSet is rejected whatever its type.
        if (moSet.findMo(key) == null) {
            return false;
        } else {
            final ObjectType objectType = key.getObjectType();
            return requestedObjectTypes.contains(objectType);
        }
    }
}
