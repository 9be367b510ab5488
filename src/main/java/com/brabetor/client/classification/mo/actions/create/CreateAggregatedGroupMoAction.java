/*
 * Menu action that adds an aggregated group under the root group of a classification and links it
 * to that classification's segment. It is enabled only for a selected root group whose segment has
 * no aggregated group yet. Running it creates the child group through the panel handler, stores
 * the new group's ID in the segment's aggregated-group field, then refreshes the tree to show the
 * new node.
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

public class CreateAggregatedGroupMoAction extends MoAction {
    private final MoSet moSet;
    private final MoAccess moAccess;
    /**
     * The panel handler supplies the tree selection, creates groups and refreshes the tree; moSet
     * holds the segment that gets linked.
     */
    private final PanelHandlerForGroupAction panelHandler;

    public CreateAggregatedGroupMoAction(MoSet moSet, MoAccess moAccess,
                                         MoSelectionHandler selectionHandler, Access access, PanelHandlerForGroupAction panelHandler) {
        super(UdGroupType.INSTANCE, selectionHandler, access);
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.panelHandler = panelHandler;
        putValue(Action.NAME, ATRResource.getString("createAggregatedGroup"));
        putValue(Action.SMALL_ICON, ClassificationIcons.ICON_AGGREGATED_GROUP);
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("CreateAggregatedGroup.shortDescription"));
    }

    @Override
    public void actionPerformed() {
        // No null check: the action relies on specificallyEnabled having required a selected root
        // group.
        ManagedObject udGroupMo = panelHandler.getSelectedMoInTree();
        // The segment key is built from the selected root group's ID, so the segment and its root
        // group share one identifier.
        Key udSegmentKey =
                KeyBuilder.createSingle(UdSegmentType.INSTANCE, udGroupMo.get(UdGroupType.ID));
        ManagedObject aggregatedGroupMo = panelHandler.createUdGroup(udGroupMo,
                ATRResource.getString("CreateAggregatedGroup.newGroup"), moSet, moAccess);

        // After this link, specificallyEnabled asks specialGroupExists about the same field, which
        // turns the action off for this segment.
        moSet.update(udSegmentKey, UdSegmentType.AGGREGATED_GROUP_ID,
                aggregatedGroupMo.get(UdGroupType.ID));

        panelHandler.updateTree(aggregatedGroupMo);
    }

    @Override
    protected boolean specificallyEnabled() {
        ManagedObject selectedMoInTree = panelHandler.getSelectedMoInTree();
        // The root test comes first, so the segment lookup below runs only for a root group.
        if (selectedMoInTree == null || !ClassificationMoUtils.isRootSelected(selectedMoInTree, moSet)) {
            return false;
        }

        ManagedObject udSegmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE,
                selectedMoInTree.get(UdGroupType.ID)));
        return !ClassificationMoUtils.specialGroupExists(udSegmentMo, UdSegmentType.AGGREGATED_GROUP_ID);
    }
}
