/*
 * Menu action that creates the cash group as a child of a classification's root group and records
 * it on the segment. Enablement needs a selected root group whose segment reports no cash group
 * through specialGroupExists. On execution the handler creates the group, its ID is written to the
 * segment's cash-group field under a key built from the root group's ID, and the tree is refreshed
 * to the new node.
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

public class CreateCashGroupMoAction extends MoAction {
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final PanelHandlerForGroupAction panelHandler;

    public CreateCashGroupMoAction(MoSet moSet, MoAccess moAccess,
                                   MoSelectionHandler selectionHandler, Access access, PanelHandlerForGroupAction panelHandler) {
        super(UdGroupType.INSTANCE, selectionHandler, access);

        this.moSet = moSet;
        this.moAccess = moAccess;
        this.panelHandler = panelHandler;
        putValue(Action.NAME, ATRResource.getString("createCashGroup"));
        putValue(Action.SMALL_ICON, ClassificationIcons.ICON_CASH_GROUP);
        putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("CreateCashGroup.shortDescription"));
    }

    @Override
    public void actionPerformed() {
        // The selection is not null-checked; specificallyEnabled has already required a root
        // group.
        ManagedObject udGroupMo = panelHandler.getSelectedMoInTree();

        // The segment and the root group share an ID, so the selected group's ID addresses the
        // segment.
        Key udSegmentKey =
                KeyBuilder.createSingle(UdSegmentType.INSTANCE, udGroupMo.get(UdGroupType.ID));
        ManagedObject cashGroupMo = panelHandler.createUdGroup(udGroupMo,
                ATRResource.getString("CreateCashGroup.newGroup"), moSet, moAccess);

        // The group must exist before its ID can be stored; this field is the one
        // specificallyEnabled checks next time.
        moSet.update(udSegmentKey, UdSegmentType.CASH_GROUP_ID,
                cashGroupMo.get(UdGroupType.ID));

        panelHandler.updateTree(cashGroupMo);
    }

    @Override
    protected boolean specificallyEnabled() {
        ManagedObject selectedMoInTree = panelHandler.getSelectedMoInTree();
        // Empty or non-root selections disable the action before any segment lookup.
        if (selectedMoInTree == null || !ClassificationMoUtils.isRootSelected(selectedMoInTree, moSet)) {
            return false;
        }

        ManagedObject udSegmentMo = moSet.findMo(KeyBuilder.createSingle(UdSegmentType.INSTANCE,
                selectedMoInTree.get(UdGroupType.ID)));
        // The action stays enabled only while the segment's cash-group field reports no group.
        return !ClassificationMoUtils.specialGroupExists(udSegmentMo, UdSegmentType.CASH_GROUP_ID);
    }
}
