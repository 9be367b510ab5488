/*
 * A Swing action that removes the management compos last selected in the selection handler from
 * the shared moSet, then refreshes the universe composition shown by the panel. It is enabled only
 * while at least one compo is selected and the right is not read-only. It asks for no confirmation
 * and does not call applyChanges, so it changes only moSet.
 */
package com.brabetor.client.composites.fundUniverseAnalysis.management.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.composites.fundUniverseAnalysis.management.StaticUniversePanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSelectionListener;
import com.brabetor.metamodel.fua.FUAManagementCompoType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;

/**
 * Delete the selected fund from the selected management
 */
public class DeleteManagementCompoAction extends CustomAbstractAction {

    private final MoSelectionHandler selectionHandler;
    private final MoSet moSet;
    private final StaticUniversePanel mainPanel;

    public DeleteManagementCompoAction(MoSelectionHandler selectionHandler, MoSet moSet, boolean isRightReadOnly,
            StaticUniversePanel mainPanel) {
        this.selectionHandler = selectionHandler;
        this.moSet = moSet;
        this.mainPanel = mainPanel;

        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("button-delete"));
        putValue(Action.LONG_DESCRIPTION, ATRResource.getString("button.Remove"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
        putValue(Action.NAME, ATRResource.getString("button.Remove"));

        // Activate/deactivate upon management compo selection
        selectionHandler.addListener(FUAManagementCompoType.INSTANCE, new MoSelectionListener() {
            // A single selection is wrapped in a one-element array, and a null selection becomes
            // an empty one, so every enabling decision goes through mosSelected.
            public void moSelected(ManagedObject mo) {
                mosSelected(mo != null ? new ManagedObject[] { mo } : new ManagedObject[0]);
            }

            public void mosSelected(ManagedObject[] mos) {
                // A read-only right overrides the selection: two selected compos with
                // isRightReadOnly true still give false.
                setEnabled(mos.length > 0 && !isRightReadOnly);
            }
        });
        // Disabled upon startup
        setEnabled(false);
    }

    @Override
    public void actionPerformed() {

        // Delete
        ManagedObject[] mos = selectionHandler.getLastSelectedMos(FUAManagementCompoType.INSTANCE);
        // Each selected compo is deleted by its key. An empty array deletes nothing, but the
        // composition is still refreshed.
        for (ManagedObject mo : mos) {
            moSet.delete(mo.getKey());
        }
        mainPanel.refreshUniverseComposition();
    }
}
