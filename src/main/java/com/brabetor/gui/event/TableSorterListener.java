/*
 * Callback interface notified through sortOrderChanged with a TableSorterEvent.
 */
package com.brabetor.gui.event;

import java.util.EventListener;

public interface TableSorterListener extends EventListener {
    void sortOrderChanged(TableSorterEvent e);
}
