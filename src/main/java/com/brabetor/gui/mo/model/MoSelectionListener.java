/*
 * Receives one selected object, which is null when a selection is cleared, or several at once.
 */
package com.brabetor.gui.mo.model;

import com.brabetor.core.mo.ManagedObject;

public interface MoSelectionListener {
    void moSelected(ManagedObject managedObject);

    void mosSelected(ManagedObject[] managedObjects);
}
