/*
 * Contract for relaying curve-and-date selections between components: a component reports a select
 * or unselect with itself as source, and registered listeners are told of the change.
 */
package com.brabetor.client.datamgt.curves.display;

import java.awt.Component;
import java.util.Date;

interface CurveAndDateSelectionHandler {

    void addListener(Listener listener);

    void select(Date selectedDate, Integer curveId, Component sourceComponent);

    void unselect(Date selectedDate, Integer curveId, Component sourceComponent);


    interface Listener {
        void selected(Date selectedDate, Integer curveid);

        void unselected(Date selectedDate, Integer curveId);

        Component getComponent();

        void unselectedAll();
    }

}
