/*
 * Hosts the guise indicator launcher in an internal frame: it wraps a GuiseIndicatorLauncherPanel
 * and runs the panel's commit when the frame executes. The panel collects a date and a target and
 * passes them to an ActionHandler. By default that is the nested handler, which sends the request
 * to the TotalReturnBatchWrapper singleton with the current user's id. Callers can supply their
 * own handler through the first constructor instead.
 */
package com.brabetor.client.totalreturn.guise;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.client.totalreturn.TotalReturnBatchWrapper;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

public class GuiseIndicatorLauncherIFrame extends LaunchInternalFrame {

    private GuiseIndicatorLauncherPanel panel;

    /**
     * Uses the fixed launch right and screen code for guise indicators; the given handler takes
     * the place of the default batch handler.
     */
    public GuiseIndicatorLauncherIFrame(GuiseIndicatorLauncherPanel.ActionHandler actionHandler) {
        super(TechUnitRightType.LAUNCH_GUISE, ScreenCodesType.CALCULATIONS_GUISE_INDICATORS_RUN);
        init(actionHandler);
    }

    public GuiseIndicatorLauncherIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        // The default handler is built after super(...) has run, because it needs the user id
        // taken from the inherited moAccess.
        init(new GuiseIndicatorActionHandler(this, moAccess.getUserId()));
    }

    private void init(GuiseIndicatorLauncherPanel.ActionHandler actionHandler) {
        setTitle(ATRResource.getString("guiseIndicatorLauncher"));
        // The panel gets the frame's moAccess and read-only flag, so its editors are created with
        // the same read-only state as the frame.
        panel = new GuiseIndicatorLauncherPanel(moAccess, actionHandler, isRightReadOnly);
        getContentPane().add(panel, BorderLayout.CENTER);
        setFrameIcon(IconsResource.getImageIcon("action_treatment"));

        // The preferred size of 600x200 is set before pack(), so pack() sizes the frame to it.
        setPreferredSize(new Dimension(600, 200));
        setMaximizable(true);
        setResizable(true);
        pack();
    }

    /**
     * Delegates to the panel, which checks the input and calls the handler; the panel's return
     * value is passed back unchanged.
     */
    protected boolean execute() {
        return panel.commit();
    }

    /**
     * Calls the batch wrapper on the calling thread and marks the frame busy for that time. Any
     * exception is shown in a dialog rather than thrown on, and busyOff sits in finally so the
     * busy state is cleared even when the launch fails.
     */
    private static class GuiseIndicatorActionHandler implements GuiseIndicatorLauncherPanel.ActionHandler {

        private final LaunchInternalFrame frame;
        private final int userId;

        private GuiseIndicatorActionHandler(LaunchInternalFrame frame, int userId) {
            this.frame = frame;
            this.userId = userId;
        }

        public void launchOnShareGroup(ManagedObject shareGroup, Date date) {
            try {
                GUIUtils.busyOn(frame);
                // Only the group's ID is sent to the batch, together with the date and the user
                // id.
                TotalReturnBatchWrapper.getInstance().launchGuiseIndicatorOnShareGroup(shareGroup.get(SettingGroupType.ID), date, userId);
            } catch (Exception e) {
                ExceptionDialog.showException(e);
            } finally {
                GUIUtils.busyOff(frame);
            }

        }

        public void launchOnPortfolio(ManagedObject attrPtfRef, Date date) {
            try {
                GUIUtils.busyOn(frame);
                TotalReturnBatchWrapper.getInstance().launchGuiseIndicatorOnPortfolio(attrPtfRef.get(PortfolioType.ID), date, userId);
            } catch (Exception e) {
                ExceptionDialog.showException(e);
            } finally {
                GUIUtils.busyOff(frame);
            }
        }

    }
}
