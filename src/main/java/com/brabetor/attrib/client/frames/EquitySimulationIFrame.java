/*
 * Hosts the equity Brinson simulation in a tabbed pane. Its first tab is the launch panel holding
 * an EquitySimulationPanel, and a SimulationOperationRunner adds result tabs later. execute clears
 * old result tabs and asks the panel to launch. The panel then calls back into
 * EquitySimulationActionHandler, which builds the operation context and attribution parameters,
 * shows the glass pane and starts the runner on a new thread. The selection handler and the
 * restitution data object are shared between the panel and each runner, and a change listener
 * shows the execute button only while the launch tab is selected.
 */
package com.brabetor.attrib.client.frames;

import com.brabetor.attrib.client.panels.calcul.restitutionsimulation.EquitySimulationPanel;
import com.brabetor.attrib.client.panels.restitution.brinson.AttributionParametersBuilder;
import com.brabetor.attrib.client.panels.restitution.brinson.data.BrinsonRestitutionData;
import com.brabetor.attrib.client.panels.restitution.brinson.data.RealBrinsonRestitutionData;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.eqafia.operations.equity.EquitySimulationOperationContext;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.Date;

import javax.swing.JOptionPane;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;

public class EquitySimulationIFrame extends LaunchInternalWithWatingPanelFrame {

    private static final Dimension PREFERRED_SIZE = new Dimension(1000, 670);
    private static final int LAUNCH_PANEL_INDEX = 0;

    /**
     * Every runner this frame starts receives this same restitution data instance.
     */
    private final BrinsonRestitutionData restitutionData = new RealBrinsonRestitutionData();

    private final JTabbedPane simulationTabbedPane;
    private final MoSelectionHandler selectionHandler;

    public EquitySimulationIFrame(ManagedObject unitRight, ManagedObject codeMo) {
        super(unitRight, codeMo, new InfiniteProgressPanel());
        setTitle(ATRResource.getString("frame.Calcul.Equity.Simulation"));
        selectionHandler = new MoSelectionHandler();
        // simulationPanel is assigned before addToLaunchPanel is called with it, so the launch
        // panel receives the built panel.
        simulationPanel = new EquitySimulationPanel(moAccess, selectionHandler, new EquitySimulationActionHandler(this), isRightReadOnly);

        addToLaunchPanel(simulationPanel);
        simulationTabbedPane = GuiTabbedPanelBuilder.initHorizontal()
                .add(ATRResource.getString("frame.Calcul.Simulation.Launch"), launchPanel)
                .getPanel();

        // Ce lisernet est lié à l'affichage de l'icon execute
        simulationTabbedPane.addChangeListener((ChangeEvent changeEvent) -> {
            JTabbedPane sourceTabbedPane = ((JTabbedPane) changeEvent.getSource());
            // Result tabs sit after index 0, so selecting any of them hides the execute button and
            // returning to the launch tab shows it again.
            if (sourceTabbedPane.getSelectedIndex() != LAUNCH_PANEL_INDEX) {
                getBtnExecute().setVisible(false);
            } else {
                getBtnExecute().setVisible(true);
            }
        });

        getContentPane().add(simulationTabbedPane, BorderLayout.CENTER);

        setFrameIcon(IconsResource.getImageIcon("simulation.brinson"));
        setPreferredSize(PREFERRED_SIZE);
        setMinimumSize(PREFERRED_SIZE);
        setMaximizable(true);
        setResizable(true);

        pack();
    }

    @Override
    protected boolean execute() {
        // The loop always removes at index 1 because each removal shifts later tabs left; with 4
        // tabs it runs for i = 1, 2, 3 and leaves only the launch tab.
        int tabCount = simulationTabbedPane.getTabCount();
        for (int i = LAUNCH_PANEL_INDEX + 1; i < tabCount; i++) {
            simulationTabbedPane.removeTabAt(LAUNCH_PANEL_INDEX + 1);
        }
        try {
            simulationPanel.launchSimulation();
            return true;
        } catch (Exception ex) {
            // A launch failure shows the exception message as a warning and makes execute return
            // false.
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Missing input", JOptionPane.WARNING_MESSAGE);
            return false;
        }
    }

    /**
     * Inner (non-static) class, so it can reach the frame's tab pane, selection handler,
     * restitution data and glass pane methods; parent is used for the error callback dialog.
     */
    public class EquitySimulationActionHandler implements EquitySimulationPanel.ActionHandler {
        private final EquitySimulationIFrame parent;

        EquitySimulationActionHandler(EquitySimulationIFrame parent) {
            this.parent = parent;
        }

        @Override
        public void launchSimulation(int portfolioId, int refEntityId, int refEntityTypeId, int configId, int segmentId, int currencyId,
                Integer valuationPointId, Date calculDate, MoList calcOptionValueMos, Date beginDate, int userId) {
            EquitySimulationOperationContext context = new EquitySimulationOperationContext(portfolioId, refEntityId, refEntityTypeId, configId, segmentId, currencyId,
                    valuationPointId, beginDate, calculDate, calcOptionValueMos, userId, new MoOperationErrorCallbackDialog(parent));
            // The glass pane is shown before the runner is built and started.
            showGlassPane();
            AttributionParametersBuilder parametersBuilder = new AttributionParametersBuilder().initialiseForSimulation(portfolioId, configId, refEntityTypeId, refEntityId, segmentId, currencyId, valuationPointId, calcOptionValueMos);
            SimulationOperationRunner runner = new SimulationOperationRunner.Builder(parametersBuilder, simulationTabbedPane, EquitySimulationIFrame.this, calculDate, selectionHandler, true)
                    .withBrinsonRestitutionData(restitutionData)
                    .withContext(context)
                    .build();
            // The runner executes on its own thread, so this method returns right after start, and
            // the runner fills in the result tabs.
            Thread thread = new Thread(runner);
            thread.start();
            showSimulationPanel();
        }

        public EquitySimulationIFrame getParent() {
            return parent;
        }
    }

    public MoSelectionHandler getSelectionHandler() {
        return selectionHandler;
    }
}
