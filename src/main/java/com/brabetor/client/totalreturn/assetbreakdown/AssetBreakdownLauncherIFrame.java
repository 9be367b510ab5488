/*
 * Internal frame that starts an asset breakdown batch job from the choices made in an
 * AssetBreakdownLauncherPanel. The OK button is relabelled Execute, and pressing it goes through
 * commit. Commit validates the panel and shows a warning if input is missing; otherwise it sends
 * entity id, entity type id, lot flag, date and user id to TotalReturnBatchWrapper while the frame
 * is marked busy. Commit returns false on every path, and isModified always reports true.
 */
package com.brabetor.client.totalreturn.assetbreakdown;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.client.totalreturn.TotalReturnBatchWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JOptionPane;

public class AssetBreakdownLauncherIFrame extends ATRInternalFrame {

    private final AssetBreakdownLauncherPanel panel;

    public AssetBreakdownLauncherIFrame() {
        this(TechUnitRightType.LAUNCH_ASSET_BREAKDOWN, ScreenCodesType.REPORTING_ASSET_BREAKDOWN_RUN);
    }

    public AssetBreakdownLauncherIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // The panel receives the frame's moAccess, and its constructor loads the portfolios, lots
        // and settings it needs.
        this.panel = new AssetBreakdownLauncherPanel(moAccess);
        setTitle(ATRResource.getString("assetAllocationLauncher"));
        setFrameIcon(IconsResource.getImageIcon("action.running"));
        getContentPane().add(panel, BorderLayout.CENTER);
        getBtOk().setText(ATRResource.getString("button.Execute"));
        getBtOk().setIcon(IconsResource.getImageIcon("execute-icon-btn"));
        getBtCancel().setVisible(false);
        getBtClose().setVisible(true);
        pack();
        // The minimum size is set after pack, so the packed size stays as computed unless it falls
        // below 400 by 300.
        setMinimumSize(new Dimension(400, 300));
        setMaximizable(false);
        setResizable(false);
    }

    @Override
    protected boolean isModified() {
        return true;
    }

    @Override
    protected boolean commit() {
        try {
            // Validation runs before the busy state starts, so a missing date or selection only
            // produces the warning and no job is launched.
            panel.checkDataReady();
        } catch (AssetBreakdownLauncherPanel.CheckException e) {
            JOptionPane.showMessageDialog(this, e.getMessage(), "Missing input", JOptionPane.WARNING_MESSAGE);
            return false;
        }
        try {
            GUIUtils.busyOn(this);
            // The job id returned by the wrapper is discarded here.
            TotalReturnBatchWrapper.getInstance().launchAssetBreakdown(panel.getEntityId(), panel.getEntityTypeId(), panel.isPortfolioLot(), panel.getSelectedDate(),moAccess.getUserId());
            GUIUtils.busyOff(this);
        } catch (Exception ex) {
            // busyOff appears in both branches, so the busy indicator is cleared whether the
            // launch succeeds or throws.
            GUIUtils.busyOff(this);
            ExceptionDialog.showException(ex);
        }
        // Returns false after a successful launch as well as after a failure.
        return false;
    }

}
