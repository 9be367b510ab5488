/*
 * Action that adds the unassigned group under a classification's root group and registers it on
 * the segment. It is offered only for a selected root group whose segment has no unassigned group
 * yet. Running it calls a static helper that creates the child group and writes the group's ID
 * into the segment's unassigned-group field. It then asks the panel handler to show the new node
 * in the tree.
 */
package com.brabetor.client.classification.mo.actions.create;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.utils.ClassificationMoUtils;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.UdGroupType;
import com.brabetor.metamodel.segmentation.UdSegmentType;

import javax.swing.Action;

public class CreateUnassignedGroupMoAction extends MoAction {
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final PanelHandlerForGroupAction panelHandler;

    public CreateUnassignedGroupMoAction(MoSet moSet, MoAccess moAccess,
            MoSelectionHandler selectionHandler, Access access, PanelHandlerForGroupAction panelHandler) {
        super(UdGroupType.INSTANCE, selectionHandler, access);
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.panelHandler = panelHandler;
        putValue(Action.NAME, ATRResource.getString("createUnassignedGroup"));
        putValue(Action.SMALL_ICON, ClassificationIcons.UNASSIGNED_GROUP_ICON);
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("CreateUnassignedGroup.shortDescription"));
    }

    /**
     * Takes every collaborator as an argument and reads no instance state. The group is created
     * first because its ID is what gets stored on the segment; the caller must build udSegmentKey
     * from the root group's ID.
     */
    private static ManagedObject createUnassignedGroup(ManagedObject udGroupMo, Key udSegmentKey, PanelHandlerForGroupAction panelHandler, MoSet moSet,
            MoAccess moAccess) {
        ManagedObject unassignedGroupMo = panelHandler.createUdGroup(udGroupMo,
                ATRResource.getString("CreateUnassignedGroup.newGroup"), moSet, moAccess);
        // This write links the new group to the segment named by udSegmentKey.
        moSet.update(udSegmentKey, UdSegmentType.UNASSIGNED_GROUP_ID,
                unassignedGroupMo.get(UdGroupType.ID));
        return unassignedGroupMo;
    }

    @Override
    public void actionPerformed() {
        // The selection is not null-checked; the action relies on specificallyEnabled having
        // required a root group.
        ManagedObject udGroupMo = panelHandler.getSelectedMoInTree();
        // The segment shares its ID with the root group, so its key is built from the selected
        // group's ID.
        Key udSegmentKey =
                KeyBuilder.createSingle(UdSegmentType.INSTANCE, udGroupMo.get(UdGroupType.ID));

        ManagedObject unassignedGroupMo = createUnassignedGroup(udGroupMo, udSegmentKey, panelHandler, moSet, moAccess);

        panelHandler.updateTree(unassignedGroupMo);
    }

    @Override
    protected boolean specificallyEnabled() {
        ManagedObject selectedMoInTree = panelHandler.getSelectedMoInTree();
        // An empty or non-root selection disables the action before the segment is looked up.
        if (selectedMoInTree == null || !ClassificationMoUtils.isRootSelected(selectedMoInTree, moSet)) {
            return false;
        }

        ManagedObject udSegmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE,
                selectedMoInTree.get(UdGroupType.ID)));
        // Uses the dedicated unassignedGroupExists check rather than specialGroupExists with a
        // field, unlike the aggregated and cash actions.
        return !ClassificationMoUtils.unassignedGroupExists(udSegmentMo);
    }
}
