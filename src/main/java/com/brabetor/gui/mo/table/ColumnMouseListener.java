/*
 * Callbacks for single and double clicks on a table column, each given the managed object
 * concerned.
 */
package com.brabetor.gui.mo.table;

import com.brabetor.core.mo.ManagedObject;

import java.awt.event.MouseEvent;

public interface ColumnMouseListener {

    public void doubleClicked(ManagedObject mo);

    public void click(ManagedObject mo, MouseEvent event);
}
