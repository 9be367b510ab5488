/*
 * Builds the internal frame that launches yield-curve generation runs. It hosts a
 * LaunchYieldCurvePanel and replaces the inherited command bar with Help, Execute and Close.
 * Execute calls the panel's commit, which checks the period and the scope and then calls one
 * method of the nested CurveActionHandler. That handler passes the request, with the user id, to
 * DataMgtBatchWrapper while the frame shows a busy state, and shows any exception in a dialog.
 */
package com.brabetor.client.datamgt.curves;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.ATRInternalFrame;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIUtils;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.JButton;

public class LaunchYieldCurveIFrame extends ATRInternalFrame {
    private final LaunchYieldCurvePanel panel;

    public LaunchYieldCurveIFrame() {
        // Passes the launch right and the precalculated valuation-run screen code as the two
        // ManagedObject arguments of the main constructor.
        this(TechUnitRightType.LAUNCH_YIELD_CURVE, ScreenCodesType.IMPORT_PRECALCUL_YC_VALUATION_RUN);
    }

    /**
     * Creation du frame principal
     */
    public LaunchYieldCurveIFrame(ManagedObject userDomain_, ManagedObject screenCode_) {
        super(userDomain_, screenCode_);

        setTitle(ATRResource.getString("yieldCurve.calculation"));

        // The handler keeps this frame for the busy state and the user id read once here, so every
        // launch is tagged with the user who opened the frame.
        panel = new LaunchYieldCurvePanel(moAccess, new CurveActionHandler(this, moAccess.getUserId()));

        getContentPane().add(panel, BorderLayout.CENTER);

        // Clears the inherited buttons so that only Help, Execute and Close remain, in that order.
        pnCommand.removeAll();

        final JButton runButton = new JButton(ATRResource.getString("button.Execute"), IconsResource.getImageIcon("execute-icon-btn"));
        runButton.addActionListener(event -> panel.commit());

        pnCommand.add(btHelp);
        pnCommand.add(runButton);
        pnCommand.add(btClose);

        btClose.setVisible(true);
        // Close is shown with the cancel button's icon.
        btClose.setIcon(btCancel.getIcon());

        setFrameIcon(IconsResource.getImageIcon("action_treatment"));

        // Minimum and preferred size are equal and resizing is turned off below, so the frame
        // stays at 600 by 330 after pack.
        setMinimumSize(new Dimension(600, 330));
        setPreferredSize(new Dimension(600, 330));

        pack();

        setMaximizable(false);
        setResizable(false);

        setHelpIDProvider(panel.getHelpIDProvider());
    }

    /**
     * The frame's own isModified and commit always return false; the real commit is the panel's,
     * reached through the Execute button.
     */
    protected boolean isModified() {
        return false;
    }

    protected boolean commit() {
        return false;
    }

    public void setCurveMo(ManagedObject curveMo) {
        panel.setCurveMo(curveMo);
    }

    /**
     * Bridges the panel's callbacks to the batch wrapper, tagging each launch with the user id
     * given at construction.
     */
    private static class CurveActionHandler implements LaunchYieldCurvePanel.ActionHandler {
        private final ATRInternalFrame frame;
        private final int userId;

        private CurveActionHandler(ATRInternalFrame parent, int userId_) {
            frame = parent;
            userId = userId_;
        }

        @Override
        public void launchOnCurveType(int[] curveTypes, Date fromDate, Date toDate) {
            try {
                GUIUtils.busyOn(frame);

                DataMgtBatchWrapper.getInstance().launchCurveGenerationOnCurveType(curveTypes, fromDate, toDate, userId);

                // busyOff runs both here and in the catch block, so the busy state is cleared
                // whether the batch call returns or throws.
                GUIUtils.busyOff(frame);
            } catch (Exception ex) {
                GUIUtils.busyOff(frame);
                ExceptionDialog.showException(ex);
            }
        }

        @Override
        public void launchOnLotCurves(Integer entityId, Date fromDate, Date toDate) {
            try {
                GUIUtils.busyOn(frame);
                DataMgtBatchWrapper.getInstance().launchCurveGenerationOnLotCurves(entityId, fromDate, toDate, userId);
                GUIUtils.busyOff(frame);
            } catch (Exception ex) {
                GUIUtils.busyOff(frame);
                ExceptionDialog.showException(ex);
            }
        }

        @Override
        public void launchOnCurve(Integer entityId, Date fromDate, Date toDate) {
            try {
                GUIUtils.busyOn(frame);
                DataMgtBatchWrapper.getInstance().launchCurveGenerationOnCurve(entityId, fromDate, toDate, userId);
                GUIUtils.busyOff(frame);
            } catch (Exception ex) {
                GUIUtils.busyOff(frame);
                ExceptionDialog.showException(ex);
            }
        }
    }
}
