/*
 * Keeps a `MoSet` and the indicator lot combo in step with managed object changes.
 * `shouldPropagate` accepts a key only if the set already holds it and its type is one of the four
 * period or indicator lot types. `changesOccured` then rebases the set on the changes before
 * refreshing the combo.
 */
package com.brabetor.client.totalreturn.externalperf.launch;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Changes;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoChangesListener;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.metamodel.param.IndicatorLotCompoType;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.param.PeriodLotCompoType;
import com.brabetor.metamodel.param.PeriodLotType;

import java.util.HashSet;
import java.util.Set;

/**
 * {@link MoChangesListener} for period lots and indicator lots
 * <p>
 *   Rebases the {@link MoSet} and refreshes the {@link JMoFilterableCombo}
 * </p>
 */
public class LocalChangesListener implements MoChangesListener, MoChangesListener.ChangesFilter {

    private final Set<ObjectType> requestedObjectTypes;
    private final MoSet moSet;
    private final JMoFilterableCombo indicatorLotComboBox;

    public LocalChangesListener(MoSet moSet, JMoFilterableCombo indicatorLotComboBox) {
        this.moSet = moSet;
        this.indicatorLotComboBox = indicatorLotComboBox;
        // Holds the four accepted types: period lot, period lot compo, indicator lot and indicator
        // lot compo.
        this.requestedObjectTypes = new HashSet<>();
        requestedObjectTypes.add(PeriodLotType.INSTANCE);
        requestedObjectTypes.add(PeriodLotCompoType.INSTANCE);
        requestedObjectTypes.add(IndicatorLotType.INSTANCE);
        requestedObjectTypes.add(IndicatorLotCompoType.INSTANCE);
    }

    @Override
    public void changesOccured(Changes changes) {
        // The set is rebased first, so the combo refresh reads the updated objects.
        moSet.rebase(changes);
        indicatorLotComboBox.refresh();
    }

    @Override
    public ChangesFilter getFilter() {
        return ChangesFilter.NO_FILTER;
    }

    @Override
    public boolean shouldPropagate(Key key, ManagedObject initialMo) {
        // Keys the set does not hold are rejected before the type test, so objects outside the set
        // never trigger a rebase.
        if (moSet.findMo(key) == null){
            return false;
        }
        ObjectType objectType = key.getObjectType();
        return requestedObjectTypes.contains(objectType);
    }
}
