/*
 * Shows the audit history dialog for the group selected in the classification tree. Both the
 * enabling rule and the action read the selection from the panel handler rather than the selection
 * handler. The action is enabled only when the selected node is a group with at least one audit
 * record. A busy cursor covers the time the dialog takes to show.
 */
package com.brabetor.client.classification.mo.actions.navigation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.classification.mo.actions.PanelHandlerForGroupAction;
import com.brabetor.client.classification.mo.auditclassif.auditpanel.ClassifAuditDialog;
import com.brabetor.client.utils.icons.ClassificationIcons;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.segmentation.ClassifAuditType;
import com.brabetor.metamodel.segmentation.UdGroupType;

public class ViewAuditGroupAction extends MoAction {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final PanelHandlerForGroupAction panelHandler;

    public ViewAuditGroupAction(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, Access access, PanelHandlerForGroupAction panelHandler) {
        super(UdGroupType.INSTANCE, selectionHandler, access);
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.panelHandler = panelHandler;

        putValue(NAME, ATRResource.getStringWithEllipse("viewAuditGroup"));
        putValue(SMALL_ICON, ClassificationIcons.UD_GROUP_HISTORY_CLOSE_ICON);
        putValue(SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("ViewAuditGroup.shortDescription"));
    }

    @Override
    public void actionPerformed() {
        // The tree selection can be cleared before the action fires, so null is ignored.
        ManagedObject udGroupMo = panelHandler.getSelectedMoInTree();
        if (udGroupMo == null) {
            return;
        }
        // busyOn and busyOff are paired in try/finally, so the busy state is cleared even if the
        // dialog throws.
        GUIUtils.busyOn(panelHandler.getPanel());
        try {
            ClassifAuditDialog.show(udGroupMo, panelHandler.getPanel(), moSet, moAccess);
        } finally {
            GUIUtils.busyOff(panelHandler.getPanel());
        }
    }

    @Override
    protected boolean specificallyEnabled() {
        // The tree may be empty or hold other node types, so both cases disable the action.
        ManagedObject udGroupMo = panelHandler.getSelectedMoInTree();
        if (udGroupMo == null) {
            return false;
        }
        if (!UdGroupType.INSTANCE.equals(udGroupMo.getObjectType())) {
            return false;
        }
        // Enabled only if some audit record carries this group's id. For example, a group with no
        // audit rows stays disabled.
        return moSet.hasObjects(ClassifAuditType.INSTANCE, ClassifAuditType.UD_GROUP_ID, udGroupMo.get(UdGroupType.ID));
    }
}
