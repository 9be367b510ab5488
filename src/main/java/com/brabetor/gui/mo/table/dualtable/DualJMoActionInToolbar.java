/*
 * Toolbar action that is told which managed object is currently selected.
 */
package com.brabetor.gui.mo.table.dualtable;

import com.brabetor.core.mo.ManagedObject;

import javax.swing.Action;

public interface DualJMoActionInToolbar extends Action {

    void setSelectedMo(ManagedObject mo);

}
