/*
 * A base class for TableFilter implementations. It keeps TableFilterListener registrations in an
 * EventListenerList and tells every registered listener when the filter changes.
 */
package com.brabetor.gui.table;

import com.brabetor.gui.event.TableFilterEvent;
import com.brabetor.gui.event.TableFilterListener;

import javax.swing.event.EventListenerList;

public abstract class AbstractTableFilter implements TableFilter {
    protected EventListenerList listenerList = new EventListenerList();
    /**
     * Created on the first notification, with this filter as its source, and then reused for all
     * later notifications.
     */
    TableFilterEvent event = null;

    public synchronized void addTableFilterListener(TableFilterListener l) {
        listenerList.add(TableFilterListener.class, l);
    }

    public synchronized void removeTableFilterListener(TableFilterListener l) {
        listenerList.remove(TableFilterListener.class, l);
    }

    protected void fireFilterChanged() {
        Object[] listeners = listenerList.getListenerList();
        // EventListenerList stores entries as pairs of class and listener, so the loop steps by 2
        // from the last pair. Listeners added last are therefore notified first.
        for (int i = (listeners.length - 2); i >= 0; i -= 2) {
            if (listeners[i] == TableFilterListener.class) {
                if (event == null) {
                    event = new TableFilterEvent(this);
                }
                ((TableFilterListener)listeners[i + 1]).filterChanged(event);
            }
        }
    }
}
