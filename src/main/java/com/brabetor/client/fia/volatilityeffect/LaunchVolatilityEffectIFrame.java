/*
 * Builds the internal frame where the user picks a date range and launches the volatility effect
 * batch. The frame embeds a LaunchVolatilityEffectPanel and swaps the inherited command bar for an
 * Execute button plus Close. Execute calls the panel's commit, which checks the dates and then
 * calls back into the nested handler. The handler runs the batch through FIABatchWrapper while the
 * frame shows its busy state.
 */
package com.brabetor.client.fia.volatilityeffect;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.fia.FIABatchWrapper;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIInternalFrame;
import com.brabetor.gui.GUIUtils;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.JButton;

/**
 * IFrame for the Launch Volatility Effect Entry
 */
public class LaunchVolatilityEffectIFrame extends ATRInternalFrame {

    private final LaunchVolatilityEffectPanel panel;

    public LaunchVolatilityEffectIFrame(ManagedObject activeTechUnitRightMo, ManagedObject activeTechCodeMo) {
        super(activeTechUnitRightMo, activeTechCodeMo);
        setTitle(ATRResource.getString("compute.volatility.effect"));

        // The handler keeps this frame for the busy indicator and the user id for the batch call.
        // The panel calls it only after its own date checks pass.
        panel = new LaunchVolatilityEffectPanel(moAccess, new LaunchVolatilityEffectActionHandler(this, moAccess.getUserId()));
        getContentPane().add(panel, BorderLayout.CENTER);
        // Clears the buttons the base frame put in the command bar, so only Execute and Close are
        // left.
        pnCommand.removeAll();

        JButton runButton = new JButton(ATRResource.getString("button.Execute"), IconsResource.getImageIcon("execute-icon-btn"));
        // Validation and launch live in the panel's commit, not in this frame's commit, which
        // always returns false.
        runButton.addActionListener(e -> panel.commit());

        pnCommand.add(runButton);
        pnCommand.add(btClose);
        btClose.setVisible(true);

        setFrameIcon(IconsResource.getImageIcon("action_treatment"));

        // Minimum and preferred size are the same 450x120, and resizing and maximizing are turned
        // off, so the frame keeps this size.
        setMinimumSize(new Dimension(450, 120));
        setPreferredSize(new Dimension(450, 120));
        pack();
        setMaximizable(false);
        setResizable(false);
    }

    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }

    private static class LaunchVolatilityEffectActionHandler implements LaunchVolatilityEffectPanel.ActionHandler {
        private final GUIInternalFrame frame;
        private final int userId;

        private LaunchVolatilityEffectActionHandler(LaunchVolatilityEffectIFrame launchVolatilityEffectIFrame, int userId) {
            this.frame = launchVolatilityEffectIFrame;
            this.userId = userId;
        }

        /**
         * Runs the batch on the calling thread, which is the Swing event thread when Execute is
         * clicked. Busy mode is switched off on both the success path and the exception path, and
         * any failure is shown in an ExceptionDialog instead of being thrown back to the panel.
         */
        public void launchVolatilityEffect(final Date beginDate, final Date endDate) {
            try {
                GUIUtils.busyOn(frame);
                FIABatchWrapper.getInstance().launchVolatilityEffect(beginDate, endDate, userId);
                GUIUtils.busyOff(frame);
            } catch (Exception ex) {
                GUIUtils.busyOff(frame);
                ExceptionDialog.showException(ex);
            }
        }
    }
}
