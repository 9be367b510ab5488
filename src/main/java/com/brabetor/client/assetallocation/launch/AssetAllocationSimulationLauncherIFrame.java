/*
 * Opens an asset allocation simulation in an internal frame: the constructor loads the reference
 * data into one shared panel context and then builds a tabbed pane. Its first tab holds a card
 * panel that switches between the parameter panel and a progress animation. execute() removes the
 * earlier result tabs, shows the progress card and starts a background thread that runs the launch
 * panel's simulation. When that returns, the event thread adds a results tab and, when messages
 * exist, a messages tab, then shows the parameters again and re-enables the execute button.
 */
package com.brabetor.client.assetallocation.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.assetallocation.results.AssetAllocationTableResultsPanel;
import com.brabetor.client.framemanager.genericframefunctor.FrameBuilder;
import com.brabetor.client.frames.LaunchInternalFrame;
import com.brabetor.client.frames.ScreenCodeConfig;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.InfiniteProgressPanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.interfaces.assetallocation.operations.AssetAllocationOperationContext;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingLgType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportComponentSettingType;
import com.brabetor.metamodel.assetAllocation.setting.AssetAllocationReportSettingType;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.misc.FolderType;
import com.brabetor.metamodel.param.PortfolioLotCompoType;
import com.brabetor.metamodel.param.PortfolioLotType;
import com.brabetor.metamodel.portfolio.ATTRLinkAttrPtfBenchType;
import com.brabetor.metamodel.portfolio.FundInFundDynamicSettingsType;
import com.brabetor.metamodel.portfolio.FundInFundSettingsNameType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.typology.TFrequencyLgType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigLgType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.typology.generic.TAggregatModeType;
import com.brabetor.metamodel.typology.generic.TIndicatorTypeType;
import com.brabetor.metamodel.typology.generic.TTypogenClassType;
import com.brabetor.metamodel.typology.generic.TTypogenTypeType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TAssetAllocationSortModeType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;

import org.jetbrains.annotations.NotNull;

public class AssetAllocationSimulationLauncherIFrame extends LaunchInternalFrame {

    /**
     * Used as both preferred and minimum size, so the frame can grow when resized but never
     * shrinks below 1000 by 730.
     */
    private static final Dimension PREFERRED_SIZE = new Dimension(1000, 730);

    /**
     * Card keys within launchPanel; show() works only when given the same constant that was passed
     * to add().
     */
    private static final String PARAMETERS_PANEL = "PARAMETERS_PANEL";
    private static final String PARAMETERS_GLASS_PANE = "PARARMETERS_GLASS_PANE";
    /**
     * The launch tab is added first, so it sits at index 0 and any result or message tab starts at
     * index 1.
     */
    private static final int LAUNCH_PANEL_INDEX = 0;
    /**
     * Stays null until createCenterContentPaneLayout runs, which the constructor does before
     * adding this pane to the content pane.
     */
    private JTabbedPane simulationTabbedPane = null;
    /**
     * Set once in the constructor and handed to the launch panel; result tabs are built on a
     * separate context cloned from it.
     */
    private final MoPanelContext panelContext;

    private JPanel launchPanel;
    private AssetAllocationSimulationLaunchPanel simulationPanel;
    private InfiniteProgressPanel infiniteProgressPanel;
    private CardLayout launchPanelCardLayout;

    @FrameBuilder
    public AssetAllocationSimulationLauncherIFrame() {
        this(ScreenCodeConfig.AA05.getUnitRightType(), ScreenCodeConfig.AA05.getScreenCodeType());
    }

