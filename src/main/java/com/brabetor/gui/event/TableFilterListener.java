/*
 * Callback interface notified through filterChanged with a TableFilterEvent.
 */
package com.brabetor.gui.event;

import java.util.EventListener;

public interface TableFilterListener extends EventListener {
    void filterChanged(TableFilterEvent e);
}
