/*
 * Receives the object chosen in a selection component. NULL ignores it; Default forwards it to an
 * MoSelectionHandler.
 */
package com.brabetor.gui.mo.model;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;

public interface SelectionChange {
    SelectionChange NULL = mo -> {
        //Do nothing
    };

    void selected(ManagedObject selectedMo);

    class Default implements SelectionChange {
        private final ObjectType objectType;
        private final MoSelectionHandler selectionHandler;

        public Default(ObjectType objectType, MoSelectionHandler selectionHandler) {
            this.objectType = objectType;
            this.selectionHandler = selectionHandler;
        }

        @Override
        public void selected(ManagedObject mo) {
            // The handler's select rejects null, so a null choice becomes clearSelection for the
            // stored type, since null carries no type of its own; a non-null choice is a
            // non-forced select.
            if (mo == null) {
                selectionHandler.clearSelection(objectType);
            } else {
                selectionHandler.select(mo);
            }
        }
    }
}
