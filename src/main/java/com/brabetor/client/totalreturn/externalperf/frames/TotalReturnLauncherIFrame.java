/*
 * Launches total-return calculations from a launcher panel, using either a caller-supplied action
 * handler or the inner handler that sends each request to the batch wrapper with the current
 * user's id. execute() asks the panel to launch. A CheckException from the panel becomes a warning
 * dialog and a false result, and other exceptions propagate. The inner handler marks the frame
 * busy around each batch call and clears it on both success and failure. dispose releases the
 * panel before the frame itself.
 */
package com.brabetor.client.totalreturn.externalperf.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.client.totalreturn.TotalReturnBatchWrapper;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnLauncherPanel;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.gui.GUIInternalFrame;
import com.brabetor.gui.GUIUtils;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.totalreturn.types.TROption;
import com.brabetor.metamodel.misc.ScreenCodesType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JOptionPane;

public class TotalReturnLauncherIFrame extends LaunchInternalFrame {
	private TotalReturnLauncherPanel panel;

	public TotalReturnLauncherIFrame(TotalReturnLauncherPanel.ActionHandler totalReturnActionHandler) {
		super(TechUnitRightType.LAUNCH_TOTAL_RETURN, ScreenCodesType.CALCULATIONS_TOTAL_RETURN_AND_STATISTICS_RUN);

		init(totalReturnActionHandler);
	}

	public TotalReturnLauncherIFrame(ManagedObject unitRight, ManagedObject codeMo) {
		super(unitRight, codeMo);

		// Both constructors share init; they differ only in rights, screen code and which handler
		// the panel receives.
		init(new TotalReturnActionHandler());
	}

	private void init(TotalReturnLauncherPanel.ActionHandler totalReturnActionHandler) {
		setTitle(ATRResource.getString("externalPerfLauncher"));

		// The panel is read-only when the user's right for this screen is read-only.
		this.panel = new TotalReturnLauncherPanel(moAccess, totalReturnActionHandler, isRightReadOnly);

		getContentPane().add(panel, BorderLayout.CENTER);

		setFrameIcon(IconsResource.getImageIcon("action_treatment"));

		setPreferredSize(new Dimension(700, 570));
		setMaximizable(true);
		setResizable(true);

		pack();
	}

	@Override
	protected boolean execute() {
		try {
			panel.launch();
			// True is returned only when launch finishes without throwing.
			return true;
		} catch (TotalReturnLauncherPanel.CheckException ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Missing input", JOptionPane.WARNING_MESSAGE);
			return false;
		}
	}

	@Override
	public void dispose() {
		// The panel is disposed before the base frame's own disposal.
		panel.dispose();
		super.dispose();
	}

	/**
	 * Default handler for the constructor that takes no handler. Each method maps one date mode,
	 * single or multiple dates, to the matching batch wrapper call.
	 */
	private class TotalReturnActionHandler implements TotalReturnLauncherPanel.ActionHandler{

		private final GUIInternalFrame frame;

		private TotalReturnActionHandler() {
			// Captures the enclosing frame as the target of the busy indicator.
			this.frame = TotalReturnLauncherIFrame.this;
		}

		@Override
		public void launchTotalReturnSingleDate(int entityId, int entityTypeId, CalculationPeriods periods, SingleDate singleDate, TROption options) {
			try {
				GUIUtils.busyOn(frame);

				TotalReturnBatchWrapper.getInstance().launchTotalReturnSingleDate(entityId, entityTypeId, periods, singleDate, options, moAccess.getUserId());

				GUIUtils.busyOff(frame);
			} catch (Exception ex) {
				// busyOff is repeated here so a failing batch call does not leave the frame busy.
				// The error is then shown instead of rethrown.
				GUIUtils.busyOff(frame);
				ExceptionDialog.showException(ex);
			}
		}

		@Override
		public void launchTotalReturnMultiDatesDates(int entityId, int entityTypeId, CalculationPeriods periods, MultiDates multiDates, TROption options) {
			try {
				GUIUtils.busyOn(frame);

				TotalReturnBatchWrapper.getInstance().launchTotalReturnMultiDatesDates(entityId, entityTypeId, periods, multiDates, options, moAccess.getUserId());

				GUIUtils.busyOff(frame);
			} catch (Exception ex) {
				GUIUtils.busyOff(frame);
				ExceptionDialog.showException(ex);
			}
		}
	}
}
