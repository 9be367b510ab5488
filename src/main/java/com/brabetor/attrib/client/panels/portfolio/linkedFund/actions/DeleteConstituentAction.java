/*
 * Provides the remove button action for linked fund constituents. It enables itself only while a
 * constituent (LinkedFundCompoType) is selected and the right is not read-only. When triggered, it
 * passes the last selected constituent and the shared MoSet to
 * EntityConstituentPanel.deleteConstituent.
 */
package com.brabetor.attrib.client.panels.portfolio.linkedFund.actions;

import com.brabetor.attrib.client.panels.portfolio.linkedFund.EntityConstituentPanel;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.portfolio.LinkedFundCompoType;
import com.brabetor.resources.IconsResource;

public class DeleteConstituentAction extends CustomAbstractAction {

    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;

    public DeleteConstituentAction(final MoSelectionHandler selectionHandler, final MoSet moSet, final boolean rightReadonly) {
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;

        putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));

        putValue(LONG_DESCRIPTION, ATRResource.getString("button.Remove"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
        putValue(NAME, ATRResource.getString("button.Remove"));

        // Each change in the constituent selection re-evaluates the enabled state; a null
        // selection or a read-only right disables the button.
        selectionHandler.addListener(LinkedFundCompoType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(final ManagedObject mo) {
                setEnabled(mo != null && !rightReadonly);
            }
        });
        // by default
        setEnabled(false);
    }

    @Override
    public void actionPerformed() {
        // The selection is read at click time rather than cached from the listener, so the
        // constituent removed is the one selected when the button is pressed.
        final ManagedObject linkedFundCompoMo = this.selectionHandler.getLastSelectedMo(LinkedFundCompoType.INSTANCE);
        EntityConstituentPanel.deleteConstituent(linkedFundCompoMo, this.moSet);
    }
}
