/*
 * Keeps a list of indicator ids, seeded by the constructor, that isNewlyCreated tests against an
 * indicator's ID field. createIndicator and removeIndicator change the list and then call every
 * registered listener in registration order. The callbacks carry no argument saying which id
 * changed.
 */
package com.brabetor.client.totalreturn.externalperf.settings;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TIndicatorType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

class NewlyCreatedIndicatorsManagerImpl implements NewlyCreatedIndicatorsManager {

    private final List<Listener> listeners = new ArrayList<Listener>();
    /**
     * This is a list, not a set: adding an id twice keeps two entries, and one removeIndicator
     * call drops only one of them.
     */
    private final List<Integer> newlyCreatedIndicatorIds = new ArrayList<Integer>();

    NewlyCreatedIndicatorsManagerImpl(Set<Integer> indicatorIdsWithAssocs) {
        newlyCreatedIndicatorIds.addAll(indicatorIdsWithAssocs);
    }

    public void createIndicator(Integer indicatorId) {
        newlyCreatedIndicatorIds.add(indicatorId);
        for (Listener listener : listeners) {
            listener.indicatorCreated();
        }
    }

    public void removeIndicator(Integer indicatorId) {
        // The Integer argument selects remove(Object), so this removes the value rather than an
        // index. An absent id leaves the list unchanged, but the listeners are still called.
        newlyCreatedIndicatorIds.remove(indicatorId);
        for (Listener listener : listeners) {
            listener.indicatorRemoved();
        }
    }

    public boolean isNewlyCreated(ManagedObject indicatorMo) {
        if (indicatorMo == null) {
            return false;
        }
        return newlyCreatedIndicatorIds.contains(indicatorMo.get(TIndicatorType.ID));
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }
}
