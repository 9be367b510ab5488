/*
 * Opens a resizable modal dialog containing a ManagementCommentAssociationAuditPanel built on the
 * caller's MoSet and MoAccess. The dialog is parented to the provider's panel. Whether the action
 * is enabled depends only on the provider's hasAudit(). That answer is checked again each time the
 * portfolio classification selection changes.
 */
package com.brabetor.client.reporting.commentaries.managementcomment.actions;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.reporting.commentaries.managementcomment.ManagementCommentAssociationAuditPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.rights.Access;
import com.brabetor.gui.mo.MoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.segmentation.PortfolioClassificationType;
import com.brabetor.resources.IconsResource;

import java.awt.Dimension;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

public class AuditAction extends MoAction {

    private final MoSet moSet;
    private final MoAccess moAccess;
    private final AuditInfoProvider auditInfoProvider;

    public AuditAction(MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean isRightReadOnly,
                       final AuditInfoProvider auditInfoProvider) {
        super(PortfolioClassificationType.INSTANCE,
                selectionHandler,
                isRightReadOnly ? Access.NONE : Access.FULL);
        this.moSet = moSet;
        this.moAccess = moAccess;
        this.auditInfoProvider = auditInfoProvider;

        putValue(SHORT_DESCRIPTION, ATRResource.getString("Audit"));
        putValue(SMALL_ICON, IconsResource.getImageIcon("audit.blue.16"));

        // The selected object is ignored; a selection change only triggers a fresh hasAudit()
        // check.
        selectionHandler.addListener(PortfolioClassificationType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject portfClassifMo) {
                setEnabled(auditInfoProvider.hasAudit());
            }
        });
        setEnabled(false);

    }

    public void actionPerformed() {
        final ManagementCommentAssociationAuditPanel auditPanel = new ManagementCommentAssociationAuditPanel(
                moSet, moAccess);
        // Asks for 1000 by 300 pixels, and the user can resize the dialog afterwards.
        auditPanel.setPreferredSize(new Dimension(1000, 300));
        final JOptionPane optionPane = new JOptionPane(auditPanel);
        final JDialog dialog = optionPane.createDialog(auditInfoProvider.getParent(),
                ATRResource.getString("AuditTable.label"));
        dialog.setResizable(true);
        // The dialog from JOptionPane.createDialog is modal, so this call blocks until the user
        // closes it, and dispose then releases the window.
        dialog.setVisible(true);
        dialog.pack();
        dialog.dispose();
    }

    protected boolean specificallyEnabled() {
        return auditInfoProvider.hasAudit();
    }

    /**
     * Supplied by the owning panel: getParent positions the dialog and hasAudit decides whether
     * auditing is offered.
     */
    public interface AuditInfoProvider {
        public JPanel getParent();

        public boolean hasAudit();

    }

}
