/*
 * Internal frame for the global audit view. It shows only a Close button, embeds a
 * GlobalAuditPanel built on the frame's MoAccess, and routes the inherited modified check and
 * commit to that panel.
 */
package com.brabetor.attrib.client.panels.reporting.generation.audit;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class GlobalAuditIFrame extends ATRInternalFrame {

    private final GlobalAuditPanel panel;

    public GlobalAuditIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);

        setTitle(ATRResource.getString("GlobalAudit"));

        // Apply, Cancel and OK stay hidden, and Close borrows Cancel's icon.
        getBtApply().setVisible(false);
        getBtCancel().setVisible(false);
        getBtApply().setIcon(getBtOk().getIcon());
        getBtOk().setVisible(false);

        getBtClose().setIcon(getBtCancel().getIcon());
        getBtClose().setVisible(true);

        setFrameIcon(IconsResource.getImageIcon("action.followup"));

        panel = new GlobalAuditPanel(moAccess);

        getContentPane().add(panel, BorderLayout.CENTER);

        // The minimum size is 900 by 400, while pack sizes the frame from the maximum preferred
        // size set next.
        setMinimumSize(new Dimension(900, 400));
        setPreferredSize(JComponentUtils.MAX_DIMENSION);
        pack();

    }

    @Override
    protected boolean isModified() {
        return panel.isModified();
    }

    @Override
    protected boolean commit() {
        try {
            return panel.commit();
        } catch (Exception ex) {
            // A failing panel commit is shown to the user and reported as false to the inherited
            // caller.
            ExceptionDialog.showException(ex);
        }
        return false;
    }

}
