/*
 * A Swing panel that shows GIPS composite results for one chosen period in two sub-tabs. The first
 * holds a composite tree-table; the second holds a composite tree beside a table of portfolio
 * results. refresh is the entry point: it stores the entity's periods, end date and newly created
 * result IDs, then rebuilds the shared hierarchy and selects the first period.
 * compositeViewSelectionHandler carries the selected period and the selected composite result.
 * portfoliosViewSelectionHandler drives loading portfolio results into moSet. Picking another
 * table model rebuilds both sub-tabs and restores their tree expansion.
 */
package com.brabetor.client.composites.gips.results.restitution.panel;

import com.brabetor.attrib.client.panels.reporting.reporter.LaunchReportingDialog;
import com.brabetor.attrib.client.panels.reporting.reporter.ReportDisplayFunctor;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.PortfolioActionUtils;
import com.brabetor.client.composites.gips.results.action.ShowPortfolioResultsMoAction;
import com.brabetor.client.composites.gips.results.restitution.CompositeFirstMoComparableProvider;
import com.brabetor.client.composites.gips.results.restitution.GipsResultFunctionalKey;
import com.brabetor.client.composites.gips.results.restitution.GipsResultsHierarchyManagerHandler;
import com.brabetor.client.composites.gips.results.restitution.GipsResultsProvider;
import com.brabetor.client.composites.gips.results.restitution.PeriodMoFilter;
import com.brabetor.client.composites.gips.results.restitution.listener.ActionSingleSelectionListener;
import com.brabetor.client.composites.gips.results.restitution.renderer.CompositeBoldRenderer;
import com.brabetor.client.composites.gips.results.restitution.renderer.GipsResultColumnRenderer;
import com.brabetor.client.composites.gips.results.restitution.renderer.GipsResultRenderer;
import com.brabetor.client.composites.gips.results.restitution.tab.GipsResultsWithSubTabPanel;
import com.brabetor.client.composites.gips.utils.GipsActionUtils;
import com.brabetor.client.table.TableModelInstanceProvider;
import com.brabetor.client.tablemodels.TableModelBuilderFactory;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoEqualFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.rights.Access;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.format.ATRFormat;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.FunctionalKeyBuilder;
import com.brabetor.gui.mo.jtree.FunctionalTreeKeyManager;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.jtree.TreeProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.tableModels.TableModelChangesListener;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.benchmark.BenchmarkType;
import com.brabetor.metamodel.gips.GipsCompositeResultType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.reporting.template.RepTemplateType;
import com.brabetor.metamodel.reporting.template.TPromptTypeType;
import com.brabetor.metamodel.reporting.template.TTemplateCategoryType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.resources.IconsResource;
import com.brabetor.tablemodel.restitution.gips.GipsCompositeResultsTableType;

import java.awt.BorderLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Implements PeriodMoFilter.EndDateProvider so that each PeriodMoFilter built here with "this"
 * reads the end date stored by the latest refresh.
 */
public class GipsReturnsAndIndicatorsPanel extends GipsResultsWithSubTabPanel implements PeriodMoFilter.EndDateProvider {
    /**
     * Set on the composite sub-tab panel in createResultsTabs so the component can be found by
     * name.
     */
    static final String COMPOSITE_TAB_NAME = "gipsReturnsAndIndicatorsPanelCompositesTablePanel";
    /**
     * Set on the portfolio sub-tab panel in createResultsTabs so the component can be found by
     * name.
     */
    static final String PORTFOLIO_TAB_NAME = "gipsReturnsAndIndicatorsPanelPortfoliosTablePanel";

    /**
     * Placed at the bottom of the panel. It shows a warning when the selected result ends after
     * its composite's approval date, and it is cleared on every selection change.
     */
    private final AlertLabel approvalDateLabel = new AlertLabel();

    /**
     * Assigned in createPeriodComboBox. It lists only periods flagged IS_PERIOD whose ID is in
     * periodIds.
     */
    private JMoComboBox periodCombo;
    /**
     * Set only by refresh; getEndDate returns it to the period filters.
     */
    private Date endDateUsed;
    /**
     * Built in createResultsTablePanel. Its hierarchy manager backs both the composite tree-table
     * and the portfolio-view tree, so resetting it changes both.
     */
    private GipsResultsHierarchyManagerHandler gipsResultsHierarchyManagerHandler;
    /**
     * Starts as the default instance for GipsCompositeResultsTableType and is replaced when the
     * user picks another model. Builders read it each time the tables are rebuilt.
     */
    private Integer currentModelId;
    /**
     * Recreated by every createPortfoliosTable call. The portfolio selection listener refreshes
     * whichever instance is current.
     */
    private JMoTable portfoliosResultsMoTable;
    /**
     * Set by refresh and read lazily through the fee-category lambdas, so actions built earlier
     * still see the latest value.
     */
    private ManagedObject feeCatagoryMo;

