/*
 * Gives the combo cell icon for each managed object; NULL returns null for every object.
 */
package com.brabetor.gui.mo.combo.filterable;

import com.brabetor.core.mo.ManagedObject;

import javax.swing.Icon;

public interface JMoFilterableComboCellIconProvider {
    Icon getIcon(ManagedObject managedObject);

    JMoFilterableComboCellIconProvider NULL = managedObject -> null;
}
