/*
 * Runs total-return simulations and shows their outcome in tabs beside the parameter tab. The
 * first tab holds a card panel that swaps the parameter form for a progress panel while an
 * operation runs. execute() removes earlier result tabs, then asks the form to launch, which calls
 * back into the inner handler with a simulation context for a single date or several dates. The
 * handler runs the operation on a new thread. Back on the Swing event thread, it adds a results
 * tab, a messages tab, both or neither, selects the first added, and restores the form and the
 * Execute button. Execute is visible only while the launch tab is selected.
 */
package com.brabetor.client.totalreturn.externalperf.frames;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.client.totalreturn.externalperf.launch.TotalReturnLauncherPanel;
import com.brabetor.client.totalreturn.externalperf.launch.simulation.TotalReturnLauncherSimulationPanel;
import com.brabetor.client.totalreturn.externalperf.results.simulation.TotalReturnSimulationMessagesPanel;
import com.brabetor.client.totalreturn.externalperf.results.simulation.TotalReturnSimulationResultsPanel;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.operations.MoOperationErrorCallback;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.interfaces.common.types.CalculationPeriods;
import com.brabetor.interfaces.common.types.MultiDates;
import com.brabetor.interfaces.common.types.SingleDate;
import com.brabetor.interfaces.totalreturn.operations.TotalReturnSimulationOperationContext;
import com.brabetor.interfaces.totalreturn.types.TROption;
import com.brabetor.interfaces.totalreturn.types.TRSimulatioOption;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.totalreturn.TotalReturnResultsTableType;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TotalReturnLauncherSimulationIFrame extends LaunchInternalFrame {

    /**
     * Used as both preferred and minimum size, so the frame cannot shrink below its initial size.
     */
    private static final Dimension PREFERRED_SIZE = new Dimension(1000, 630);

    /**
     * Tab launch tabbedpanel card names
     */
    private static final String PARAMETERS_PANEL = "PARAMETERS_PANEL";
    /**
     * Name of the progress card. It only has to differ from PARAMETERS_PANEL, since both cards are
     * added and shown through these constants.
     */
    private static final String PARAMETERS_GLASS_PANE = "PARARMETERS_GLASS_PANE";
    /**
     * The launch tab is always first; every tab after it is a result or message tab from the last
     * run.
     */
    private static final int LAUNCH_PANEL_INDEX = 0;

    /**
     * the panel holding the TR parameters
     */
    private final TotalReturnLauncherSimulationPanel parametersPanel;
    /**
     * A glass pane for the panel while launch is running
     */
    private final InfiniteProgressPanel parametersGlassPanePanel;
    /**
     * Tab 0 is the launch panel; tabs from index 1 on are added per run and cleared by execute().
     */
    private final JTabbedPane simulationTabbedPane;
    /**
     * The panel displayed in the tabbed pane while launch is running (TR
     * parameters + glass pane)
     */
    private final JPanel launchPanel;
    /**
     * Switches launchPanel between the parameter form card and the progress card.
     */
    private final CardLayout launchPanelCardLayout;

    public TotalReturnLauncherSimulationIFrame(ManagedObject unitRight, ManagedObject codeMo) {
        super(unitRight, codeMo);
        setTitle(ATRResource.getString("totalReturnAndStatistics.simulation"));

        this.parametersPanel = new TotalReturnLauncherSimulationPanel(moAccess, new TotalReturnSimulationActionHandler(), isRightReadOnly);
        this.parametersGlassPanePanel = new InfiniteProgressPanel();

        this.launchPanelCardLayout = new CardLayout();
        this.launchPanel = new JPanel(launchPanelCardLayout);
        launchPanel.add(PARAMETERS_PANEL, parametersPanel);
        launchPanel.add(PARAMETERS_GLASS_PANE, parametersGlassPanePanel);
        // The frame opens on the parameter form.
        launchPanelCardLayout.show(launchPanel, PARAMETERS_PANEL);

        this.simulationTabbedPane
                = GuiTabbedPanelBuilder
                .initHorizontal()
                .add(ATRResource.getString("totalReturnAndStatistics.simulation.launch.panel"), launchPanel)
                .getPanel();
        // Hides Execute on any tab but the launch tab. For example, selecting the results tab at
        // index 1 after a run hides it until the user returns to tab 0.
        simulationTabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent changeEvent) {
                JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();
                if (sourceTabbedPane.getSelectedIndex() != LAUNCH_PANEL_INDEX) {
                    getBtnExecute().setVisible(false);
                } else {
                    getBtnExecute().setVisible(true);
                }
            }
        });
        getContentPane().add(simulationTabbedPane, BorderLayout.CENTER);

        setFrameIcon(IconsResource.getImageIcon("simulationTotalReturn"));

        setPreferredSize(PREFERRED_SIZE);
        setMinimumSize(PREFERRED_SIZE);
        setMaximizable(true);
        setResizable(true);
        pack();
    }

    @Override
    protected boolean execute() {
        /**
         * Close results tabs that were open
         */
        int tabCount = simulationTabbedPane.getTabCount();
        // Index 1 is removed each time because every removal shifts later tabs down. With 3 tabs
        // the loop runs twice, both times at index 1, leaving only the launch tab.
        for (int i = 1; i < tabCount; i++) {
            simulationTabbedPane.removeTabAt(1);
        }
        /**
         * Launch calculation
         */
        try {
            // Old result tabs are already gone even when the form's check fails.
            parametersPanel.launch();
            return true;
        } catch (TotalReturnLauncherPanel.CheckException ex) {
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Missing input", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    @Override
    public void dispose() {
        parametersPanel.dispose();
        super.dispose();
    }

    private class TotalReturnSimulationActionHandler implements TotalReturnLauncherSimulationPanel.ActionHandler {

        private TotalReturnSimulationActionHandler() {
        }

        /**
         * Runs the simulation operation in a background thread and adds the result and message tabs.
         */
        private void runOperation(Integer entityTypeId, TotalReturnSimulationOperationContext context, TROption options, TRSimulatioOption simulatioOption) {
            // Show busy message
            launchPanelCardLayout.show(launchPanel, PARAMETERS_GLASS_PANE);
            // Disabling Execute blocks a second launch while this one runs. Both the failure path
            // and the success path enable it again.
            getBtnExecute().setEnabled(false);
            // Launch operation
            new Thread(() -> {
                // The progress panel is started and stopped from the worker thread, not the event
                // thread.
                parametersGlassPanePanel.start();

                try {
                    // Blocking call. Results and messages are read from the same context
                    // afterwards.
                    moAccess.runOperation(context);
                } catch (RuntimeException ex) {
                    // On a runtime failure the form and button are restored on the event thread
                    // and the exception is rethrown, ending the worker thread; no result tabs are
                    // added.
                    parametersGlassPanePanel.stop();
                    SwingUtilities.invokeLater(() -> {
                        getBtnExecute().setEnabled(true);
                        launchPanelCardLayout.show(launchPanel, PARAMETERS_PANEL);
                    });
                    throw ex;
                }

                parametersGlassPanePanel.stop();
                // Tab and card changes run on the event thread because Swing components are meant
                // to be touched only there.
                SwingUtilities.invokeLater(() -> {
                // Display results
                List<Message> messages = context.getMessages();
                MoSet resultsMoSet = context.getResultsMoSet();
                // A results tab is added only when the result set exists and holds at least one
                // total-return result row.
                if ((resultsMoSet != null) && !resultsMoSet.getAll(TotalReturnResultsTableType.INSTANCE).isEmpty()) {
                    // The third flag is true when the reference entity type id differs from -1.
                    // For example, an id of -1 gives false and 3 gives true.
                    TotalReturnSimulationResultsPanel totalReturnSimulationResultsPanel
                            = new TotalReturnSimulationResultsPanel(resultsMoSet,
                                    options.isLaunchExternalPerf(), options.isLaunchIndicator(),
                                    !IntegerUtils.equals(simulatioOption.getRefEntityTypeId(), Integer.valueOf(-1)), entityTypeId,
                                    options.getIndicatorIds(), moAccess);
                    simulationTabbedPane.addTab(
                            ATRResource.getString("totalReturnAndStatistics.simulation.result.panel"),
                            totalReturnSimulationResultsPanel);
                }
                // The messages tab is independent of the results tab, so a run with no results can
                // still show its messages.
                if ((messages != null) && !messages.isEmpty()) {
                    TotalReturnSimulationMessagesPanel totalReturnSimulationMessagesPanel
                            = new TotalReturnSimulationMessagesPanel(messages, moAccess);
                    simulationTabbedPane.addTab(
                            ATRResource.getString("totalReturnAndStatistics.simulation.message.panel"),
                            totalReturnSimulationMessagesPanel);
                }
                // Display result tab
                if (simulationTabbedPane.getTabCount() > 1) {
                    // Index 1 is the results tab when one was added, otherwise the messages tab.
                    // Selecting it fires the change listener, which hides Execute. With no new
                    // tab, the launch tab stays selected.
                    simulationTabbedPane.setSelectedIndex(1);
                }
                // Reset busy message
                getBtnExecute().setEnabled(true);
                // Returns to the parameter form once the outcome is shown.
                launchPanelCardLayout.show(launchPanel, PARAMETERS_PANEL);
                });
            })
                    .start();
        }

        @Override
        public void launchTotalReturnSingleDate(int entityId, int entityTypeId, CalculationPeriods periods, SingleDate singleDate, TROption options, TRSimulatioOption simulatioOption) {
            // Single-date context: the multi-dates slot is null, and errors go to the no-op
            // callback.
            TotalReturnSimulationOperationContext context = new TotalReturnSimulationOperationContext(entityId, entityTypeId, singleDate, null,
                    periods, options, simulatioOption, MoOperationErrorCallback.NULL);
            runOperation(entityTypeId, context, options, simulatioOption);
        }

        @Override
        public void launchTotalReturnMultiDatesDates(int entityId, int entityTypeId, CalculationPeriods periods,
                MultiDates multiDates, TROption options, TRSimulatioOption simulatioOption) {
            // Multi-date context: the single-date slot is null, mirroring the single-date launch.
            TotalReturnSimulationOperationContext context = new TotalReturnSimulationOperationContext(entityId, entityTypeId, null, multiDates,
                    periods, options, simulatioOption, MoOperationErrorCallback.NULL);
            runOperation(entityTypeId, context, options, simulatioOption);
        }
    }
}
