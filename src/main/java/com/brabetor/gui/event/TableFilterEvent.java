/*
 * Event carrying only its source, passed to TableFilterListener.filterChanged.
 */
package com.brabetor.gui.event;

import java.util.EventObject;

public class TableFilterEvent extends EventObject {
    public TableFilterEvent(Object source) {
        super(source);
    }
}
