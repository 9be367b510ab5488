/*
 * Builds a screen that picks a portfolio, a portfolio configuration and a date range, then runs an
 * ex-ante risk simulation on a background thread and shows its result in the bottom half of a
 * split pane. The constructor loads the needed managed objects into one MoSet first. The editor
 * factory, portfolio combo, configuration combo and date panel all read from that set and share a
 * single selection handler. Pressing Execute shows a progress panel, checks the inputs on the
 * event thread, runs the operation through moAccess and swaps in a result panel built from the
 * returned context. Selecting a portfolio resets the configuration filter.
 */
package com.brabetor.client.risk.exante.simulation;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.portfolio.FlagConfigComboMoFilter;
import com.brabetor.client.components.portfolio.PortfolioComboBoxBuilder;
import com.brabetor.client.components.portfolio.PortfolioPanel;
import com.brabetor.client.risk.RiskDateSelectionPanel;
import com.brabetor.client.tablemodels.TechWrapper;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.interfaces.risk.operations.exante.RiskExAnteSimulationOperationContext;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class RiskExAnteSimulationPanel extends AbstractJMoPanel {

    private static final Log LOG = LogFactory.getLog(RiskExAnteSimulationPanel.class);
    private final TechWrapper techWrapper;
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    /**
     * Filled once by loadData before createLayout builds its editors from it.
     */
    private MoSet moSet;
    private JMoEditorFactory editorFactory;
    private JMoComboBox configCombo;
    private JButton runButton;
    /**
     * Progress animation that takes the split pane's bottom slot while a simulation runs; created
     * once and reused for every run.
     */
    private InfiniteProgressPanel glassPane;
    private JSplitPane jSplitPane;
    /**
     * Kept so the launch and display steps can later read the dates, period and frequency step
     * from it.
     */
    private RiskDateSelectionPanel riskDateSelectionPanel;
    /**
     * Filters the configuration combo's entries; the portfolio listener resets it whenever the
     * selected portfolio changes.
     */
    private FlagConfigComboMoFilter configMoFilter;


    public RiskExAnteSimulationPanel(MoAccess moAccess, TechWrapper techWrapper) {
        this.moAccess = moAccess;
        // Portfolio filtering is switched on in moAccess before any query in loadData runs.
        this.moAccess.useFiltering(PortfolioType.INSTANCE);
        this.techWrapper = techWrapper;
        descriptionHandler = this.moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
        // Order matters: createLayout needs the moSet from loadData, and addListeners uses
        // configCombo and configMoFilter, which createLayout creates.
        loadData();
        createLayout();
        addListeners();
    }

    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return false;
    }


    @Override
    protected void loadData() {
        // Only link rows flagged for ex-ante risk are loaded; each pairs a portfolio id with a
        // configuration id.
        Constraint flagConstraint = Constraints.equal(ATTRLinkAttrPtfBenchType.IS_EX_ANTE_RISK, Boolean.TRUE);
        // Combines the cached configuration and frequency typologies with three queries:
        // portfolios passing the standard attribution constraint (name and code only), portfolio
        // lots (name only), and the flagged link rows (portfolio id and configuration id only).
        moSet =
                 MoSetBuilder.init(moAccess.getLocale())
                        .addAll(moAccess.getFromCache(new ObjectType[]{
                                TPortfConfigType.INSTANCE,
                                TPortfConfigLgType.INSTANCE,
                                TFrequencyType.INSTANCE,
                                TFrequencyLgType.INSTANCE}))
                        .addAll(moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getAttribStandardConstraint())
                                    .select(PortfolioType.NAME)
                                    .select(PortfolioType.CODE)
                                    .execute())
                        .addAll(moAccess.startQuery(PortfolioLotType.INSTANCE)
                                        .select(PortfolioLotType.NAME)
                                        .execute())
                        .addAll(moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.and(Constraints.equal(PortfolioType.ID, ATTRLinkAttrPtfBenchType.ATPTF_ID),
                                    flagConstraint))
                                        .select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                                        .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                                        .execute())
                        .getMoSet();
    }


    protected void createLayout() {
        // Editors built here read moSet and report choices to the shared selection handler, which
        // launchSimulation, the display step and the listener query later.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        setLayout(new BorderLayout());
        PortfolioPanel portfolioPanel = PortfolioComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
        JPanel selectionPanel =
                                GUIGridPanelBuilder.init()
                                        .add(descriptionHandler.getName(PortfolioType.INSTANCE), portfolioPanel)
                                                                .newRow()
                                        .add(ATRResource.getString("configuration"), createConfigPanel())
                                        .resizeAllComboBox()
                                        .getFilledPanel();
        selectionPanel.setBorder(BorderFactory.createTitledBorder("Selection"));

        // Three stacked rows: the selection box, the dates panel spanning two columns, and the
        // Execute button aligned right.
        JPanel launchPanel = GUIGridPanelBuilder.init()
                .add(selectionPanel).newRow()
                .add(createDatesPanel(), 2).newRow()
                .add(GUIGridPanelBuilder.initAnchorRight().add(createRunBtn()).getPanel(), 2).getFilledPanel();

        glassPane = new InfiniteProgressPanel();
        jSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        jSplitPane.add(launchPanel, JSplitPane.TOP);
        // An empty panel holds the bottom slot until a result arrives; startGlassPane reads its
        // size to size the progress panel.
        jSplitPane.add(new JPanel(), JSplitPane.BOTTOM);
        jSplitPane.setDividerLocation(200);
        jSplitPane.setOneTouchExpandable(true);
        jSplitPane.setContinuousLayout(true);
        add(jSplitPane, BorderLayout.CENTER);
    }

    private JPanel createConfigPanel() {
        configMoFilter = new FlagConfigComboMoFilter(
                FlagConfigComboMoFilter.FilterType.WITHOUT_ALL_CONFIG,
                selectionHandler,
                moSet
        );
        // The combo lists configurations shown by EXT_NAME after passing configMoFilter;
        // getPortfConfigId and the display step read its selected item directly.
        configCombo = editorFactory.getSelectionComboBox(TPortfConfigType.EXT_NAME, configMoFilter, false, SelectionChange.NULL);
        GUIGridPanelBuilder guiGridPanelBuilder = GUIGridPanelBuilder.init().add(configCombo).insertGlue();
        guiGridPanelBuilder.resizeAllComboBox();
        return guiGridPanelBuilder.getFilledPanel();
    }


    private JPanel createDatesPanel() {
        riskDateSelectionPanel = new RiskDateSelectionPanel(moAccess, selectionHandler, moSet, 25, true);
        return riskDateSelectionPanel;

    }

    private JComponent createRunBtn() {
        runButton = new JButton(ATRResource.getString("button.Execute"), IconsResource.getImageIcon("execute-icon-btn"));
        runButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // The button is disabled here, on the event thread before the simulation starts,
                // to block a second concurrent launch. The finally block always re-enables it,
                // even when the launch throws. The simulation runs off the event thread so the UI
                // stays responsive while the progress panel animates; its Swing work is handed
                // back to the event thread.
                runButton.setEnabled(false);
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        // Stays null if validation fails or the launch throws, which makes the
                        // display step show an empty panel.
                        RiskExAnteSimulationOperationContext context = null;
                        try {
                            // Queued because this is a worker thread. It enters the event queue
                            // before the invokeAndWait in launchSimulation, so the progress panel
                            // starts before any validation dialog appears.
                            SwingUtilities.invokeLater(RiskExAnteSimulationPanel.this::startGlassPane);
                            context = launchSimulation();
                        } catch (Exception e) {
                            // The exception is logged and context stays null.
                            LOG.error(e);
                        } finally {
                            // Copied into a final local because the lambda cannot capture the
                            // reassigned context.
                            final RiskExAnteSimulationOperationContext result = context;
                            SwingUtilities.invokeLater(() -> {
                                stopGlassPaneAndDisplayResult(result);
                                runButton.setEnabled(true);
                            });
                        }

                    }

                };
                thread.start();
            }
        });
        return runButton;
    }


    /**
     * Runs on the event thread. The progress panel takes the current bottom component's size, so
     * the split pane keeps its layout when the panel replaces that component.
     */
    private void startGlassPane() {
        Dimension size = jSplitPane.getBottomComponent().getSize();
        glassPane.setSize(size);
        glassPane.setPreferredSize(size);
        glassPane.start();
        jSplitPane.setBottomComponent(glassPane);
    }

    /**
     * Runs on the event thread. A null context restores an empty bottom panel. The finally block
     * stops the animation on every path, including the early return and any exception while the
     * result panel is built.
     */
    private void stopGlassPaneAndDisplayResult(RiskExAnteSimulationOperationContext context) {
        try {
            if (context == null) {
                jSplitPane.setBottomComponent(new JPanel());
                return;
            }
            RiskExAnteSimulationResultPanel resultPanel = new RiskExAnteSimulationResultPanel(moAccess, techWrapper);
            // Inputs are read again from the panels at display time, not taken from the launch, so
            // they show whatever is selected when the result arrives.
            Date endDate = riskDateSelectionPanel.getCalculDate();
            ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
            ManagedObject configMo = (ManagedObject) configCombo.getSelectedItem();
            List<Message> messages = context.getMessages();
            // The result panel gets the current selection plus the messages, risk indicator
            // objects and instrument reference objects read from the context after the operation.
            resultPanel.refreshBottomPanel(portfMo,
                    configMo,
                    endDate,
                    messages,
                    context.getRiskIndicMos(),
                    riskDateSelectionPanel.getPeriodId(),
                    riskDateSelectionPanel.getCalculationFrequencyStepId(),
                    context.getAttrInstrRefMos()
            );
            jSplitPane.setBottomComponent(resultPanel);
        } finally {
            glassPane.stop();
        }
    }

    /**
     * Runs on the worker thread: reads the inputs from the panels, and once validation passes
     * builds the operation context from them and the user id and hands it to
     * moAccess.runOperation.
     */
    private RiskExAnteSimulationOperationContext launchSimulation() throws Exception {
        Date beginDate = riskDateSelectionPanel.getBeginDate();
        Date endDate = riskDateSelectionPanel.getCalculDate();
        ManagedObject portfMo = selectionHandler.getLastSelectedMo(PortfolioType.INSTANCE);
        Integer frequencyStepId = getFrequencyStepId();
        Integer portfConfigId = getPortfConfigId();
        // Each failed check shows its own dialog, on the event thread, and stops the launch. Null
        // is returned in that case.
        final boolean[] okToBeLaunch = new boolean[1];
        // invokeAndWait blocks this thread until the checks and any dialog finish; the one-element
        // array lets the lambda hand back its result, since it cannot assign a local.
        SwingUtilities.invokeAndWait(() -> okToBeLaunch[0] = checkDataReady(beginDate, endDate, portfMo, portfConfigId, frequencyStepId));
        if (okToBeLaunch[0]) {
            // portfMo is not null here, because checkDataReady rejects a missing portfolio.
            Integer portfolioId = portfMo.get(PortfolioType.ID);
            revalidate();
            RiskExAnteSimulationOperationContext context =
                    new RiskExAnteSimulationOperationContext(beginDate,
                            endDate,
                            riskDateSelectionPanel.getPeriodId(),
                            frequencyStepId,
                            portfolioId,
                            portfConfigId,
                            moAccess.getUserId(),
                            new MoOperationErrorCallbackDialog(this));
            moAccess.runOperation(context);
            return context;
        }
        return null;
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so at most one dialog appears:
     * both dates present, begin not after end, portfolio, configuration, then frequency step.
     * Equal begin and end dates pass, since compareTo returns 0 and only a value above 0 is
     * rejected.
     */
    private boolean checkDataReady(Date beginDate, Date endDate, ManagedObject portfMo, Integer portfConfigId, Integer frequencyStepId) {
        if (beginDate == null || endDate == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("RiskTreatmentFrame.InputBeginCalculationDate"));
            return false;
        }
        if (beginDate.compareTo(endDate)>0){
            JOptionPane.showMessageDialog(this, ATRResource.getString("RiskTreatmentFrame.IllegalDate"));
            return false;
        }
        if (portfMo == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("dialog.msg.no.portfolio.transaction.selected"));
            return false;
        }
        if (portfConfigId == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("PurgeIFrame.dialog.config.msg"));
            return false;
        }
        if (frequencyStepId == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("dialog.msg.no.frequencey.step"));
            return false;
        }
        return true;
    }


    /**
     * Returns null when nothing is selected, which checkDataReady turns into the configuration
     * dialog.
     */
    private Integer getPortfConfigId() {
        ManagedObject configMo = (ManagedObject) configCombo.getSelectedItem();
        if (configMo == null) {
            return null;
        }
        return configMo.get(TPortfConfigType.ID);
    }

    private Integer getFrequencyStepId() {
        return riskDateSelectionPanel.getCalculationFrequencyStepId();
    }

    private void addListeners() {
        // Clearing the portfolio resets the filter and empties the configuration selection.
        // Choosing a portfolio recomputes the filter for it and updates the combo model so the new
        // list is shown.
        selectionHandler.addListener(PortfolioType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject portfMo) {
                if (portfMo == null) {
                    configMoFilter.reset(null);
                    configCombo.clearSelection();
                } else {
                    configMoFilter.resetConfigIdsForPortfolio();
                    ((MoSelectionComboModel) configCombo.getModel()).update();  
                }
            }
        });
    }


}
