/*
 * Toolbar action that deletes the selected description row from the moSet. It follows selection of
 * the description type: the action is disabled until a row is selected and disabled again when the
 * selection is cleared.
 */
package com.brabetor.client.panels.description;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.resources.IconsResource;

class DeleteDescriptionLgAction extends MoAction {

    private final MoSet moSet;

    DeleteDescriptionLgAction(final ObjectType objectType, final MoSelectionHandler selectionHandler, final MoSet moSet, final boolean isRightReadOnly) {
        // Read-only rights give Access.NONE, otherwise Access.FULL.
        super(objectType, selectionHandler, isRightReadOnly ? Access.NONE : Access.FULL);
        putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));

        setEnabled(false);
        selectionHandler.addListener(objectType, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject mo) {
                setEnabled(mo != null);
            }
        });

        this.moSet = moSet;
    }

    @Override
    public void actionPerformed() {
        // The target is the most recently selected description row of this action's type.
        final ManagedObject entityDescriptionLgMo = selectionHandler.getLastSelectedMo(objectType);

        // Does nothing when no row is selected.
        if (entityDescriptionLgMo == null) {
            return;
        }

        // Deletes by key within the moSet.
        moSet.delete(entityDescriptionLgMo.getKey());
    }

    @Override
    protected boolean specificallyEnabled() {
        return selectionHandler.getLastSelectedMo(objectType) != null;
    }
}