    public AssetAllocationSimulationLauncherIFrame(ManagedObject unitRightMo, ManagedObject screenCodeMo) {
        super(unitRightMo, screenCodeMo);
        setTitle(ATRResource.getString("AA05"));
        setFrameIcon(IconsResource.getImageIcon("AA05"));
        // Must run before createCenterContentPaneLayout, because the launch panel is built from
        // panelContext; moAccess is inherited from LaunchInternalFrame.
        panelContext = initPanelContext(moAccess);
        createCenterContentPaneLayout();
        getContentPane().add(simulationTabbedPane, BorderLayout.CENTER);
        // The frame ends with this icon, since it replaces the one set just after the title.
        setFrameIcon(IconsResource.getImageIcon("simulation.fia"));
        setPreferredSize(PREFERRED_SIZE);
        setMinimumSize(PREFERRED_SIZE);
        setMaximizable(true);
        setResizable(true);
        pack();
    }

    /**
     * Loads everything synchronously in the constructor, so the frame is not ready until every
     * query below has returned.
     */
    private static MoPanelContext initPanelContext(MoAccess moAccess) {
        // Turned on before the queries run, so the portfolio query below is issued with portfolio
        // filtering already enabled.
        moAccess.useFiltering(PortfolioType.INSTANCE);
        // Collects the settings-name ids that dynamic fund-in-fund settings refer to, so only
        // those settings names are loaded later.
        Set<Integer> allDynamicFifSettingsIds = MoUtils
                .getDistinctValues(moAccess.startQuery(FundInFundDynamicSettingsType.INSTANCE).select(FundInFundDynamicSettingsType.FIF_SETTINGS_NAME_ID)
                        .execute(), FundInFundDynamicSettingsType.FIF_SETTINGS_NAME_ID);

        // Rating classes are the typology classes whose parent class is RATING_CLASS_ID, and their
        // types are loaded below.
        List<Integer> allRatingClass = moAccess
                .startQuery(TTypogenClassType.INSTANCE, Constraints.equal(TTypogenClassType.PARENT_CLASS, TTypogenClassType.RATING_CLASS_ID))
                .execute().getValues(TTypogenClassType.ID);

        // Limits the portfolio query below, which fetches only name, code, currency and portfolio
        // type for each portfolio.
        Constraint portfolioConstraint = PortfolioConstraints.getAttribWithoutGipsConstraint();
        // Combines cached typologies, aggregable indicator types, the results of the batch of
        // queries and the initial aggregation and sort mode objects into one MoSet built with the
        // user's locale.
        MoSet moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TFrequencyType.INSTANCE, TFrequencyLgType.INSTANCE))
                .addAll(MoUtils.filter(moAccess.getFromCache(TPortfConfigType.INSTANCE, TPortfConfigLgType.INSTANCE), (mo) -> {
                    // Only config objects with ID -1 are dropped; for example a config with ID 3
                    // is kept, and every language object passes unchanged.
                    if (TPortfConfigType.INSTANCE.equals(mo.getObjectType())) {
                        return -1 != mo.get(TPortfConfigType.ID);
                    } else {
                        return true;
                    }
                }))
                .addAll(moAccess.getFromCache(TIndicatorTypeType.INSTANCE, new MoFieldFilter(TIndicatorTypeType.IS_AGGREGABLE, true)))
                .addAll(moAccess.runQueries(
                        moAccess.startQuery(PortfolioType.INSTANCE, portfolioConstraint)
                                .select(PortfolioType.NAME)
                                .select(PortfolioType.CODE)
                                .select(PortfolioType.CURRENCY_ID)
                                .select(PortfolioType.PORTFOLIO_TYPE),
                        moAccess.startQuery(TTypogenTypeType.INSTANCE, Constraints.in(TTypogenTypeType.TYPOGEN_CLASS_ID, allRatingClass)).selectAll(),
                        moAccess.startQuery(PortfolioLotType.INSTANCE).select(PortfolioLotType.NAME),
                        moAccess.startQuery(BenchmarkType.INSTANCE).select(BenchmarkType.BENCH_NAME).select(BenchmarkType.BENCH_CODE),
                        moAccess.startQuery(PortfolioLotCompoType.INSTANCE).selectAll(),
                        moAccess.startQuery(AssetAllocationReportSettingType.INSTANCE).selectAll(),
                        moAccess.startQuery(UdSegmentType.INSTANCE, UdSegmentType.getIsNotExternalConstraint()).selectAll(),
                        moAccess.startQuery(UdSegmentLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(FundInFundSettingsNameType.INSTANCE, Constraints.in(FundInFundSettingsNameType.ID, allDynamicFifSettingsIds)).selectAll(),
                        moAccess.startQuery(FolderType.INSTANCE, Constraints.in(FolderType.TYPE_ID, 4, 5)).selectAll(),
                        moAccess.startQuery(AssetAllocationReportComponentSettingLgType.INSTANCE).selectAll(),
                        moAccess.startQuery(AssetAllocationReportComponentSettingType.INSTANCE, Constraints.equal(AssetAllocationReportComponentSettingType.COMPONENT_TYPE_ID, -1)).selectAll(),
                        moAccess.startQuery(ATTRLinkAttrPtfBenchType.INSTANCE, Constraints.and(Constraints.equal(ATTRLinkAttrPtfBenchType.IS_ASSET_ALLOCATION, true)))
                                .select(ATTRLinkAttrPtfBenchType.PORTF_CONFIG_ID)
                                .select(ATTRLinkAttrPtfBenchType.ATPTF_ID)
                                .select(ATTRLinkAttrPtfBenchType.BENCH_ID)
                                .select(ATTRLinkAttrPtfBenchType.END_DATE)
                                .select(ATTRLinkAttrPtfBenchType.IS_DEFAULT))
                )
                .addAll(TAggregatModeType.INSTANCE.getInitialMos())
                .addAll(TAssetAllocationSortModeType.INSTANCE.getInitialMos())
                .getMoSet();
        // The launch panel needs an editable context with its own selection handler.
        return MoPanelContextBuilder.init(moAccess, moSet)
                .withMoSelectionHandler(new MoSelectionHandler())
                .withReadOnly(false)
                .getPanelContext();
    }

    private void createCenterContentPaneLayout() {

        launchPanelCardLayout = new CardLayout();
        launchPanel = new JPanel(launchPanelCardLayout);
        simulationPanel = new AssetAllocationSimulationLaunchPanel(panelContext);

        simulationTabbedPane = GuiTabbedPanelBuilder.initHorizontal().getPanel();


        // Added before any other tab, which is what makes LAUNCH_PANEL_INDEX valid.
        simulationTabbedPane.addTab(ATRResource.getString("frame.Calcul.Simulation.Launch"), launchPanel);

        launchPanel.add(PARAMETERS_PANEL, simulationPanel);
        // The parameters card is shown at start; the progress card is added afterwards and appears
        // only during a run.
        launchPanelCardLayout.show(launchPanel, PARAMETERS_PANEL);

        simulationTabbedPane.setName("simulationTabbedPane");


        // The execute button shows only on the launch tab; selecting a results or messages tab
        // hides it, and returning to tab 0 shows it again.
        simulationTabbedPane.addChangeListener(changeEvent -> {
            JTabbedPane sourceTabbedPane = (JTabbedPane) changeEvent.getSource();
            if (sourceTabbedPane.getSelectedIndex() != LAUNCH_PANEL_INDEX) {
                getBtnExecute().setVisible(false);
            } else {
                getBtnExecute().setVisible(true);
            }

        });
        // A second card, not the frame's real glass pane, so only the launch tab is covered while
        // a simulation runs.
        infiniteProgressPanel = new InfiniteProgressPanel();
        launchPanel.add(PARAMETERS_GLASS_PANE, infiniteProgressPanel);

    }


    /**
     * The animation is stopped before the card switch so that it does not keep running behind the
     * parameter panel.
     */
    private void showSimulationPanel() {
        infiniteProgressPanel.stop();
        launchPanelCardLayout.show(launchPanel, PARAMETERS_PANEL);
    }

    /**
     * The progress card is shown before the animation starts, so it starts on the visible
     * component.
     */
    private void showGlassPane() {
        launchPanelCardLayout.show(launchPanel, PARAMETERS_GLASS_PANE);
        infiniteProgressPanel.start();
    }

    @Override
    protected boolean execute() {

        // The count is read once so the loop runs tabCount minus 1 times; each removal shifts the
        // later tabs down, so index 1 is removed each time. With 3 tabs, index 1 is removed twice
        // and only the launch tab is left.
        int tabCount = simulationTabbedPane.getTabCount();
        for (int i = 1; i < tabCount; i++) {
            simulationTabbedPane.removeTabAt(1);
        }

        // The progress card stays shown until the simulation ends, and is hidden again if the
        // launch fails here.
        try {
            showGlassPane();
            // The simulation runs off the event thread, and its result tabs are added back on the
            // event thread.
            Thread thread = new Thread(runnerThread());
            thread.start();
            // Stays disabled until the event-thread callback re-enables it, which blocks a second
            // run while one is still going.
            getBtnExecute().setEnabled(false);
            // true means only that the run was started; its outcome reaches the frame later
            // through the callback.
            return true;
        } catch (Exception ex) {
            // If setting up or starting the thread throws, the parameters card comes back and the
            // exception message is shown as a warning.
            showSimulationPanel();
            JOptionPane.showMessageDialog(this, ex.getMessage(), "Missing input",
                    JOptionPane.WARNING_MESSAGE);
        }
        return false;
    }

    @NotNull
    private Runnable runnerThread() {
        return () -> {
            // Runs on the background thread; a null context adds no tabs, but the callback still
            // restores the parameters and the button.
            AssetAllocationOperationContext operationContext = simulationPanel.launchSimulation();
            SwingUtilities.invokeLater(() -> {
                if (operationContext != null) {
                    addResultsTabs(operationContext);
                    addMessagesTabsIfNeeded(operationContext);
                    // Selects the first added tab, which is the results tab when it exists and the
                    // messages tab otherwise; with neither, the launch tab stays selected.
                    if (simulationTabbedPane.getTabCount() >1) {
                        simulationTabbedPane.setSelectedIndex(1);
                    }
                }
                showSimulationPanel();
                getBtnExecute().setEnabled(true);
            });
        };
    }

    private void addResultsTabs(AssetAllocationOperationContext operationContext) {
        // No results tab is added when the result list is empty.
        if (!operationContext.getAssetAllocationResultMos().isEmpty()) {
            // The result tab gets its own MoSet from MoSetUtils.duplicateMoSet and its own
            // selection handler, instead of sharing the launch panel's context.
            MoSetBuilder moSetForResultTab = MoSetUtils.duplicateMoSet(panelContext.getMoSet());
            MoPanelContext resultPanelContext = panelContext.cloneBuilder()
                    .withMoSet(moSetForResultTab.getMoSet())
                    .withMoSelectionHandler(new MoSelectionHandler()).getPanelContext();

            AssetAllocationTableResultsPanel tableResultsPanel = new AssetAllocationTableResultsPanel(resultPanelContext);
            // The panel is filled from the operation context before the tab becomes visible.
            tableResultsPanel.reloadContext(operationContext);
            simulationTabbedPane.addTab(ATRResource.getString("AA04"), tableResultsPanel);
        }
    }

    private void addMessagesTabsIfNeeded(AssetAllocationOperationContext operationContext) {

        List<Message> messages = operationContext.getMessages();
        // A null or empty message list adds no tab.
        if (messages != null && !messages.isEmpty()) {
            AAMessagesPanel messagesPanel = new AAMessagesPanel(messages, moAccess);
            simulationTabbedPane.addTab(ATRResource.getString("frame.Calcul.Simulation.Messages"), messagesPanel);
        }
    }
}
