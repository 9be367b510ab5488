/*
 * Internal frame that hosts a DIRetryPanel for one import session, behind the launch-data-import
 * right. It hides Apply and Cancel and shows an Execute button and a Close button. It hands both
 * the modified check and commit to the panel, so committing the frame starts the panel's relaunch.
 */
package com.brabetor.client.di;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

public class DIRetryFrame extends ATRInternalFrame {
    private final DIRetryPanel panel;

    public DIRetryFrame(Integer sessionId) {
        super(TechUnitRightType.LAUNCH_DATA_IMPORT);

        this.getBtApply().setVisible(false);
        this.getBtCancel().setVisible(false);
        this.getBtClose().setVisible(true);
        // Close reuses the hidden Cancel button's icon.
        this.getBtClose().setIcon(getBtCancel().getIcon());
        this.getBtOk().setVisible(true);
        this.getBtOk().setText(ATRResource.getString("button.Execute"));
        this.getBtOk().setIcon(IconsResource.getImageIcon("execute-icon-btn"));
        setTitle(ATRResource.getString("menus.DataImportRetry.name"));
        setFrameIcon(IconsResource.getImageIcon("action.running"));

        panel = new DIRetryPanel(this.moAccess, sessionId);
        getContentPane().add(panel, BorderLayout.CENTER);
        
        pack();
        setMinimumSize(new Dimension(400, 300));
        setMaximizable(false);
        setResizable(false);
    }
    
    @Override
    protected boolean isModified() {
        return panel.isModified();
    }

    @Override
    protected boolean commit() {
        this.panel.commit();
        // Always reports success, because the panel shows launch errors in a dialog instead of
        // returning them.
        return true;
    }
}
