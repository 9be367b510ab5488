/*
 * An internal frame that launches a returns consistency check and shows its outcome in extra tabs
 * next to the launch tab. execute removes the tabs left from the previous run, then calls launch
 * on the parameters panel, which was built with the nested ActionHandler. The handler runs the
 * operation on a worker thread while a progress glass pane is shown. Afterwards, on the event
 * thread, it adds a results tab and a messages tab when there is content for them, and restores
 * the launch controls.
 */
package com.brabetor.attrib.client.panels.check.returnconsistency;

import com.brabetor.attrib.client.frames.LaunchInternalWithWatingPanelFrame;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnLauncherPanel;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.interfaces.returnconsistency.operations.ReturnsConsistencyCheckOperationContext;
import com.brabetor.metamodel.returnconsistency.ReturnsConsistencyCheckType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ReturnsConsistencyCheckIFrame extends LaunchInternalWithWatingPanelFrame {
    /**
     * Used both as preferred and minimum size, so the frame cannot be shrunk below 1000 by 630.
     */
    private final static Dimension PREFERRED_SIZE = new Dimension(1000, 630);
    /**
     * The launch tab is the first tab added, and every result tab comes after it.
     */
    private final static int LAUNCH_PANEL_INDEX = 0;

    private final ReturnsConsistencyCheckLaunchPanel parametersPanel;
    private final JTabbedPane checkTabbedPane;

    public ReturnsConsistencyCheckIFrame(ManagedObject unitRight, ManagedObject codeMo) {
        super(unitRight, codeMo, new InfiniteProgressPanel());
        this.setTitle(ATRResource.getString("returns.consistency.check"));
        this.parametersPanel = new ReturnsConsistencyCheckLaunchPanel(moAccess, new ReturnsConsistencyCheckActionHandler(), isRightReadOnly);
        addToLaunchPanel(parametersPanel);
        checkTabbedPane = GuiTabbedPanelBuilder.initHorizontal()
                .add(ATRResource.getString("totalReturnAndStatistics.simulation.launch.panel"), launchPanel)
                .getPanel();
        // The execute button only makes sense on the launch tab, so it is hidden whenever a result
        // or message tab is selected.
        checkTabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent changeEvent) {
                JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();
                if (sourceTabbedPane.getSelectedIndex() != LAUNCH_PANEL_INDEX) {
                    getBtnExecute().setVisible(false);
                } else {
                    getBtnExecute().setVisible(true);
                }
            }
        });
        getContentPane().add(checkTabbedPane, BorderLayout.CENTER);
        this.setFrameIcon(IconsResource.getImageIcon("simulationTotalReturn"));
        this.setPreferredSize(PREFERRED_SIZE);
        this.setMinimumSize(PREFERRED_SIZE);
        this.setMaximizable(true);
        this.setResizable(true);
        pack();
    }

    @Override
    protected boolean execute() {
        // drop the result tabs of the previous run, keep the launch tab
        int tabCount = checkTabbedPane.getTabCount();
        // Every removal shifts the later tabs down, so index 1 is removed tabCount minus one
        // times; with three tabs, two removals leave only the launch tab.
        for (int i = 1; i < tabCount; i++) {
            checkTabbedPane.removeTabAt(1);
        }
        try {
            parametersPanel.launch();
            return true;
        } catch (TotalReturnLauncherPanel.CheckException ex) {
            // A failed input check shows a warning and returns false instead of starting the
            // operation.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Missing input", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    public void dispose() {
        // The parameters panel is released before the frame's own disposal.
        parametersPanel.dispose();
        super.dispose();
    }

    protected class ReturnsConsistencyCheckActionHandler implements ReturnsConsistencyCheckLaunchPanel.ActionHandler {

        /**
         * Packs all launch parameters, together with the frame's locale, into one operation
         * context that the worker thread fills with messages and results.
         */
        public void launchReturnsConsistencyCheck(final Integer entityTypeId, final Integer entityId, Date beginDate, final Date endDate, final Integer[] periodIds, final Integer periodLotId, double threshold, final boolean checkBenchmark, final boolean useBaseCurrency, final boolean checkTotalReturn, final boolean checkComposite, final boolean checkEqa) {
            final ReturnsConsistencyCheckOperationContext context = new ReturnsConsistencyCheckOperationContext(entityTypeId, entityId, beginDate, endDate, periodIds, periodLotId, threshold, checkBenchmark, useBaseCurrency, checkTotalReturn, checkComposite, checkEqa, getLocale());
            // Switches to the glass pane card and disables execute so a second launch cannot start
            // while this one runs.
            launchPanelCardLayout.show(launchPanel, "PARARMETERS_GLASS_PANE");
            getBtnExecute().setEnabled(false);
            // The operation runs on this worker thread; Swing components are updated on the
            // event thread once it ends, whether or not it succeeded.
            new Thread(new Runnable() {
                public void run() {
                    getParametersGlassPanePanel().start();
                    try {
                        moAccess.runOperation(context);
                    } finally {
                        getParametersGlassPanePanel().stop();
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                try {
                                    List<Message> messages = context.getMessages();
                                    MoSet resultsMoSet = context.getResultsMoSet();

                                    // A results tab is added only when the result set holds at
                                    // least one consistency check object.
                                    if (resultsMoSet != null && !resultsMoSet.getAll(ReturnsConsistencyCheckType.INSTANCE).isEmpty()) {
                                        final ReturnsConsistencyCheckResultsPanel returnsConsistencyCheckResultsPanel = new ReturnsConsistencyCheckResultsPanel(resultsMoSet, moAccess);
                                        checkTabbedPane.addTab(ATRResource.getString("returns.consistency.check.result.panel"), returnsConsistencyCheckResultsPanel);
                                    }

                                    if (messages != null && !messages.isEmpty()) {
                                        final ReturnsConsistencyCheckMessagesPanel returnsConsistencyCheckMessagesPanel = new ReturnsConsistencyCheckMessagesPanel(messages, moAccess);
                                        checkTabbedPane.addTab(ATRResource.getString("returns.consistency.check.result.messages"), returnsConsistencyCheckMessagesPanel);
                                    }

                                    // After any tab is added, the first one after the launch tab
                                    // is selected: the results tab if it was added, otherwise the
                                    // messages tab.
                                    if (checkTabbedPane.getTabCount() > 1) {
                                        checkTabbedPane.setSelectedIndex(1);
                                    }
                                } finally {
                                    // Runs even if building a tab fails, so execute is always
                                    // re-enabled and the parameters card shown again.
                                    getBtnExecute().setEnabled(true);
                                    launchPanelCardLayout.show(launchPanel, "PARAMETERS_PANEL");
                                }
                            }
                        });
                    }
                }
            }).start();
        }
    }
}
