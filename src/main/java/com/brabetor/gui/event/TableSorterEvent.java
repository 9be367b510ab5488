package com.brabetor.gui.event;

import java.util.EventObject;

/**
 * Tells that the rows of a sorted table have been put in another order.
 */
public class TableSorterEvent extends EventObject {

    public TableSorterEvent(final Object source) {
        super(source);
    }
}
