/*
 * Action that creates an ordinary child group under the group selected in the classification tree
 * and names it with the action's own label. It is enabled only when the selection is a group
 * object that UdSegmentType.isSpecificEmptyGroup does not flag. Unlike the special-group actions,
 * it neither writes to the segment nor asks the handler to refresh the tree.
 */
package com.brabetor.client.classification.mo.actions.create;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.resources.IconsResource;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class CreateGroupMoAction extends MoAction {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final PanelHandlerForGroupAction panelHandler;

    public CreateGroupMoAction(MoSet moSet, MoAccess moAccess,
                               MoSelectionHandler selectionHandler, Access access, PanelHandlerForGroupAction panelHandler) {
        super(UdGroupType.INSTANCE, selectionHandler, access);
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.panelHandler = panelHandler;
        putValue(Action.NAME, ATRResource.getString("NewGroupAction.name"));
        putValue(Action.SMALL_ICON, IconsResource.getImageIcon("folder_new"));
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("NewGroupAction.shortDescription"));
        // The shortcut comes from the resource bundle as a KeyStroke string;
        // KeyStroke.getKeyStroke returns null for a string it cannot parse, and the action then
        // has no accelerator.
        putValue(Action.ACCELERATOR_KEY,
                KeyStroke.getKeyStroke(ATRResource.getString("NewGroupAction.acceleratorKey")));
    }

    @Override
    public void actionPerformed() {
        ManagedObject fatherMo = panelHandler.getSelectedMoInTree();
        // An empty selection makes the action a no-op.
        if (fatherMo == null) {
            return;
        }

        String name = ATRResource.getString("NewGroupAction.name");
        // The returned group is not used further here.
        panelHandler.createUdGroup(fatherMo, name, moSet, moAccess);
    }

    @Override
    protected boolean specificallyEnabled() {
        ManagedObject selectedMoInTree = panelHandler.getSelectedMoInTree();
        if (selectedMoInTree == null) {
            return false;
        }

        // Other node types in the tree are rejected, as is any group that isSpecificEmptyGroup
        // flags for this model.
        return UdGroupType.INSTANCE.equals(selectedMoInTree.getObjectType())
                && !UdSegmentType.isSpecificEmptyGroup(selectedMoInTree, moSet);
    }

}
