/*
 * Deletes the selected note translation record from a MoSet. The action watches the selection
 * handler for the descriptor's lg object type. It is enabled only while a record of that type is
 * selected, and its access is NONE when rights are read-only.
 */
package com.brabetor.client.components.notes;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

/**
 * This class manages the deletion of a comment lg mo.
 */
class DeleteLgMoAction extends MoAction {

    private final NoteTypeDescriptor noteTypeDescriptor;
    private final MoSet moSet;

    /**
     * Constructor.
     *
     * @param selectionHandler selectionHandler
     * @param moSet moSet
     * @param isRightReadOnly true if the modification is not allowed
     */
    public DeleteLgMoAction(NoteTypeDescriptor noteTypeDescriptor,
            MoSelectionHandler selectionHandler, MoSet moSet, boolean isRightReadOnly) {
        // A read-only caller maps to Access.NONE, and any other caller to Access.FULL.
        super(noteTypeDescriptor.getLgObjectType(), selectionHandler,
                isRightReadOnly ? Access.NONE : Access.FULL);
        this.noteTypeDescriptor = noteTypeDescriptor;
        this.moSet = moSet;

        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
        // Starts disabled, because nothing is selected until the listener below is told otherwise.
        this.setEnabled(false);

        selectionHandler.addListener(noteTypeDescriptor.getLgObjectType(), new MoSingleSelectionListener() {

            @Override
            public void moSelected(ManagedObject mo) {
                // Any non-null selection enables the action, and clearing the selection disables
                // it.
                DeleteLgMoAction.this.setEnabled(mo != null);
            }

        });
    }

    public void actionPerformed() {
        // The selection is read again when the action runs, and a cleared selection makes the call
        // do nothing.
        final ManagedObject commentLgMo = selectionHandler
                .getLastSelectedMo(noteTypeDescriptor.getLgObjectType());
        if (commentLgMo == null) {
            return;
        }

        moSet.delete(commentLgMo.getKey());
    }

    /**
     * Uses the same non-null selection test as the listener, so both paths agree on when deletion
     * is possible.
     */
    protected boolean specificallyEnabled() {
        return selectionHandler.getLastSelectedMo(noteTypeDescriptor.getLgObjectType()) != null;
    }
}
