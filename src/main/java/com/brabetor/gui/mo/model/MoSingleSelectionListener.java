/*
 * Single-selection listener that turns any multi-object selection into moSelected(null), treating
 * it like a clear.
 */
package com.brabetor.gui.mo.model;

import com.brabetor.core.mo.ManagedObject;

public interface MoSingleSelectionListener extends MoSelectionListener {

    @Override
    default void mosSelected(ManagedObject[] mos) {
        this.moSelected(null);
    }

}
