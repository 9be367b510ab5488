/*
 * Internal frame that hosts a DIDashboardAuditPanel and hands all editing state to it. Only the
 * Apply and Close buttons are shown. The frame's modified check, its commit and its help IDs all
 * come from the panel. initialiseSelection passes a session id through so the panel can start on
 * that session.
 */
package com.brabetor.client.di.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

@SuppressWarnings("serial")
public class DIDashboardAuditFrame extends ATRInternalFrame {

    private final DIDashboardAuditPanel diDashboardAuditPanel;

    public DIDashboardAuditFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        // OK and Cancel are hidden and Apply and Close are shown; the next two lines copy the
        // hidden buttons' icons so Apply and Close look like OK and Cancel.
        this.getBtOk().setVisible(false);
        this.getBtClose().setVisible(true);
        this.getBtCancel().setVisible(false);
        this.getBtApply().setVisible(true);
        this.getBtApply().setIcon(getBtOk().getIcon());
        this.getBtClose().setIcon(getBtCancel().getIcon());

        this.setTitle(ATRResource.getString("Audit"));
        this.setFrameIcon(IconsResource.getImageIcon("action.followup"));
        // moAccess is not declared here, so it is inherited from ATRInternalFrame.
        diDashboardAuditPanel = new DIDashboardAuditPanel(unitRightMo, moAccess);
        getContentPane().add(diDashboardAuditPanel, BorderLayout.CENTER);
        this.setMinimumSize(new Dimension(800, 600));
        this.setPreferredSize(JComponentUtils.MAX_DIMENSION);

        // pack runs after the minimum and preferred sizes are set, so the frame is laid out with
        // them.
        pack();

        // This needs the panel, so it must stay after the panel is built.
        setHelpIDProvider(diDashboardAuditPanel.getHelpIDProvider());
    }

    @Override
    protected boolean isModified() {
        // The frame keeps no state of its own, so unsaved changes are exactly what the panel
        // reports.
        return diDashboardAuditPanel.isModified();
    }

    @Override
    protected boolean commit() {
        return diDashboardAuditPanel.commit();
    }

    public void initialiseSelection(Integer sessionId) {
        diDashboardAuditPanel.initialiseSelection(sessionId);
    }
}
