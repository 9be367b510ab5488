/*
 * Abstract popup menu base that must be told the currently selected managed object.
 */
package com.brabetor.gui.mo.table.dualtable;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;

public abstract class DualJMoPopupMenu extends JMoPopupMenu {

    public abstract void setSelectedMo(ManagedObject mo);

}
