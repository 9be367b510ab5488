/*
 * Tracks batch treatment executions reported through the BatchLauncher listener callbacks and
 * shows their state on a status-bar icon and balloon tooltip. A launched id goes into both
 * alertList and waitingList. A running notice removes it from waitingList. An end notice hands the
 * finished object to the FinishedProcessesContainer, may show an end dialog, and then removes the
 * id from both lists. The running count is alertList size minus waitingList size, and each
 * callback calls refresh, which sets the icon to rotating, blinking or still and rebuilds the
 * tooltip on the event thread. A small window pops up when a treatment is requested and is hidden
 * by a 500 ms timer.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.batch.BatchLauncher;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.MyProcessControlFrameType;
import com.brabetor.client.framemanager.types.ProcessInProgressFrameType;
import com.brabetor.client.panels.statusbar.StatusBarTooltips;
import com.brabetor.client.tech.processes.utils.FinishedProcessesContainer;
import com.brabetor.client.tech.processes.utils.UpdateStatusBarTooltip;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.icon.BlinkingIcon;
import com.brabetor.gui.mo.JHyperLinkLabel;
import com.brabetor.gui.mo.LabelHyperLinkFunctor;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.border.EtchedBorder;

public class BatchTreatmentHandler implements BatchLauncher.BatchListener, UpdateStatusBarTooltip {

	/**
	 * Ids of launched executions that have not ended yet, whether waiting or running; changes to
	 * both lists in the callbacks are made while holding this list's lock.
	 */
	private final List<Long> alertList = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Ids that are launched but not yet reported running; the gap between the two list sizes is
	 * read as the running count.
	 */
	private final List<Long> waitingList = Collections.synchronizedList(new ArrayList<>());

	private final JWindow window;

	/**
	 * Hides the in-progress window 500 ms after the latest restart.
	 */
	private final Timer timer;

	private final BlinkingIcon tooltipLabel;

	private final Frame parent;

	private final MoAccess moAccess;

	private final FinishedProcessesContainer finishedProcessesContainer;

	private final boolean activateEndDialogBox;

	public BatchTreatmentHandler(BlinkingIcon tooltipJLabel, FinishedProcessesContainer finishedProcessesContainer, boolean activateEndDialogBox,
			MoAccess moAccess) {
		this.finishedProcessesContainer = finishedProcessesContainer;
		// Registers this handler with the container as its UpdateStatusBarTooltip listener.
		this.finishedProcessesContainer.setEventListener(this);
		this.activateEndDialogBox = activateEndDialogBox;
		// Walks up from the label to its enclosing Frame, which becomes the owner of end dialogs.
		this.parent = getParentFrameForComponent(tooltipJLabel);
		this.tooltipLabel = tooltipJLabel;
		this.moAccess = moAccess;
		moAccess.loadCurrenciesWithValuationPoint();

		this.window = new JWindow();
		// The popup is built and packed once here; batchTreatmentAsked only recentres and shows it
		// again.
		window.setContentPane(createProcessInProgressPanel());
		window.pack();

		this.timer = new Timer(500, evt -> window.setVisible(false));

		tooltipJLabel.addMouseListener(new MouseAdapter() {

			@Override
			public void mouseClicked(MouseEvent event) {
				// A double click also delivers a click with count 1 first, so the balloon is shown
				// before the frame opens; opening the frame needs batch-control rights.
				if (event.getClickCount() == 1) {
					StatusBarTooltips.getInstance().showTreatmentProgressBalloonTip(tooltipLabel, createToolTipPanel(), true);
				}
				if (event.getClickCount() == 2 && BatchTreatmentHandler.this.moAccess.isAccessible(TechUnitRightType.BATCH_CONTROL)) {
					FrameManager.open(ProcessInProgressFrameType.frameMo());
				}
			}
		});
	}

	@Override
	public void batchTreatmentAsked() {
		// Swing components are touched only on the event thread; restarting the timer keeps the
		// popup up for 500 ms after the last request.
		SwingUtilities.invokeLater(() -> {
			GUIUtils.centerWindow(window);
			window.setVisible(true);
			timer.restart();
		});
	}

	// status bar's managing related methods

	@Override
	public void batchTreatmentLaunched(long treatmentExecId) {
		// Both lists are changed under one lock so getRunningProcessCount never sees the id in
		// only one of them.
		synchronized (alertList) {
			alertList.add(treatmentExecId);
			waitingList.add(treatmentExecId);
		}
		refresh(false);
	}

	@Override
	public void batchTreatmentRunning(long treatmentExecId) {
		// Leaving waitingList raises the running count by one: with 3 alerts and 2 waiting,
		// running goes from 1 to 2.
		waitingList.remove(treatmentExecId);
		refresh(false);
	}

	@Override
	public void batchTreatmentEnded(ManagedObject treatmentExecMo) {
		Long treatmentExecId = treatmentExecMo.get(TreatmentExecType.ID);

		// The finished process is recorded before the dialog appears and before the id leaves the
		// lists, so the next refresh already counts it as finished.
		finishedProcessesContainer.addNewFinishedProcess(treatmentExecMo, moAccess);
		showBatchEndDialog(treatmentExecMo);

		synchronized (alertList) {
			alertList.remove(treatmentExecId);
			waitingList.remove(treatmentExecId);
		}
		// Passes true so the balloon is forced on completion; launch and running updates pass
		// false.
		refresh(true);
	}

	private void showBatchEndDialog(ManagedObject treatmentExecMo) {
		if (activateEndDialogBox) {
			BatchEndDialog endDialog = BatchEndDialog.create(parent, moAccess, treatmentExecMo);
			GUIUtils.centerWindow(endDialog);
			endDialog.setVisible(true);
		}
	}

	private String getProcessesFinishedLabel() {
		return ATRResource.getMessage("batch.BatchTreatmentHandler.xTreatments.finished", finishedProcessesContainer.getRootProcessCount());
	}

	private String getProcessesRunningLabel() {
		return ATRResource.getMessage("batch.BatchTreatmentHandler.xTreatments.running", getRunningProcessCount());
	}

	private String getProcessesWaitingLabel() {
		return ATRResource.getMessage("batch.BatchTreatmentHandler.xTreatments.waiting", waitingList.size());
	}

	private String getProcessesFinishedOkLabel() {
		return ATRResource.getMessage("batch.BatchTreatmentHandler.xTreatments.finished.ok", finishedProcessesContainer.getRootExecOkCount());
	}

	private String getProcessesFinishedWarningLabel() {
		return ATRResource.getMessage("batch.BatchTreatmentHandler.xTreatments.finished.warning", finishedProcessesContainer.getRootExecWarningCount());
	}

	private String getProcessesFinishedErrorLabel() {
		return ATRResource.getMessage("batch.BatchTreatmentHandler.xTreatments.finished.error", finishedProcessesContainer.getRootExecErrorCount());
	}

	@Override
	public void refresh(boolean forceShow) {
		// Idle case, with nothing waiting or running: blink if any finished results remain,
		// otherwise stay still.
		if (waitingList.isEmpty() && getRunningProcessCount() == 0) {
			if (finishedProcessesContainer.getRootProcessCount() > 0) {
				// some finished processes
				tooltipLabel.stopRotation();
				tooltipLabel.startBlinking();
			} else {
				// No processes: that's all, folks.
				tooltipLabel.stopRotation();
				tooltipLabel.stopBlinking();
			}
		} else {
			tooltipLabel.stopBlinking();
			// Rotation mode 0 when treatments are only waiting, 1 once at least one is running.
			tooltipLabel.startRotation(getRunningProcessCount() == 0 ? 0 : 1);
		}

		// Rebuilt on the event thread because refresh is called from the listener callbacks.
		SwingUtilities.invokeLater(() -> StatusBarTooltips.getInstance().showTreatmentProgressBalloonTip(tooltipLabel, createToolTipPanel(), forceShow));
	}

	private JPanel createToolTipPanel() {
		GUIGridPanelBuilder builder = GUIGridPanelBuilder.init();
		JLabel waitingLabel = new JLabel(getProcessesWaitingLabel());
		JComponent runningComponent;
		// The running line becomes a link to the in-progress frame only with BATCH_CONTROL. The
		// finished line links to the process-control frame only with BATCH_NOTIFICATION.
		if (!moAccess.isAccessible(TechUnitRightType.BATCH_CONTROL)) {
			runningComponent = new JLabel(getProcessesRunningLabel());
		} else {
			runningComponent = new JHyperLinkLabel(null, getProcessesRunningLabel(),
					new ProcessLabelHyperLinkFunctor(getProcessesRunningLabel(), ProcessInProgressFrameType.frameMo()));
		}
		JComponent finishedComponent;
		if (!moAccess.isAccessible(TechUnitRightType.BATCH_NOTIFICATION)) {
			finishedComponent = new JLabel(getProcessesFinishedLabel());
		} else {
			finishedComponent = new JHyperLinkLabel(null, getProcessesFinishedLabel(),
					new ProcessLabelHyperLinkFunctor(getProcessesFinishedLabel(), MyProcessControlFrameType.frameMo()));
		}
		JLabel okLabel = new JLabel(getProcessesFinishedOkLabel());
		JLabel warningLabel = new JLabel(getProcessesFinishedWarningLabel());
		JLabel errorLabel = new JLabel(getProcessesFinishedErrorLabel());
		okLabel.setForeground(Color.GREEN.darker());
		warningLabel.setForeground(Color.ORANGE.darker());
		errorLabel.setForeground(Color.RED);
		// Six rows: waiting, running and finished, then the ok, warning and error counts indented
		// by a 20-pixel left inset.
		JPanel toolTipPanel = builder.add(waitingLabel).newRow().add(runningComponent).newRow().add(finishedComponent).newRow().add(okLabel, new Insets(0, 20, 0, 0))
				.newRow().add(warningLabel, new Insets(0, 20, 0, 0)).newRow().add(errorLabel, new Insets(0, 20, 0, 0)).newRow().getPanel();
		// No border and not opaque, so the balloon's own background and frame show through.
		toolTipPanel.setBorder(null);
		toolTipPanel.setOpaque(false);
		return toolTipPanel;
	}

	private int getRunningProcessCount() {
		synchronized (alertList) {
			// Running equals not-ended minus waiting: 5 alerts with 2 waiting gives 3 running.
			return alertList.size() - waitingList.size();
		}
	}

	private JPanel createProcessInProgressPanel() {
		JPanel panel = new JPanel();

		panel.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED), BorderFactory.createEmptyBorder(20, 20, 20, 20)));

		// -- Layout ----------------------------------------------------------

		panel.setLayout(new BorderLayout());

		JLabel label = new JLabel();
		label.setText(ATRResource.getString("label.treatment-inprogress") + "...");
		label.setIcon(IconsResource.getImageIcon("batch.progress0"));

		panel.add(label, BorderLayout.CENTER);

		return panel;
	}

	/**
	 * Recurses up the parent chain and falls back to the JOptionPane root frame when no Frame
	 * ancestor exists, for example when the label is not yet in a window.
	 */
	private Frame getParentFrameForComponent(Component parent) {
		if (parent == null) {
			return JOptionPane.getRootFrame();
		} else if (parent instanceof Frame) {
			return (Frame) parent;
		} else {
			return getParentFrameForComponent(parent.getParent());
		}
	}

	/**
	 * Link behaviour for tooltip lines: the line is always a blue link, its tooltip is the given
	 * text, pressing it opens the given frame, and the Field argument is ignored.
	 */
	private static class ProcessLabelHyperLinkFunctor implements LabelHyperLinkFunctor {

		private final String tooltip;
		private final ManagedObject frameMo;

		private ProcessLabelHyperLinkFunctor(String tooltip, ManagedObject frameMo) {
			this.tooltip = tooltip;
			this.frameMo = frameMo;
		}

		@Override
		public boolean requiredHyperLink(Field field) {
			return true;
		}

		@Override
		public Color getForegroundColor(Field field) {
			return Color.BLUE;
		}

		@Override
		public String getTooltip(Field field) {
			return tooltip;
		}

		@Override
		public void processLinkPressed(Field field) {
			FrameManager.open(frameMo);
		}

		/**
		 * Free-typo links do nothing here.
		 */
		@Override
		public void processFreeTypoLinkPressed(Field field, Integer typogenTypeId) {
		}

		@Override
		public boolean isEnabled() {
			return true;
		}
	}
}
