/*
 * Opens EditInstanceActionDialog for the last selected table-model instance, then refreshes the
 * panel's tree once the dialog closes. The action is enabled only when an instance is selected and
 * that instance is not flagged IS_SYSTEM. The selection listener pushes that state through
 * setEnabled, and specificallyEnabled recomputes the same rule from the selection handler. The
 * superclass receives Access.FULL; whether fields can be edited is governed by rightReadOnly,
 * which is forwarded to the dialog's editors.
 */
package com.brabetor.client.tech.tablemodels;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.TableModelInstanceType;

import java.awt.Frame;

import javax.swing.Action;
import javax.swing.SwingUtilities;

class EditTableModelInstanceAction extends MoAction {

    private final MoSet moSet;
    private final MoSelectionHandler moSelectionHandler;
    private final MoAccess moAccess;
    private final TableModelInstancePanel tableModelInstancePanel;
    private final boolean rightReadOnly;

    EditTableModelInstanceAction(MoSet moSet, MoSelectionHandler moSelectionHandler, MoAccess moAccess,
                                 TableModelInstancePanel tableModelInstancePanel, boolean rightReadOnly) {
        super(TableModelInstanceType.INSTANCE, moSelectionHandler, Access.FULL);
        this.moSet = moSet;
        this.moSelectionHandler = moSelectionHandler;
        this.moAccess = moAccess;
        this.tableModelInstancePanel = tableModelInstancePanel;
        this.rightReadOnly = rightReadOnly;

        putValue(Action.NAME, ATRResource.getString("button.Modify"));
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-edit"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Modify"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.Modify"));

        moSelectionHandler.addListener(TableModelInstanceType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject mo) {
                // Boolean.TRUE.equals treats a null IS_SYSTEM as not a system instance, so such an
                // instance stays editable.
                EditTableModelInstanceAction.this.setEnabled(mo != null && !Boolean.TRUE
                        .equals(mo.get(TableModelInstanceType.IS_SYSTEM)));
            }
        });
        // Disabled until a selection event arrives.
        setEnabled(false);
    }

    @Override
    public void actionPerformed() {
        ManagedObject instanceMo = moSelectionHandler.getLastSelectedMo(TableModelInstanceType.INSTANCE);
        // With nothing selected the action does nothing.
        if (instanceMo != null) {

            Frame frame = (Frame) SwingUtilities.getRoot(tableModelInstancePanel);
            EditInstanceActionDialog editInstanceActionDialog = new EditInstanceActionDialog(instanceMo.getKey(),
                    moSet, moAccess, frame, rightReadOnly);
            // Making the dialog modal makes setVisible block, so refreshTree runs only after the
            // dialog is closed.
            editInstanceActionDialog.setModal(true);
            editInstanceActionDialog.setSize(400, 300);
            GUIUtils.centerWindow(editInstanceActionDialog);
            editInstanceActionDialog.setVisible(true);

            // This refresh runs whether the dialog was closed with OK or with Cancel.
            tableModelInstancePanel.refreshTree();
        }
    }

    @Override
    protected boolean specificallyEnabled() {
        // Uses the same rule as the listener, so both checks agree on which instances may be
        // edited.
        ManagedObject mo = selectionHandler.getLastSelectedMo(TableModelInstanceType.INSTANCE);
        return ((mo != null) && !Boolean.TRUE.equals(mo.get(TableModelInstanceType.IS_SYSTEM)));
    }
}
