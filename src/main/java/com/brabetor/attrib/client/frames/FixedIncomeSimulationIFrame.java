/*
 * Hosts the fixed-income simulation in a tabbed pane whose first tab is the launch panel, where a
 * FixedIncomeSimulationPanel sits in a card layout. A SimulationOperationRunner adds result tabs
 * later. execute clears earlier result tabs and asks the panel to launch. The panel then calls
 * back into FixedIncomeActionHandler, which builds the operation context and attribution
 * parameters and starts the runner on a new thread. The selection handler is passed to both the
 * panel and each runner, and a listener shows the execute button only while the launch tab is
 * selected.
 */
package com.brabetor.attrib.client.frames;

import com.brabetor.attrib.client.panels.calcul.restitutionsimulation.FixedIncomeSimulationPanel;
import com.brabetor.attrib.client.panels.calcul.restitutionsimulation.SimulationPanel;
import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParametersBuilder;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.fia.operations.FixedIncomeSimulationOperationContext;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class FixedIncomeSimulationIFrame extends LaunchInternalWithWatingPanelFrame {

    private static final Dimension PREFERRED_SIZE = new Dimension(1000, 730);
    private static final int LAUNCH_PANEL_INDEX = 0;

    private JTabbedPane simulationTabbedPane = null;
    private final MoSelectionHandler selectionHandler;

    public FixedIncomeSimulationIFrame(ManagedObject unitRight, ManagedObject codeMo) {
        super(unitRight, codeMo, new InfiniteProgressPanel());
        setTitle(ATRResource.getString("frame.Calcul.FixedIncome.Simulation"));
        selectionHandler = new MoSelectionHandler();
        // The handler receives this frame as the parent for its error callback dialog.
        simulationPanel = new FixedIncomeSimulationPanel(moAccess, selectionHandler, new FixedIncomeActionHandler(this), isRightReadOnly);
        simulationTabbedPane = GuiTabbedPanelBuilder.initHorizontal().getPanel();
        // The launch tab is added first so it holds index 0, which LAUNCH_PANEL_INDEX and the tab
        // listener rely on.
        simulationTabbedPane.addTab(ATRResource.getString("frame.Calcul.Simulation.Launch"), launchPanel);
        addToLaunchPanel(simulationPanel); // Place sur le LaunchPanel via une carteslayout

        simulationTabbedPane.setName("simulationTabbedPane");

        // This listener toggles the execute button visibility
        simulationTabbedPane.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent changeEvent) {
                JTabbedPane sourceTabbedPane = ((JTabbedPane) changeEvent.getSource());
                // Any tab after index 0 is a result tab, so selecting one hides execute and going
                // back to the launch tab shows it again.
                if (sourceTabbedPane.getSelectedIndex() != LAUNCH_PANEL_INDEX) {
                    getBtnExecute().setVisible(false);
                } else {
                    getBtnExecute().setVisible(true);
                }
            }
        });

        getContentPane().add(simulationTabbedPane, BorderLayout.CENTER);

        setFrameIcon(IconsResource.getImageIcon("simulation.fia"));
        setPreferredSize(PREFERRED_SIZE);
        setMinimumSize(PREFERRED_SIZE);
        setMaximizable(true);
        setResizable(true);

        pack();
    }

    @Override
    protected boolean execute() {
        // The loop removes at index 1 each time because later tabs shift left; with 3 tabs it runs
        // twice and leaves only the launch tab.
        int tabCount = simulationTabbedPane.getTabCount();
        for (int i = LAUNCH_PANEL_INDEX + 1; i < tabCount; i++) {
            simulationTabbedPane.removeTabAt(LAUNCH_PANEL_INDEX + 1);
        }
        try {
            simulationPanel.launchSimulation();
        } catch (Exception ex) {
            // A launch failure shows the exception message as a warning and returns false.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Missing input", JOptionPane.WARNING_MESSAGE);
            return false;
        }

        return true;
    }

    @Override
    public SimulationPanel getSimulationPanel() {
        return simulationPanel;
    }

    /**
     * Inner class, so it can reach the frame's tab pane, card layout and selection handler through
     * FixedIncomeSimulationIFrame.this; parent is only used for the error callback dialog.
     */
    public class FixedIncomeActionHandler implements FixedIncomeSimulationPanel.ActionHandler {
        private final JComponent parent;

        public FixedIncomeActionHandler(JComponent parent) {
            this.parent = parent;
        }

        @Override
        public void launchSimulation(int portfolioId, int refEntityId, int configId, int segmentId,
                                     int currencyId, Integer currencyValuationPointId, Boolean withEffectOverride,
                                     Integer templateId, Date beginDate, Date calculDate, MoList calcOptionValueMos, int userId) {
            FixedIncomeSimulationOperationContext context = new FixedIncomeSimulationOperationContext(portfolioId, refEntityId, configId, segmentId,
                    currencyId, currencyValuationPointId, withEffectOverride, templateId, beginDate, calculDate, calcOptionValueMos, userId, new MoOperationErrorCallbackDialog(parent));

            // Switches the launch panel's card layout to the card registered under this key before
            // the runner is built.
            launchPanelCardLayout.show(launchPanel, "PARARMETERS_GLASS_PANE");
            AttributionParametersBuilder parametersBuilder = new AttributionParametersBuilder()
                    .initialiseForSimulation(portfolioId, configId, 2, refEntityId, segmentId, currencyId, currencyValuationPointId, calcOptionValueMos);

            SimulationOperationRunner runner = new SimulationOperationRunner.Builder(parametersBuilder, simulationTabbedPane, FixedIncomeSimulationIFrame.this, calculDate, selectionHandler, false)
                    .withContext(context)
                    .build();
            // The runner works on its own thread, so the card switch below happens right after
            // start rather than when the simulation ends.
            Thread thread = new Thread(runner);
            thread.start();

            // Pour le retour a l'ecran des parametres
            launchPanelCardLayout.show(launchPanel, "PARAMETERS_PANEL");
        }

    }

}
