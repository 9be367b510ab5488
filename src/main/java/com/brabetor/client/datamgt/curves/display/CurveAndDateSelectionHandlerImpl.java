/*
 * Broadcasts each selection change to every registered listener except those whose component
 * equals the source, so the originating view is not told of its own change. Listeners are kept in
 * registration order, with no removal and no duplicate check.
 */
package com.brabetor.client.datamgt.curves.display;

import java.awt.Component;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

class CurveAndDateSelectionHandlerImpl implements CurveAndDateSelectionHandler {

    private final List<Listener> listeners = new ArrayList<Listener>();


    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void select(Date selectedDate, Integer curveId, Component sourceComponent) {
        for (Listener listener : listeners) {
            // Each listener must return a non-null component, since equals is called on it.
            if (!listener.getComponent().equals(sourceComponent))
                listener.selected(selectedDate, curveId);
        }
    }

    public void unselect(Date selectedDate, Integer curveId, Component sourceComponent) {
        for (Listener listener : listeners) {
            if (!listener.getComponent().equals(sourceComponent))
                listener.unselected(selectedDate, curveId);
        }
    }

    /**
     * Not declared on the interface, so callers need this concrete type to clear all selections.
     */
    public void unselectAll(Component sourceComponent) {
        for (Listener listener : listeners) {
            if (!listener.getComponent().equals(sourceComponent))
                listener.unselectedAll();
        }
    }

}
