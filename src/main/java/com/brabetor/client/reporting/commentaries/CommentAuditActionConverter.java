/*
 * Supplies the audit action for rows of the commentaries table. hasAction, toIcon and the
 * stringifier all rest on hasAudit, so every node that is not a category type gets the 12-pixel
 * blue audit icon and reads "TRUE", while category-type nodes get no icon and read "FALSE".
 * Running the action calls process, which builds a CommentariesLgAuditPanel from the main panel's
 * MO access and selection handler and shows it in a DefaultAuditDialog keyed on the node.
 */
package com.brabetor.client.reporting.commentaries;

import com.brabetor.client.audit.DefaultAuditDialog;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.mo.table.renderers.ActionConverter;
import com.brabetor.resources.IconsResource;

import javax.swing.ImageIcon;

/**
 * Allows to display the audit informations associated to the entity.
 */
class CommentAuditActionConverter implements ActionConverter {
	CommentAuditActionConverter(CommentariesMainPanel mainPanel) {
		this.mainPanel = mainPanel;
	}

	/**
	 * Owning panel. It supplies moAccess, selectionHandler and moSet to the audit panel and
	 * dialog, and it is the component marked busy while they are built.
	 */
	final CommentariesMainPanel mainPanel;

    /**
     * @see com.brabetor.gui.mo.table.renderers.ActionConverter#process(com.brabetor.core.mo.ManagedObject)
     */
    public void process(ManagedObject commentNodeMo) {
        // A null node does nothing, so the busy state is never switched on.
        if (commentNodeMo == null) {
            return;
        }
        GUIUtils.busyOn(mainPanel);
        try {
            // The audit panel runs its queries in its constructor, so the data loads here, while
            // the main panel is marked busy.
            CommentariesLgAuditPanel commentariesLgAuditPanel = new CommentariesLgAuditPanel(mainPanel.moAccess, mainPanel.selectionHandler, commentNodeMo);
            DefaultAuditDialog auditDialog = new DefaultAuditDialog(commentNodeMo.getKey(), commentariesLgAuditPanel, mainPanel, mainPanel.moSet);
            auditDialog.setVisible(true);
        } finally {
            // busyOff is in finally so the panel is not left busy when building the audit panel or
            // the dialog throws.
            GUIUtils.busyOff(mainPanel);
        }
    }

    /**
     * @see com.brabetor.gui.mo.table.renderers.ActionConverter#hasAction(com.brabetor.core.mo.ManagedObject)
     */
    public boolean hasAction(ManagedObject commentNodeMo) {
        return hasAudit(commentNodeMo);
    }

    /**
     * @see com.brabetor.gui.mo.table.renderers.ActionConverter#isEnabled(com.brabetor.core.mo.ManagedObject)
     */
    public boolean isEnabled(ManagedObject mo) {
        // Always enabled and visible; which rows get the action at all is decided by hasAction.
        return true;
    }

    /**
     * @see com.brabetor.gui.mo.table.renderers.ActionConverter#isVisible(com.brabetor.core.mo.ManagedObject)
     */
    public boolean isVisible(ManagedObject mo) {
        return true;
    }

    /**
     * @see com.brabetor.gui.mo.table.renderers.ActionConverter#getToolTip(com.brabetor.core.mo.ManagedObject)
     */
    public String getToolTip(ManagedObject mo) {
        return null;
    }

    /**
     * @see com.brabetor.gui.mo.table.renderers.ActionConverter#toIcon(com.brabetor.core.mo.ManagedObject)
     */
    public ImageIcon toIcon(ManagedObject commentNodeMo) {
        if (hasAudit(commentNodeMo)) {
            return IconsResource.getImageIcon("audit.blue.12");
        }
        return null;
    }

    @Override
    public MoStringifier getStringifier() {
        return new MoStringifier() {
            @Override
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                return hasAudit(mo) ? "TRUE" : "FALSE";
            }
        };
    }

    /**
     * Only category-type nodes have no audit. Categories and comments both do, matching the two
     * branches of CommentariesLgAuditPanel.
     */
    final boolean hasAudit(ManagedObject commentNodeMo) {
        return !CommentNodeType.isCategoryType(commentNodeMo);
    }
}