    /**
     * Both selection handlers and the model ID must be assigned before createLayout, because
     * layout passes them into filters, the period combo and the tree builders. Listeners are
     * registered afterwards, once portfoliosResultsMoTable exists.
     */
    GipsReturnsAndIndicatorsPanel(String title, MoSet moSet, TableModelInstanceProvider tableModelInstanceProvider, Access accessToConstituentsResults, MoAccess moAccess) {
        super(accessToConstituentsResults, tableModelInstanceProvider, moSet, moAccess);

        compositeViewSelectionHandler = new MoSelectionHandler();
        portfoliosViewSelectionHandler = new MoSelectionHandler();
        currentModelId = tableModelInstanceProvider.getDefaultTableModelInstance(GipsCompositeResultsTableType.INSTANCE);

        createLayout(title);
        registerListeners(moSet);
    }

    /**
     * Returns the value passed to the last refresh call.
     */
    @Override
    public Date getEndDate() {
        return endDateUsed;
    }

    /**
     * Returns the period currently shown in the combo, cast to its managed object.
     */
    public ManagedObject getSelectedPeriod() {
        return (ManagedObject) periodCombo.getSelectedItem();
    }

    /**
     * Reads the last composite result selected in the composite sub-tab.
     */
    @Override
    protected ManagedObject getLastSelectedCompositeFromCompositeSubTab() {
        return compositeViewSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
    }

    /**
     * Reads the last composite result selected in the portfolio-view tree.
     */
    @Override
    protected ManagedObject getLastSelectedCompositeFromPortfolioSubTab() {
        return portfoliosViewSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
    }

