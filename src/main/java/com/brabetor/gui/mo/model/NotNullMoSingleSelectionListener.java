/*
 * Single-selection listener that drops null, so clears and multi-object selections (which arrive
 * as null) never reach moNotNullSelected.
 */
package com.brabetor.gui.mo.model;

import com.brabetor.core.mo.ManagedObject;

public interface NotNullMoSingleSelectionListener extends MoSingleSelectionListener {

    @Override
    default void moSelected(ManagedObject mo) {
        if (mo != null) {
            this.moNotNullSelected(mo);
        }
    }

    void moNotNullSelected(ManagedObject mo);
}
