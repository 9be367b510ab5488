/*
 * Shows check errors for the group selected in the classification tree through a ConflictManager.
 * The action is enabled only when the selected node is a group that has a conflict.
 * actionPerformed repeats the node checks before asking the manager to display the errors for that
 * group id.
 */
package com.brabetor.client.classification.mo.actions.navigation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.ConflictManager;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.resources.IconsResource;

public class ViewErrorMoAction extends MoAction {

    private final ConflictManager conflictManager;
    private final PanelHandlerForGroupAction panelHandler;

    public ViewErrorMoAction(MoSelectionHandler selectionHandler,
            ConflictManager conflictManager, PanelHandlerForGroupAction groupPanelHandler) {
        // Created with full access, so rights do not restrict viewing errors.
        super(UdGroupType.INSTANCE, selectionHandler, Access.FULL);
        this.conflictManager = conflictManager;
        this.panelHandler = groupPanelHandler;

        putValue(NAME, ATRResource.getString("view.check.errors") + "...");
        putValue(SMALL_ICON, IconsResource.getImageIcon("preview.icon"));
        putValue(SHORT_DESCRIPTION, ATRResource.getString("view.check.errors"));
    }

    @Override
    public void actionPerformed() {
        ManagedObject groupMo = panelHandler.getSelectedMoInTree();
        // This repeats the enabling guard, since the tree selection may have changed after the
        // state was computed.
        if (groupMo == null || !UdGroupType.INSTANCE.equals(groupMo.getObjectType())) {
            return;
        }
        // Errors are looked up by the group's id, not by the object itself.
        conflictManager.displayError(groupMo.get(UdGroupType.ID));
    }

    @Override
    protected boolean specificallyEnabled() {
        ManagedObject groupMo = panelHandler.getSelectedMoInTree();
        if (groupMo == null || !UdGroupType.INSTANCE.equals(groupMo.getObjectType())) {
            return false;
        }
        // A group without a recorded conflict keeps the action disabled.
        return conflictManager.hasConflict(groupMo.get(UdGroupType.ID));
    }

}