    /**
     * Finds composite result rows for the given composite that also pass the period filter, then
     * selects the first match. When no row matches, nothing happens.
     */
    public void selectCompositeById(Integer currentCompositeId) {
        List<ManagedObject> mos = moSet.getAll(
                GipsCompositeResultType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(GipsCompositeResultType.COMPOSITE_ID, currentCompositeId),
                        new PeriodMoFilter(compositeViewSelectionHandler, -30, this)
                )
        );
        if (mos.isEmpty())
            return;
        ManagedObject currentCompositeNodeMo = mos.get(0);
        selectCompositeByMo(currentCompositeNodeMo);
    }

    /**
     * Fields are stored first because the period filters, the combo filter and the renderers read
     * them while the hierarchy is reset. createdGipsResultIds is cleared and refilled rather than
     * replaced, since renderers, filters and listeners hold a reference to that same set.
     */
    void refresh(int entityTypeId, Integer entityId, ManagedObject feeCatagoryMo, List<Integer> periodIds, Set<Long> createdGipsResultIds, Date endDateUsed) {
        this.feeCatagoryMo = feeCatagoryMo;
        this.periodIds = periodIds;
        this.endDateUsed = endDateUsed;

        this.createdGipsResultIds.clear();
        this.createdGipsResultIds.addAll(createdGipsResultIds);

        // Root associations for the entity must exist before refreshTreeTable resets the
        // hierarchy, or the trees would be rebuilt from the previous entity.
        gipsResultsHierarchyManagerHandler.createRootAssociations(entityTypeId, entityId);
        refreshTreeTable();
        // Selecting the first period here fires the frequency listener, which resets the hierarchy
        // again for that period.
        refreshPeriodCombo(periodIds);
        // Opens the first level under the hidden root, so the composites are visible in the
        // portfolio view.
        portfoliosTreePanel.getTree().expandAtLevel(1);
    }

    /**
     * A null ID falls back to the first entry of periodIds. A period that moSet does not hold
     * leaves the current selection unchanged. Otherwise the combo is updated and the period is
     * pushed into compositeViewSelectionHandler, where the frequency listener and the period
     * filters pick it up.
     */
    public void selectPeriod(Integer periodId) {
        if (periodId == null && !periodIds.isEmpty())
            periodId = periodIds.iterator().next();

        ManagedObject periodMo = moSet.findMo(KeyBuilder.createSingle(TFrequencyType.INSTANCE, periodId));
        if (periodMo == null)
            return;

        periodCombo.setSelectedItem(periodMo);
        compositeViewSelectionHandler.forceSelect(periodMo);
    }

    private void registerListeners(MoSet moSet) {
        // Selection in the composite sub-tab only updates the approval warning.
        compositeViewSelectionHandler.addListener(
                GipsCompositeResultType.INSTANCE,
                (MoSingleSelectionListener) resultMo -> updateApprovalLabel(resultMo, moSet)
        );
        // Selection in the portfolio-view tree replaces every composite result in moSet. The
        // composite-level rows are kept, the portfolio rows for the newly selected composite and
        // frequency are added, and rows from an earlier selection are dropped. A null selection
        // skips loading but still clears the warning and refreshes the table, whose filter then
        // rejects every row.
        portfoliosViewSelectionHandler.addListener(
                GipsCompositeResultType.INSTANCE,
                (MoSingleSelectionListener) gipsCompositeResultMo -> {
                    if (gipsCompositeResultMo != null) {
                        // add results for portfolios for the selected gips to moSet
                        List<ManagedObject> gipsOnlyCompositeResultMos = moSet.getAll(GipsCompositeResultType.INSTANCE,
                                new MoEqualFilter(GipsCompositeResultType.COMPOSITE_ID, GipsCompositeResultType.PORTFOLIO_ID));
                        List<ManagedObject> portfolioResultsForSelectedGips = GipsResultsProvider.loadPortfolioResultsForCompositeWithZperf(
                                gipsCompositeResultMo,
                                gipsCompositeResultMo.get(GipsCompositeResultType.FREQUENCY_ID),
                                moAccess
                        );

                        List<ManagedObject> allResults = new ArrayList<>(gipsOnlyCompositeResultMos);
                        allResults.addAll(portfolioResultsForSelectedGips);
                        // reset swaps the whole GipsCompositeResult content of moSet at once, so
                        // the table and trees never see a mix of old and new portfolio rows.
                        moSet.reset(new ObjectType[]{GipsCompositeResultType.INSTANCE}, allResults);

                        // add benchmarks to moSet
                        MoList benchmarkMoList = moAccess
                                .startQuery(BenchmarkType.INSTANCE, Constraints.inOptimized(
                                        BenchmarkType.BENCH_ID,
                                        allResults.stream().map(mo -> mo.get(GipsCompositeResultType.BENCH_ID)).collect(Collectors.toSet())))
                                .select(BenchmarkType.BENCH_NAME)
                                .select(BenchmarkType.BENCH_CODE)
                                .execute();
                        moSet.reset(BenchmarkType.INSTANCE, benchmarkMoList);
                    }
                    // Runs for both null and non-null selections, so a cleared selection also
                    // clears the warning.
                    updateApprovalLabel(gipsCompositeResultMo, moSet);

                    // The table filter reads the new selection, so the refresh shows only rows of
                    // the selected composite.
                    portfoliosResultsMoTable.refresh();
                }
        );
    }

    /**
     * The label is cleared first so a stale warning never survives a new selection. For example,
     * with an approval date of 31 March and a result ending 30 June, DateUtils.isAfter is true and
     * the warning shows that approval date. A missing approval date or composite shows nothing.
     */
    private void updateApprovalLabel(ManagedObject resultMo, MoSet moSet) {
        approvalDateLabel.clear();
        if (resultMo == null)
            return;
        ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, resultMo.get(GipsCompositeResultType.COMPOSITE_ID)));
        if (compositeMo == null)
            return;
        Date approvalDate = compositeMo.get(GipsCompositeType.APPROVAL_DATE);
        Date endDate = resultMo.get(GipsCompositeResultType.END_DATE);
        if (approvalDate != null && DateUtils.isAfter(endDate, approvalDate))
            approvalDateLabel.warning(Message.warning("msg.gips.aproval.dates").set("DATE", DateUtils.format(approvalDate)).toString());
    }

    /**
     * Resetting the hierarchy rebuilds nodes for the current filters. Both trees then call
     * updateUI so they repaint against the new nodes.
     */
    private void refreshTreeTable() {
        gipsResultsHierarchyManagerHandler.reset();
        compositeResultsTreeTable.updateUI();
        portfoliosTreePanel.updateUI();
    }

    /**
     * refresh re-runs the combo filter against the new periodIds. An empty collection leaves the
     * existing selection in place.
     */
    private void refreshPeriodCombo(Collection<Integer> periodIds) {
        periodCombo.refresh();
        if (!periodIds.isEmpty()) {
            Integer firstPeriodId = periodIds.iterator().next();
            selectPeriod(firstPeriodId);
        }
    }

    /**
     * The results area fills the centre and the approval warning sits below it. The title becomes
     * the component name.
     */
    private void createLayout(String title) {
        setLayout(new BorderLayout());
        add(createResultsTablePanel(), BorderLayout.CENTER);
        add(approvalDateLabel, BorderLayout.SOUTH);
        setName(title);
    }

    /**
     * The functor answers false for results whose ID is in createdGipsResultIds and true
     * otherwise. JMoButton applies it to the selection in compositeViewSelectionHandler, and
     * clicking passes the selected result to launchReporting.
     */
    private JButton createLaunchReportButton() {
        JMoButton.Functor updateFunctor = resultMo -> !createdGipsResultIds.contains(resultMo.get(GipsCompositeResultType.ID));

        JMoButton reportBtn = new JMoButton(
                ATRResource.getString("button.Report") + "...",
                IconsResource.getImageIcon("reporter"),
                new ObjectType[]{GipsCompositeResultType.INSTANCE},
                compositeViewSelectionHandler,
                selectedMo -> launchReporting(selectedMo),
                updateFunctor);
        reportBtn.setName(getClass().getName() + "_reportBtn");
        return reportBtn;
    }

    /**
     * The busy state is switched off in finally, so it is cleared even when building or showing
     * the dialog throws. Templates are limited to the composite-results category. The dialog
     * receives the result's portfolio, frequency, and theoretical end and begin dates, in that
     * argument order.
     */
    private void launchReporting(ManagedObject resultMo) {
        GUIUtils.busyOn(this);
        try {
            Constraint templateConstraint = Constraints.equal(RepTemplateType.CATEGORY_ID,
                    TTemplateCategoryType.MO_COMPOSITE_RESULTS.getId());
            LaunchReportingDialog launchReportingDialog = new LaunchReportingDialog(
                    resultMo.get(GipsCompositeResultType.PORTFOLIO_ID),
                    resultMo.get(GipsCompositeResultType.FREQUENCY_ID),
                    resultMo.get(GipsCompositeResultType.THEORETICAL_END_DATE),
                    resultMo.get(GipsCompositeResultType.THEORETICAL_BEGIN_DATE),
                    null, templateConstraint,
                    ReportDisplayFunctor.DEFAULT,
                    this, moAccess, getSupportedPrompts());
            launchReportingDialog.setVisible(true);
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    /**
     * A fixed list of eleven prompt types that the reporting dialog may fill from the selected
     * result.
     */
    private List<TPromptTypeType.MoTPromptTypeType> getSupportedPrompts() {
        return Arrays.asList(
            TPromptTypeType.MO_FIRM,
            TPromptTypeType.MO_FIRM_NAME,
            TPromptTypeType.MO_COMPOSITE,
            TPromptTypeType.MO_COMPOSITE_NAME,
            TPromptTypeType.MO_PRODUCTION_DATE,
            TPromptTypeType.MO_BEGIN_DATE,
            TPromptTypeType.MO_LANGUAGE,
            TPromptTypeType.MO_PERIOD,
            TPromptTypeType.MO_PERIOD_NAME,
            TPromptTypeType.MO_PORTFOLIO,
            TPromptTypeType.MO_PORTFOLIO_NAME
        );
    }

    /**
     * The hierarchy handler must exist before createResultsTabs, because both trees are built on
     * its hierarchy manager. It uses the same period filter that this panel applies elsewhere.
     */
    private JPanel createResultsTablePanel() {
        gipsResultsHierarchyManagerHandler = new GipsResultsHierarchyManagerHandler(
                GipsCompositeResultType.INSTANCE,
                GipsCompositeResultType.ID,
                GipsCompositeResultType.PORTFOLIO_ID,
                new PeriodMoFilter(compositeViewSelectionHandler, -30, this),
                descriptionHandler,
                moSet, -30
        );
        return createResultsTabs(createTableModelChangesListener());
    }

    /**
     * One listener instance is shared by both tables. Choosing a model stores its ID and rebuilds
     * both sub-tabs, passing the same listener on to the new tables.
     */
    private TableModelChangesListener createTableModelChangesListener() {
        return new TableModelChangesListener() {
            @Override
            public Integer getCurrentModelId() {
                return currentModelId;
            }

            @Override
            public void newModelSelected(ObjectType tableType, Integer modelId) {
                currentModelId = modelId;
                refreshTables(this);
            }
        };
    }

    /**
     * Each tree's expansion state is captured through functional keys before the rebuild and
     * applied to the new trees afterwards. The keys identify results by content, so the state maps
     * onto freshly created nodes.
     */
    private void refreshTables(TableModelChangesListener tableModelChangesListener) {
        var compositeResultsTreeTableState = compositeResultsTreeTable
                .getRightTable()
                .getTree()
                .getCurrentState(getFunctionalTreeKeyManager());
        var compositeTreeForPortfoliosState = portfoliosTreePanel.getTree().getCurrentState(getFunctionalTreeKeyManager());

        createCompositesResultsPanel(tableModelChangesListener);
        createPortfoliosResultsPanel(tableModelChangesListener);

        compositeResultsTreeTableState.apply(compositeResultsTreeTable.getRightTable().getTree());
        compositeTreeForPortfoliosState.apply(portfoliosTreePanel.getTree());
    }

    /**
     * Both sub-panels are filled before createTabbedPane is called. The period combo sits above
     * the tabs and acts on both of them.
     */
    private JPanel createResultsTabs(TableModelChangesListener tableModelChangesListener) {
        JPanel resultsTreeTablePanel = new JPanel(new BorderLayout());

        createCompositesResultsPanel(tableModelChangesListener);
        createPortfoliosResultsPanel(tableModelChangesListener);

        createTabbedPane();

        compositeResultsPanel.setName(COMPOSITE_TAB_NAME);
        portfolioResultsPanel.setName(PORTFOLIO_TAB_NAME);
        compositeResultsTreeTable.setName("gipsReturnsAndIndicatorsPanelCompositeResultsTreeTable");
        tabbedPane.setName("gipsReturnsAndIndicatorsPanelTabbedPane");

        resultsTreeTablePanel.add(createPeriodComboPanel(), BorderLayout.NORTH);
        resultsTreeTablePanel.add(tabbedPane, BorderLayout.CENTER);

        return resultsTreeTablePanel;
    }

    /**
     * removeAll lets the same panel be rebuilt after a model change without stacking split panes.
     * revalidate then lays out the new content.
     */
    private void createPortfoliosResultsPanel(TableModelChangesListener tableModelChangesListener) {
        portfolioResultsPanel.removeAll();
        JSplitPane portfoliosResultsSplitPane = GUISplitPanelBuilder.initHorizontal()
                .setDividerLocation(250)
                .setLeft(createCompositeTreeForPortfoliosView())
                .setRight(createPortfoliosTable(tableModelChangesListener))
                .getSplitPane();
        portfolioResultsPanel.add(portfoliosResultsSplitPane, BorderLayout.CENTER);
        portfolioResultsPanel.revalidate();
    }

    /**
     * A local selection handler keeps row selection in this table separate from the portfolio-view
     * tree selection, which drives data loading. The menu actions act on the rows selected here.
     */
    private JPanel createPortfoliosTable(TableModelChangesListener tableModelChangesListener) {
        JPanel portfoliosTablePanel = new JPanel(new BorderLayout());

        CompositeBoldRenderer compositeBoldRenderer = new CompositeBoldRenderer(GipsCompositeResultType.COMPOSITE_ID, GipsCompositeResultType.PORTFOLIO_ID);
        MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
        MoOpenFrameAction openCompositeCharacteristicsFrameAction = createOpenCompositeCharacteristicsFrameAction(localSelectionHandler);
        portfoliosResultsMoTable = TableModelBuilderFactory
                .initTable(
                        GipsCompositeResultsTableType.INSTANCE,
                        tableModelInstanceProvider,
                        currentModelId,
                        tableModelChangesListener,
                        localSelectionHandler,
                        moSet,
                        moAccess
                )
                .setBeforeAddingColumnFunctor(jMoTableBuilder -> {
                    // Adds a coloured portfolio column drawn by the bold renderer. The column's
                    // comparable provider takes both the composite and portfolio fields, so
                    // sorting can set composite rows apart from portfolio rows.
                    jMoTableBuilder
                            .sortOnNextColumn()
                            .addColorColumn(GipsCompositeResultType.PORTFOLIO_ID, compositeBoldRenderer);
                    CompositeFirstMoComparableProvider compositeFirstMoComparableProvider = new CompositeFirstMoComparableProvider(
                            GipsCompositeResultType.COMPOSITE_ID,
                            GipsCompositeResultType.PORTFOLIO_ID
                    );
                    jMoTableBuilder.setCurrentColumnComparableProvider(compositeFirstMoComparableProvider);
                })
                .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
                .setRendererParameters(compositeBoldRenderer)
                .enableMultiSelection()
                .addMenuItem(openCompositeCharacteristicsFrameAction)
                .addMenuItem(createElementaryAction(localSelectionHandler))
                .getJMoTable();
        portfoliosResultsMoTable.setName("portfoliosTable");
        // Widens column 0 to 220.
        TableUtils.resizeColumn(portfoliosResultsMoTable, 0, 220);
        portfoliosResultsMoTable.setFilter(createPortfoliosResultsTableFilter());

        JScrollPane jMoTableScrollPane = new JScrollPane(portfoliosResultsMoTable);
        portfoliosTablePanel.add(jMoTableScrollPane, BorderLayout.CENTER);
        portfoliosTablePanel.revalidate();
        return portfoliosTablePanel;
    }

    private MoOpenFrameAction createOpenCompositeCharacteristicsFrameAction(MoSelectionHandler localSelectionHandler) {
        return PortfolioActionUtils.createOpenCompositeCharacteristicsFrameAction(GipsCompositeResultType.PORTFOLIO_ID, localSelectionHandler, moAccess, moSet, this);
    }

    /**
     * A row passes only when all three conditions hold. It is not newly created. A composite is
     * selected in the portfolio view and the row shares its COMPOSITE_ID. The row's FREQUENCY_ID
     * equals the selected period's ID. For example, with composite 12 and period 4 selected, a row
     * for composite 12 and frequency 4 shows, while one for frequency 5 is hidden.
     */
    private MoFilter createPortfoliosResultsTableFilter() {
        MoFilter compositeSelectionMoFilter = gipsCompositeResultMo -> {
            if (createdGipsResultIds.contains(gipsCompositeResultMo.get(GipsCompositeResultType.ID)))
                return false;
            ManagedObject selectedCompositeResultMo = portfoliosViewSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE);
            if (selectedCompositeResultMo == null)
                return false;
            return IntegerUtils.equals(
                    selectedCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID),
                    gipsCompositeResultMo.get(GipsCompositeResultType.COMPOSITE_ID)
            );
        };
        MoFilter periodSelectionMoFilter = gipsCompositeResultMo -> {
            ManagedObject periodMo = compositeViewSelectionHandler.getLastSelectedMo(TFrequencyType.INSTANCE);
            return periodMo != null && IntegerUtils.equals(
                    periodMo.get(TFrequencyType.ID),
                    gipsCompositeResultMo.get(GipsCompositeResultType.FREQUENCY_ID)
            );
        };
        return new AndFilter(
                compositeSelectionMoFilter,
                periodSelectionMoFilter
        );
    }

    /**
     * The tree uses the same hierarchy manager as the composite tree-table but publishes its
     * selection to portfoliosViewSelectionHandler, which triggers the loading listener. The root
     * is hidden, and newly created results get the dedicated renderer.
     */
    private JPanel createCompositeTreeForPortfoliosView() {
        portfoliosTreePanel = JMoTreeBuilder.init(
                new DefaultMoTreeModel(gipsResultsHierarchyManagerHandler.getHierarchyManager()),
                moSet,
                portfoliosViewSelectionHandler,
                descriptionHandler,
                true
                )
                .setRootAsNotVisible()
                .useObjectTypeRenderer(GipsCompositeResultType.INSTANCE, new GipsResultRenderer(createdGipsResultIds, GipsCompositeResultType.ID))
                .getTreePanel();

        // Popup actions act on composite-level rows of the current period, and they read the fee
        // category lazily.
        GipsActionUtils.addCompositePtfActionsToPopupMenu(
                portfoliosTreePanel,
                GipsCompositeResultType.COMPOSITE_ID,
                () -> feeCatagoryMo,
                new AndFilter(
                        new MoEqualFilter(GipsCompositeResultType.COMPOSITE_ID, GipsCompositeResultType.PORTFOLIO_ID),
                        new PeriodMoFilter(compositeViewSelectionHandler, -30, this)
                ),
                portfoliosViewSelectionHandler,
                moAccess,
                this,
                gipsResultsHierarchyManagerHandler
        );
        // Index 2 of the tree toolbar is named as the search button, so this depends on the
        // toolbar's component order.
        portfoliosTreePanel.getTreeToolBar().getComponentAtIndex(2).setName("returnsPortfoliosSearchButton");
        portfoliosTreePanel.getTree().setName("portfoliosTree");

        return portfoliosTreePanel;
    }

    /**
     * Rebuilds the composite sub-tab. Each action instance is added both to the popup menu and to
     * the toolbar, so both share one enabled state driven by compositeViewSelectionHandler.
     */
    private void createCompositesResultsPanel(TableModelChangesListener tableModelChangesListener) {
        compositeResultsPanel.removeAll();

        ShowPortfolioResultsMoAction showPortfolioResultsMoAction = createShowPortfolioResultsMoAction();

        MoOpenFrameAction openCompositeCharacteristicsFrameAction = PortfolioActionUtils.createOpenCompositeCharacteristicsFrameAction(
                GipsCompositeResultType.COMPOSITE_ID, compositeViewSelectionHandler, moAccess, moSet, this
        );

        MoOpenFrameAction compositeCompositionFrameAction = GipsActionUtils.createOpenCompositeCompositionFrameAction(
                GipsCompositeResultType.COMPOSITE_ID, compositeViewSelectionHandler, moAccess);
        GipsActionUtils.FeeCategoryProvider feeCategoryProvider = () -> feeCatagoryMo;
        MoOpenFrameAction compositeFeeAssocsAction = GipsActionUtils.createCompositeFeeAssocsAction(
                GipsCompositeResultType.COMPOSITE_ID, feeCategoryProvider, compositeViewSelectionHandler, moAccess);
        MoOpenFrameAction elementaryAction = createElementaryAction(compositeViewSelectionHandler);
        compositeResultsTreeTable = TableModelBuilderFactory.initTree(
            GipsCompositeResultsTableType.INSTANCE,
            tableModelInstanceProvider,
            currentModelId,
            moSet,
            gipsResultsHierarchyManagerHandler.getHierarchyManager(),
            compositeViewSelectionHandler,
            tableModelChangesListener,
            moAccess
        )
        .setRootAsNotVisible()
        .setRootAsNotExportable()
        .setNodeNameField((gipsCompositeResultMo, moSet) -> {
            // The hidden root shows "-", and every other node is labelled by the stringifier of
            // its COMPOSITE_ID.
            if (HierarchyRootType.INSTANCE.equals(gipsCompositeResultMo.getObjectType()))
                return "-";
            MoStringifier stringifier = descriptionHandler.getStringifier(GipsCompositeResultType.COMPOSITE_ID);
            return stringifier.toString(gipsCompositeResultMo, moSet);
        })
        .useExcelFunctionalities(true, true, ATRFormat.getInstance().getExcelDecimalSeparator())
        .setItemRenderer(new GipsResultRenderer(createdGipsResultIds, GipsCompositeResultType.ID))
        .setColumnsRenderer(new GipsResultColumnRenderer(() -> createdGipsResultIds, GipsCompositeResultType.ID))
        .overrideFirstColumnName(ATRResource.getString("gips.portfolio"))
        .addMenuItem(0, showPortfolioResultsMoAction)
        .addMenuItem(1, openCompositeCharacteristicsFrameAction)
        .addMenuItem(2, compositeCompositionFrameAction)
        .addMenuItem(3, compositeFeeAssocsAction)
        .addMenuItem(4, elementaryAction)
        .getJMoTreeTable();

        // Widens column 0 of the right table to 220.
        TableUtils.resizeColumn(compositeResultsTreeTable.getRightTable(), 0, 220);

        JToolBar toolBar = compositeResultsTreeTable.getDefaultTreeToolBar();

        // Search looks only at composite-level rows within the selected period.
        MoFilter searchFilter = new AndFilter(
                new MoEqualFilter(GipsCompositeResultType.COMPOSITE_ID, GipsCompositeResultType.PORTFOLIO_ID),
                new PeriodMoFilter(compositeViewSelectionHandler, -30, this)
        );

        JButton button = toolBar.add(GipsActionUtils.createSearchAction(GipsCompositeResultType.INSTANCE, searchFilter, gipsResultsHierarchyManagerHandler.createSearchContext(compositeResultsTreeTable.getRightTable().getTree()), compositeResultsPanel));
        button.setName("returnsCompositesSearchButton");
        toolBar.addSeparator();
        toolBar.add(showPortfolioResultsMoAction);
        toolBar.add(openCompositeCharacteristicsFrameAction);
        toolBar.add(compositeCompositionFrameAction);
        toolBar.add(compositeFeeAssocsAction);
        toolBar.add(elementaryAction);
        toolBar.addSeparator();
        toolBar.add(createLaunchReportButton());

        compositeResultsPanel.add(toolBar, BorderLayout.NORTH);
        compositeResultsPanel.add(compositeResultsTreeTable, BorderLayout.CENTER);
        compositeResultsPanel.revalidate();
    }

    /**
     * Forcing the selection into the portfolio view fires its loading listener before the tree
     * expands to the node. The tabbed pane then switches to index 1.
     */
    private ShowPortfolioResultsMoAction createShowPortfolioResultsMoAction() {
        return new ShowPortfolioResultsMoAction(
                GipsCompositeResultType.INSTANCE,
                compositeViewSelectionHandler,
                selectedMo -> {
                    portfoliosViewSelectionHandler.forceSelect(selectedMo);
                    portfoliosTreePanel.getTree().expandAndSelect(selectedMo.getKey());
                    tabbedPane.setSelectedIndex(1);
                },
                moAccess
        );
    }

    /**
     * The last selection is read through a supplier at run time, not when the action is built. The
     * listener registered on the given handler receives the action and the created-result IDs. The
     * model ID in effect at creation time is passed in, and a model change rebuilds the action.
     */
    private MoOpenFrameAction createElementaryAction(MoSelectionHandler localSelectionHandler) {
        MoPanelContext panelContext = MoPanelContextBuilder.init()
                .withMoSelectionHandler(localSelectionHandler)
                .withMoAccess(moAccess)
                .getPanelContext();
        MoOpenFrameAction showElementaryAction = GipsActionUtils.createShowElementaryFrameAction(
                panelContext,
                GipsCompositeResultType.INSTANCE,
                () -> localSelectionHandler.getLastSelectedMo(GipsCompositeResultType.INSTANCE),
                tableModelInstanceProvider,
                currentModelId,
                this
        );
        localSelectionHandler.addListener(
                GipsCompositeResultType.INSTANCE,
                new ActionSingleSelectionListener(showElementaryAction, createdGipsResultIds)
        );
        return showElementaryAction;
    }

    /**
     * Glue fills the remaining width, so the label and combo stay at the left. The label text
     * comes from the IS_PERIOD field description.
     */
    private JPanel createPeriodComboPanel() {
        JPanel periodComboPanel = GUIGridPanelBuilder.init()
                .add(new JLabel(descriptionHandler.getName(TFrequencyType.IS_PERIOD)), new Insets(0, 5, 0, 5))
                .add(createPeriodComboBox(), new Insets(0, 0, 0, 0))
                .add((JComponent) Box.createGlue(), new Insets(0, 0, 0, 0))
                .getFilledPanel();
        periodComboPanel.setBorder(BorderFactory.createTitledBorder(""));
        return periodComboPanel;
    }

    /**
     * Read lazily by the combo filter, so it reflects the periodIds stored by the latest refresh.
     */
    private Collection<Integer> getPeriodIds() {
        return periodIds;
    }

    /**
     * The combo's selection changes are routed into compositeViewSelectionHandler as
     * TFrequencyType selections, and the period filters read them there.
     */
    private JMoComboBox createPeriodComboBox() {
        var editorFactory = new JMoEditorFactory(moSet, compositeViewSelectionHandler, descriptionHandler, false);
        MoFilter periodComboFilter =  new AndFilter(
                new MoFieldFilter(TFrequencyType.IS_PERIOD, true),
                (MoFilter) periodMo -> periodMo != null && getPeriodIds().contains(periodMo.get(TFrequencyType.ID))
        );
        periodCombo = editorFactory.getSelectionComboBox(
                TFrequencyType.ID,
                periodComboFilter, false,
                new SelectionChange.Default(TFrequencyType.INSTANCE, compositeViewSelectionHandler));

        // A new period changes which results the period filters accept. Both trees' states are
        // therefore captured, the hierarchy is reset, and the states are reapplied so the open
        // nodes stay open.
        MoSingleSelectionListener frequencyListener = (MoSingleSelectionListener) periodMo -> {
            JMoTreeState compositeForPortfoliosCurrentState = null;
            JMoTreeState compositeCurrentState = compositeResultsTreeTable.getRightTable().getTree().getCurrentState(getFunctionalTreeKeyManager());
            compositeForPortfoliosCurrentState = portfoliosTreePanel.getTree().getCurrentState(getFunctionalTreeKeyManager());
            refreshTreeTable();

            if (compositeResultsTreeTable != null && compositeCurrentState != null)
                compositeCurrentState.apply(compositeResultsTreeTable.getRightTable().getTree());
            if (portfoliosTreePanel != null && compositeForPortfoliosCurrentState != null)
                compositeForPortfoliosCurrentState.apply(portfoliosTreePanel.getTree());
        };
        compositeViewSelectionHandler.addListener(
                TFrequencyType.INSTANCE,
                frequencyListener
        );

        periodCombo.setName("returnsIndPeriodCombo");
        return periodCombo;
    }

    /**
     * A new manager is built on each call. Its tree provider yields null before the tree-table
     * exists. The key builder gives the hierarchy root a key with no result, and gives every other
     * node a key built from its result.
     */
    private FunctionalTreeKeyManager getFunctionalTreeKeyManager() {
        return new FunctionalTreeKeyManager(
                (TreeProvider) () -> {
                    if (compositeResultsTreeTable == null)
                        return null;
                    return compositeResultsTreeTable.getRightTable().getTree();
                },
                moSet,
                (FunctionalKeyBuilder) gipsCompositeResultMo -> {
                    if (HierarchyRootType.INSTANCE.equals(gipsCompositeResultMo.getObjectType()))
                        return new GipsResultFunctionalKey(null, true);
                    return new GipsResultFunctionalKey(gipsCompositeResultMo, true);
                }
        );
    }
}
