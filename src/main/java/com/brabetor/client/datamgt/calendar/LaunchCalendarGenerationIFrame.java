/*
 * Internal frame that hosts LaunchCalendarGenerationPanel and starts calendar generation. The
 * Execute button calls the panel's commit. The panel is given a handler that passes the calendar
 * code, date range and the two flags to DataMgtBatchWrapper with the current user's id, and shows
 * the frame as busy during the call. The frame keeps no edits of its own.
 */
package com.brabetor.client.datamgt.calendar;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.datamgt.DataMgtBatchWrapper;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.framemanager.genericframefunctor.FrameInit;
import com.brabetor.client.framemanager.genericframefunctor.FrameName;
import com.brabetor.client.framemanager.genericframefunctor.FrameParameter;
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

public class LaunchCalendarGenerationIFrame extends ATRInternalFrame {
    private final LaunchCalendarGenerationPanel panel;

    /**
     * No-argument entry point for the frame framework; it uses the calendar unit right and the
     * calendar generation screen code.
     */
    @FrameBuilder
    public LaunchCalendarGenerationIFrame() {
        this(TechUnitRightType.CALENDAR, ScreenCodesType.CALENDAR_GENERATION_RUN);
    }
    @FrameName public static String getFrameTitle() {
        return ATRResource.getString("calendar.generation");
    }

    public LaunchCalendarGenerationIFrame(ManagedObject unitRightMo, ManagedObject codeMo) {
        super(unitRightMo, codeMo);
        setTitle(ATRResource.getString("calendar.generation"));

        // The handler captures this frame, to mark it busy, and the user id read from moAccess
        // when the frame is built.
        panel = new LaunchCalendarGenerationPanel(moAccess, new CalendarGenerationHandler(this, moAccess.getUserId()));

        this.getContentPane().add(panel, BorderLayout.CENTER);

        // The command bar is rebuilt to hold only Execute and Close, and Close takes the Cancel
        // button's icon.
        pnCommand.removeAll();
        JButton runButton = new JButton(ATRResource.getString("button.Execute"), IconsResource.getImageIcon("execute-icon-btn"));
        runButton.addActionListener(e->panel.commit());
        pnCommand.add(runButton);
        pnCommand.add(btClose);

        btClose.setVisible(true);
        btClose.setIcon(btCancel.getIcon());
        
        setFrameIcon(IconsResource.getImageIcon("action_treatment"));

        // Fixed at 450 by 220, which is set as both the minimum and the preferred size before
        // packing, and the frame can be neither maximized nor resized.
        Dimension preferredSize = new Dimension(450, 220);
        setMinimumSize(preferredSize);
        setPreferredSize(preferredSize);
        pack();
        setMaximizable(false);
        setResizable(false);
    }

    @FrameInit
    public void initialiseSelection(@FrameParameter("calendarId") Integer calendarId) {
        panel.initialiseSelection(calendarId);
    }

    @Override
    protected boolean isModified() {
        return false;
    }

    @Override
    protected boolean commit() {
        return false;
    }

    private static class CalendarGenerationHandler implements LaunchCalendarGenerationPanel.ActionHandler {
        private final ATRInternalFrame frame;
        private final int userId;

        private CalendarGenerationHandler(ATRInternalFrame parent, int userId) {
            this.frame = parent;
            this.userId = userId;
        }

        @Override public void launchCalendarGeneration(String calendarCode, Date fromDate, Date toDate, boolean remakeCalculation, boolean acceptGap) {
            try {
                // busyOff is called on both paths, so the frame leaves the busy state even when
                // the batch call throws. The exception is then shown in a dialog and not passed
                // on.
                GUIUtils.busyOn(frame);
                DataMgtBatchWrapper.getInstance().launchCalendarGeneration(calendarCode, fromDate, toDate, remakeCalculation, acceptGap, this.userId);
                GUIUtils.busyOff(frame);
            } catch (Exception ex) {
                GUIUtils.busyOff(frame);
                ExceptionDialog.showException(ex);
            }
        }
    }
}
