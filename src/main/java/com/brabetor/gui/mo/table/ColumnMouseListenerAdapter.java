/*
 * Gives both ColumnMouseListener callbacks empty bodies, so a subclass overrides only the kind of
 * click it needs.
 */
package com.brabetor.gui.mo.table;

import com.brabetor.core.mo.ManagedObject;

import java.awt.event.MouseEvent;

public abstract class ColumnMouseListenerAdapter implements ColumnMouseListener {

    @Override
    public void doubleClicked(ManagedObject mo) {

    }

    @Override
    public void click(ManagedObject mo, MouseEvent event) {

    }

}
