/*
 * A Swing panel where the user picks either a GIPS firm or a composite group, sees the matching
 * composites as a checkable tree under one synthetic firm node, and launches returns/statistics
 * and AUM calculations over a month range. The constructor loads every needed record into moSet,
 * builds the layout, then registers the selection listeners. Each firm or group selection rebuilds
 * the FirmAndCompositeType records in moSet, then a new tree and a new FirmAndCompositeContainer.
 * launchCalculation and the purge methods read the container's checked composites, selectedGroupId
 * and the two month combos. moSet and selectionHandler are shared by every step.
 */
package com.brabetor.client.composites.gips.launch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.actions.portfolio.OpenPortfolioFrameAction;
import com.brabetor.client.components.EntityRadioSelection;
import com.brabetor.client.components.composite.CompositeCodeNameStringifier;
import com.brabetor.client.components.composite.CompositeGroupComboBoxBuilder;
import com.brabetor.client.components.composite.CompositeGroupPanel;
import com.brabetor.client.components.firm.GipsFirmComboBoxBuilder;
import com.brabetor.client.components.firm.GipsFirmPanel;
import com.brabetor.client.composites.gips.results.compositeresults.GipsReturnsAndStatisticsFunctor;
import com.brabetor.client.composites.gips.results.firmresults.GipsAUMFunctor;
import com.brabetor.client.dialogs.MessageDialog;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.GipsPurgeAUMFrameType;
import com.brabetor.client.framemanager.types.GipsPurgeCompositeResultsFrameType;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoContainer;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.filter.NotInMoFilter;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gips.CompositeAndSettingProvider;
import com.brabetor.gips.CompositeAndSettingType;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIGridRadioButtonPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.calendar.GUIMonthComboBox;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.combo.filterable.JMoFilterableCombo;
import com.brabetor.gui.mo.framebuttons.MoOpenFrameAction;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.metamodel.gips.CompositeReturnSettingAssocType;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.gips.FirmAndCompositeType;
import com.brabetor.metamodel.gips.GipsCompositeType;
import com.brabetor.metamodel.gips.GipsFirmType;
import com.brabetor.metamodel.gips.TCompositeFirmTypeType;
import com.brabetor.metamodel.gips.TGipsFirmTypeType;
import com.brabetor.metamodel.param.CompositeLotCompoType;
import com.brabetor.metamodel.param.CompositeLotType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.typology.TFeeCategoryType;
import com.brabetor.metamodel.typology.internaltypology.PortfolioConstraints;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToolBar;

/**
 * Is responsible for the gui for gips returns calculation
 *
 */
public class LaunchGipsHistoricalCalculationResultsPanel extends AbstractLaunchGipsCalculationPanel {

    /**
     * Identifier of the synthetic firm node at the top of the tree; it is also the PARENT_ID of
     * every composite without a parent composite, and the target of the hierarchy root
     * association.
     */
    private static final Integer FIRM_AND_COMPO_ROOT_ID = -100000;

    private GUIMonthComboBox beginDateComboBox;
    private GUIMonthComboBox endDateComboBox;

    private MoOpenFrameAction openFirmCharacAction;
    private OpenPortfolioFrameAction openCompositeCharacAction;
    private MoOpenFrameAction openCompositeCompositionAction;
    private MoOpenFrameAction openCompositeSettingAction;
    /**
     * Holds the checked tree nodes; null while no firm or group is selected, and replaced by a new
     * instance each time the tree is rebuilt.
     */
    private FirmAndCompositeContainer container;
    private final GipsReturnsAndStatisticsFunctor returnsAndStatisticsFunctor;
    private final GipsAUMFunctor aumFunctor;

    /**
     * Null after a firm selection; the chosen group's id after a group selection. It is passed to
     * the returns calculation together with the composite ids.
     */
    private Integer selectedGroupId;

    /**
     * Makes sure the tree selection listener is registered only once, although a toolbar is built
     * for every rebuilt tree.
     */
    private boolean treeSelectionListenerAdded;

    /**
     * The order matters: createLayout reads moSet, so loadData must run first, and
     * selectionChanged writes into resultPanel, so the listeners are added only after the layout
     * exists.
     */
    LaunchGipsHistoricalCalculationResultsPanel(
            GipsReturnsAndStatisticsFunctor returnsAndStatisticsFunctor,
            GipsAUMFunctor aumFunctor, MoAccess moAccess) {
        super(moAccess);
        this.returnsAndStatisticsFunctor = returnsAndStatisticsFunctor;
        this.aumFunctor = aumFunctor;
        loadData();
        createLayout();
        addListener();
    }

    protected void createLayout() {
        // Built first because both sub-panels create their editors through this factory.
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);
        JPanel topPanel = new JPanel(new BorderLayout());
        topPanel.add(createSelectionPanel(), BorderLayout.CENTER);

        JPanel bottomPanel = GUIGridPanelBuilder.init()
                .add(createCalculationPanel())
                .newRow()
                .add(createOptionsPanel())
                .newRow().getFilledPanel();

        // A resize weight of 1 gives all extra height to the selection area and the tree, not to
        // the options at the bottom.
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
                .setTop(topPanel).setBottom(bottomPanel)
                .setResizeWeight(1).getSplitPane();

        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
    }

    private JPanel createCalculationPanel() {
        // The begin month starts empty and must be chosen; the end month defaults to the current
        // month.
        beginDateComboBox = new GUIMonthComboBox(moSet.getCurrentLocale());
        beginDateComboBox.setName("beginDateComboBox");
        endDateComboBox = new GUIMonthComboBox(moSet.getCurrentLocale());
        endDateComboBox.setDate(new Date());
        endDateComboBox.setName("endDateComboBox");
        returnsStatsCheckbox = editorFactory.getJCheckBox(ATRResource.getString("gips.launch.Returns.Stats"));
        returnsStatsCheckbox.setName("returnsStatsCheckbox");
        // Returns and statistics are selected by default; AUM is not.
        returnsStatsCheckbox.setSelected(true);
        aumCheckbox = editorFactory.getJCheckBox(ATRResource.getString("gips.firm.aum"));
        aumCheckbox.setName("aumCheckbox");

        return GUIGridPanelBuilder.init().insertSeparator(ATRResource.getString("Treatments"))
                .add(GUIGridPanelBuilder.init().add(ATRResource.getString("begin_date"), beginDateComboBox)
                        .add(ATRResource.getString("EndDate"), endDateComboBox)
                        .getFilledPanel())
                .newRow().add(returnsStatsCheckbox)
                .newRow().add(aumCheckbox).getFilledPanel();
    }

    protected void loadData() {
        // Read-only filtering for firms is switched on before the queries run, so it applies to
        // the firm query below.
        moAccess.useReadOnlyFiltering(new ObjectType[]{GipsFirmType.INSTANCE});
        moSet = MoSetBuilder.init(moAccess.getLocale()).addAll(moAccess.runQueries(new MoQuery[]{
                moAccess.startQuery(GipsFirmType.INSTANCE).selectAll(),
                moAccess.startQuery(GipsCompositeType.INSTANCE, Constraints.and(Constraints.equal(GipsCompositeType.ID, PortfolioType.ID),
                        Constraints.equal(PortfolioType.PORTFOLIO_TYPE, TPortfolioTypeType.GIPS_COMPOSITE), Constraints.equal(PortfolioType.IS_ALIVE, true))).selectAll(),
                moAccess.startQuery(CompositeLotType.INSTANCE).selectAll(),
                moAccess.startQuery(CompositeLotCompoType.INSTANCE).selectAll(),
                moAccess.startQuery(PortfolioType.INSTANCE, PortfolioConstraints.getGipsCompositeConstraint(false)).select(PortfolioType.CODE).select(PortfolioType.NAME).select(PortfolioType.CURRENCY_ID).select(PortfolioType.CURRENCY_VALUATION_POINT_ID).select(PortfolioType.PORTFOLIO_TYPE),
                moAccess.startQuery(CompositeReturnSettingType.INSTANCE).selectAll(),
                moAccess.startQuery(CompositeReturnSettingAssocType.INSTANCE).selectAll()})
        ).addAll(TGipsFirmTypeType.INSTANCE.getInitialMos())
                .addAll(TCompositeFirmTypeType.INSTANCE.getInitialMos())
                .addAll(moAccess.getFromCache(TFeeCategoryType.INSTANCE))
                .getMoSet();
    }

    private JPanel createSelectionPanel() {
        GipsFirmPanel gipsFirmPanel = GipsFirmComboBoxBuilder.init(editorFactory)
                .withMoFilter(new NotInMoFilter(GipsFirmType.ID, GipsFirmType.ALL_FIRMS))
                .withName("firmComboBox")
                .get(moAccess, moSet, selectionHandler);
        JMoFilterableCombo firmComboBox = gipsFirmPanel.getCombo();

        CompositeGroupPanel gipsCompositeGroupPanel = CompositeGroupComboBoxBuilder.init(editorFactory).get(moAccess, selectionHandler);
        JMoFilterableCombo groupComboBox = gipsCompositeGroupPanel.getCombo();
        groupComboBox.setName("groupComboBox");

        // The two radio choices exclude each other: picking one clears and disables the other
        // combo and drops the other type's selection from selectionHandler.
        EntityRadioSelection firmSelection = new EntityRadioSelection(gipsFirmPanel, isSelected -> {
            if (isSelected) {
                groupComboBox.clearSelection();
                groupComboBox.setEnabled(false);
                firmComboBox.setEnabled(true);
                // Without this, getSelectedFirmId would still find the last selected group and
                // derive a firm from it.
                selectionHandler.clearSelection(CompositeLotType.INSTANCE);
            }
        });
        JPanel panel = GUIGridRadioButtonPanelBuilder.init(editorFactory)
                .addRadioButton(descriptionHandler.getName(GipsFirmType.INSTANCE), gipsFirmPanel, firmSelection)
                .newRow().addRadioButton(descriptionHandler.getName(CompositeLotType.INSTANCE), gipsCompositeGroupPanel,
                        isSelected -> {
                            if (isSelected) {
                                firmComboBox.clearSelection();
                                firmComboBox.setEnabled(false);
                                groupComboBox.setEnabled(true);
                                // Same reason in reverse: a stale firm selection would take
                                // priority over the group in getSelectedFirmId.
                                selectionHandler.clearSelection(GipsFirmType.INSTANCE);
                            }
                        }).getPanel();
        // Holds the tree; its content is replaced on each selection change.
        resultPanel = new JPanel(new BorderLayout());

        JPanel filterPanel = GUIGridPanelBuilder.init()
                .add(panel)
                .insertGlue().newRow()
                .add(resultPanel, 4, true)
                .insertBlank()
                .getFilledPanel();

        JComponentUtils.resizeComponent(firmComboBox, new Dimension(200, 20));
        filterPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("Selection.Criteria")));
        return filterPanel;
    }

    private void addListener() {
        // Both firm and group selections go through selectionChanged, which tells them apart by
        // object type.
        selectionHandler.addListener(GipsFirmType.INSTANCE, (MoSingleSelectionListener) this::selectionChanged);
        selectionHandler.addListener(CompositeLotType.INSTANCE, (MoSingleSelectionListener) this::selectionChanged);
    }

    /**
     * A null selection empties the tree area and container. Otherwise the records are rebuilt, the
     * tree is created (this assigns a new container), and nodes flagged IS_SELECTED are checked.
     * The check loop must come after createTreePanel, since container is only set there.
     */
    private void selectionChanged(ManagedObject mo) {
        resultPanel.removeAll();
        if (mo == null) {
            container = null;
            revalidate();
            repaint();
            return;
        }
        reloadFirmAndCompositeMos(mo);
        resultPanel.add(createTreePanel(), BorderLayout.CENTER);
        // Only the group branch of reloadFirmAndCompositeMos sets IS_SELECTED, copied from the
        // group's settings.
        MoList moList = moSet.getAll(FirmAndCompositeType.INSTANCE, new MoFieldFilter(FirmAndCompositeType.IS_SELECTED, Boolean.TRUE));
        for (ManagedObject firmAndCompositeMo : moList) {
            // Checks each flagged node alone, without cascading to its children, so the group's
            // own per-composite choice is kept.
            container.addWithoutChildren(firmAndCompositeMo);
        }
        revalidate();
        repaint();
    }

    private Date getBeginDate() {
        return beginDateComboBox.getDate();
    }

    private Date getEndDate() {
        // An empty end month falls back to the last day of the current month, with the time
        // removed.
        Date endDate = endDateComboBox.getDate();
        if (endDate == null) {
            return DateUtils.getLastDayOfMonth(DateUtils.removeTimeFromDate(new Date()));
        }
        return endDate;
    }

    /**
     * Replaces all FirmAndCompositeType records with a root node for the firm plus one node per
     * composite. For a firm, that is every loaded composite of the firm; for a group, the
     * hierarchy computed from the group. The first reset removes the previous selection's nodes,
     * so an early return leaves the type empty.
     */
    private void reloadFirmAndCompositeMos(ManagedObject selectedMo) {
        moSet.reset(new ObjectType[]{FirmAndCompositeType.INSTANCE}, Collections.emptyList());
        selectedGroupId = null;
        MoStringifier compositeStringifier = CompositeCodeNameStringifier.initWithComposite();
        List<ManagedObject> firmAndCompositeMos = new ArrayList<>();
        // A firm selection takes its id and name directly; any other selection is treated as a
        // composite group.
        if (GipsFirmType.INSTANCE.equals(selectedMo.getObjectType())) {
            Integer firmId = selectedMo.get(GipsFirmType.ID);
            ManagedObject rootMo = ManagedObjectBuilder.init(FirmAndCompositeType.INSTANCE)
                    .set(FirmAndCompositeType.ID, FIRM_AND_COMPO_ROOT_ID)
                    .set(FirmAndCompositeType.FIRM_ID, firmId)
                    .set(FirmAndCompositeType.NAME, selectedMo.get(GipsFirmType.NAME)).getMo();
            firmAndCompositeMos.add(rootMo);

            List<ManagedObject> compositeMos = moSet.getAll(GipsCompositeType.INSTANCE, new MoFieldFilter(GipsCompositeType.FIRM_ID, firmId));
            for (ManagedObject compositeMo : compositeMos) {
                // A composite with parent composite 7 gets PARENT_ID 7; a composite without a
                // parent gets -100000 and hangs directly under the firm node.
                Integer parentId = compositeMo.get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
                ManagedObject mo = ManagedObjectBuilder.init(FirmAndCompositeType.INSTANCE)
                        .set(FirmAndCompositeType.ID, compositeMo.get(GipsCompositeType.ID))
                        .set(FirmAndCompositeType.PARENT_ID, parentId == null ? FIRM_AND_COMPO_ROOT_ID : parentId)
                        .set(FirmAndCompositeType.COMPOSITE_ID, compositeMo.get(GipsCompositeType.ID))
                        .set(FirmAndCompositeType.NAME, compositeStringifier.toString(compositeMo, moSet))
                        .set(FirmAndCompositeType.FIRM_ID, firmId).getMo();
                firmAndCompositeMos.add(mo);
            }
        } else {
            CompositeAndSettingProvider compositeAndSettingProvider = new CompositeAndSettingProvider(moSet,
                    new ClientCompositeReturnSettingServiceImpl());
            // Recorded before the empty check, so it stays set even when the group yields no
            // nodes.
            selectedGroupId = selectedMo.get(CompositeLotType.ID);
            MoList moList = compositeAndSettingProvider.recomputeHierarchyFromCompositesGroup(selectedGroupId);
            // An empty group leaves FirmAndCompositeType empty, so selectionChanged shows an empty
            // tree.
            if (moList.isEmpty()) {
                return;
            }

            // The firm comes from the first row only; every node built below is given this same
            // firm id.
            Integer firmId = moList.getFirstOrNull().get(CompositeAndSettingType.FIRM_ID);
            ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
            ManagedObject rootMo = ManagedObjectBuilder.init(FirmAndCompositeType.INSTANCE)
                    .set(FirmAndCompositeType.ID, FIRM_AND_COMPO_ROOT_ID)
                    .set(FirmAndCompositeType.FIRM_ID, firmId)
                    .set(FirmAndCompositeType.NAME, firmMo.get(GipsFirmType.NAME)).getMo();
            firmAndCompositeMos.add(rootMo);

            for (ManagedObject compositeAndSettingMo : moList) {
                ManagedObject compositeMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeAndSettingMo.get(CompositeAndSettingType.COMPOSITE_ID)));
                // Rows whose composite was not loaded by loadData, because it is not a living GIPS
                // composite, are skipped.
                if (compositeMo == null) {
                    continue;
                }
                Integer parentId = compositeMo.get(GipsCompositeType.PARENT_COMPOSITE_PORTF_ID);
                ManagedObject mo = ManagedObjectBuilder.init(FirmAndCompositeType.INSTANCE)
                        .set(FirmAndCompositeType.ID, compositeMo.get(GipsCompositeType.ID))
                        .set(FirmAndCompositeType.PARENT_ID, parentId == null ? FIRM_AND_COMPO_ROOT_ID : parentId)
                        .set(FirmAndCompositeType.COMPOSITE_ID, compositeMo.get(GipsCompositeType.ID))
                        .set(FirmAndCompositeType.NAME, compositeStringifier.toString(compositeMo, moSet))
                        .set(FirmAndCompositeType.IS_SELECTED, compositeAndSettingMo.get(CompositeAndSettingType.IS_SELECTED))
                        .set(FirmAndCompositeType.FIRM_ID, firmId).getMo();
                firmAndCompositeMos.add(mo);
            }
        }
        // Installs the new nodes in moSet; the tree built next reads them from there.
        moSet.reset(new ObjectType[]{FirmAndCompositeType.INSTANCE}, firmAndCompositeMos);
    }

    private JPanel createTreePanel() {
        // The hierarchy manager is built before the tree, and the root and association records it
        // creates must exist in moSet at that point.
        hierarchyManager = createHierarchyManager();
        container = new FirmAndCompositeContainer();
        JMoTreeTableBuilder treeTableBuilder = JMoTreeTableBuilder.init(moSet, hierarchyManager, FirmAndCompositeType.INSTANCE, false, descriptionHandler, selectionHandler)
                .useObjectTypeRenderer(FirmAndCompositeType.INSTANCE, new CompositeRenderer(moSet))
                .addColumn(" ", FirmAndCompositeType.NAME)
                .addContainmentColumn(" ", container);

        JTreeTableScrollPane treeTable = treeTableBuilder.getTreeTableWithFixedLeft();
        treeTable.setMinimumSize(new Dimension(300, 270));
        treeTable.setPreferredSize(new Dimension(300, 270));
        TableUtils.resizeColumn(treeTable.getLeftTable(), 0, 500);
        TableUtils.fixSizeColumn(treeTable.getRightTable(), 0, 20);
        // Expands the first level, so the firm node's direct composites are visible at once.
        treeTable.getLeftTable().expandAtLevel(1);
        JPanel panel = new JPanel(new BorderLayout());
        JToolBar toolBar = createToolbar(treeTable, panel);
        createPopupMenu(treeTable);
        panel.add(toolBar, BorderLayout.NORTH);
        panel.add(treeTable, BorderLayout.CENTER);
        treeTable.setName("treeTable");
        return panel;
    }

    @Override
    protected void addPopupMenu(JMoTreeTable table) {

        // Starts from the standard expand/collapse menu, then adds the same open-frame actions the
        // toolbar holds.
        JMoPopupMenu popupMenu = JMoPopupMenu.getExpandTreeTablePopupMenu(table, null, null, CompositeAndSettingType.INSTANCE, null);
        popupMenu.addSeparator();
        popupMenu.addAction(openFirmCharacAction);
        popupMenu.addAction(openCompositeCharacAction);
        popupMenu.addAction(openCompositeCompositionAction);
        popupMenu.addAction(openCompositeSettingAction);
        table.setPopupMenu(popupMenu);
    }

    private JToolBar createToolbar(JTreeTableScrollPane treeTableScrollPane, JPanel panel) {
        // The open-frame actions are created again for each new toolbar, and the fields then point
        // to the newest ones.
        JToolBar toolBar = treeTableScrollPane.getDefaultTreeToolBar();

        // Search matches nodes by the stringified composite id.
        toolBar.add(createSearchAction(treeTableScrollPane, panel, descriptionHandler.getStringifier(FirmAndCompositeType.COMPOSITE_ID),
                FirmAndCompositeType.INSTANCE, MoFilter.ALL));
        toolBar.addSeparator();
        openFirmCharacAction = createOpenFirmCharacAction(toolBar, FirmAndCompositeType.FIRM_ID);
        openCompositeCharacAction = createOpenGipsCharacAction(toolBar, FirmAndCompositeType.COMPOSITE_ID);
        openCompositeCompositionAction = createOpenGipsCompositionAction(toolBar, FirmAndCompositeType.COMPOSITE_ID);
        openCompositeSettingAction = createOpenCompositeReportingCurrenciesAction(toolBar, FirmAndCompositeType.FIRM_ID, FirmAndCompositeType.COMPOSITE_ID);

        // The listener reads the action fields, so the one registered for the first toolbar also
        // serves every rebuilt one.
        if (treeSelectionListenerAdded) {
            return toolBar;
        }
        treeSelectionListenerAdded = true;
        // A null selection disables only the reporting-currency action; the other actions keep
        // their last state.
        selectionHandler.addListener(FirmAndCompositeType.INSTANCE, (MoSingleSelectionListener) firmAndCompositeMo -> {
            if (firmAndCompositeMo == null) {
                openCompositeSettingAction.setEnabled(false);
                return;
            }

            // A firm node enables only the firm action; a composite node enables the three
            // composite actions and disables the firm one.
            boolean isFirm = FirmAndCompositeType.isFirm(firmAndCompositeMo);
            openFirmCharacAction.setEnabled(isFirm);
            openCompositeCharacAction.setEnabled(!isFirm);
            openCompositeCompositionAction.setEnabled(!isFirm);
            openCompositeSettingAction.setEnabled(!isFirm);
        });

        return toolBar;
    }

    /**
     * Replaces any earlier root and association with a single root named "root" and one
     * association to the synthetic firm node. This makes that node the only top-level entry of the
     * tree.
     */
    private ManagedObject createRootAssociations() {
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        ManagedObject associationMo = HierarchyAssocType.createAssociation(FIRM_AND_COMPO_ROOT_ID, rootMo);
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, Collections.singletonList(associationMo));
        return rootMo;
    }

    /**
     * Two levels are declared: the root reaches firm nodes through the association records, and
     * nodes reach their children through PARENT_ID. Both levels are sorted by DefaultSorter.
     */
    private HierarchyManager createHierarchyManager() {
        ManagedObject rootMo = createRootAssociations();
        HierarchyManagerBuilder hierarchyManagerBuilder = HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, FirmAndCompositeType.ID)
                .declare(FirmAndCompositeType.ID, FirmAndCompositeType.PARENT_ID)
                .registerSorter(HierarchyRootType.INSTANCE, DefaultSorter.init(moSet, descriptionHandler))
                .registerSorter(FirmAndCompositeType.INSTANCE, DefaultSorter.init(moSet, descriptionHandler));
        return hierarchyManagerBuilder.get(rootMo);
    }

    @Override
    public void launchCalculation() {
        // Invalid dates stop both calculations before either runs.
        if (!checkDates()) {
            return;
        }
        // container is null while no firm or group is selected.
        if (returnsStatsCheckbox.isSelected() && container != null) {
            // getMos leaves out the firm node, so only checked composites are counted.
            List<ManagedObject> selectedMos = container.getMos();
            if (!selectedMos.isEmpty()) {
                List<Integer> selectedCompositeIds = MoUtils.getValues(selectedMos, FirmAndCompositeType.COMPOSITE_ID);
                // The remake option is passed as chosen; selectedGroupId is null after a firm
                // selection.
                returnsAndStatisticsFunctor.calculate(getBeginDate(), getEndDate(), remakeCalcOptionCheckBox.isSelected(),
                        selectedCompositeIds, selectedGroupId);
            } else {
                MessageDialog.showMessageDialog(this, ATRResource.getString("no.composite.selected")); //$NON-NLS-1$
            }
        }
        // AUM runs independently of the returns branch, and both can run in one call; it needs a
        // firm id, resolved from either the firm or the group.
        if (aumCheckbox.isSelected() && checkFirmIsSelected()) {
            aumFunctor.process(getSelectedFirmId(), getBeginDate(), getEndDate(),
                    remakeCalcOptionCheckBox.isSelected());
        }
    }

    /**
     * Chooses the purge scope. With no tree or no checked composite, it purges the whole selected
     * firm. With exactly one checked composite, it purges that composite. With several, it purges
     * the firm of the first one. Example: checking composites 12 and 15 of firm 3 opens the frame
     * for firm 3.
     */
    @Override
    protected ManagedObject createPurgeCompositeResultsFrameMo() {
        if (container == null) {
            return GipsPurgeCompositeResultsFrameType.frameMoForFirm(getSelectedFirmId(), getBeginDate(), getEndDate());
        }

        List<ManagedObject> selectedMos = container.getMos();
        if (selectedMos.isEmpty()) {
            return GipsPurgeCompositeResultsFrameType.frameMoForFirm(getSelectedFirmId(), getBeginDate(), getEndDate());
        }

        ManagedObject mo = selectedMos.get(0);
        if (selectedMos.size() == 1) {
            return GipsPurgeCompositeResultsFrameType.frameMoForComposite(mo.get(FirmAndCompositeType.COMPOSITE_ID), getBeginDate(), getEndDate());
        } else {
            // Every node built by reloadFirmAndCompositeMos carries the same firm id, so the first
            // node stands for all of them.
            return GipsPurgeCompositeResultsFrameType.frameMoForFirm(mo.get(FirmAndCompositeType.FIRM_ID), getBeginDate(), getEndDate());
        }
    }

    @Override
    public void deleteAUMResults() {
        // Resolves the firm id the same way as the AUM calculation, then opens the purge frame for
        // that firm and the chosen dates.
        Integer firmId = getSelectedFirmId();
        ManagedObject firmMo = moSet.findMo(KeyBuilder.createSingle(GipsFirmType.INSTANCE, firmId));
        ManagedObject frameMo = GipsPurgeAUMFrameType.frameMo(firmMo, getBeginDate(), getEndDate());
        FrameManager.open(frameMo);
    }

    /**
     * Shows an error and returns false when neither the firm nor the group yields a firm id.
     */
    private boolean checkFirmIsSelected() {
        if (getSelectedFirmId() == null) {
            MessageDialog.showMessageDialog(this, Message.error(ATRResource.getString("msg.firm.empty"))); //$NON-NLS-1$
            return false;
        }
        return true;
    }

    /**
     * In firm mode, returns the selected firm's id. In group mode, takes the first composite link
     * of the group and returns that composite's firm. Returns null when nothing is selected, the
     * group has no link, or the linked composite was not loaded.
     */
    private Integer getSelectedFirmId() {
        ManagedObject firmMo = selectionHandler.getLastSelectedMo(GipsFirmType.INSTANCE);
        if (firmMo != null) {
            return firmMo.get(GipsFirmType.ID);
        }

        ManagedObject groupMo = selectionHandler.getLastSelectedMo(CompositeLotType.INSTANCE);
        if (groupMo == null) {
            return null;
        }

        MoList compoMos = moSet.getAll(CompositeLotCompoType.INSTANCE, new MoFieldFilter(CompositeLotCompoType.COMPOSITE_LOT_ID, groupMo.get(CompositeLotType.ID)));
        if (compoMos.isEmpty()) {
            return null;
        }

        ManagedObject firstCompoMo = compoMos.getFirstOrNull();
        Integer compositeId = firstCompoMo.get(CompositeLotCompoType.COMPOSITE_ID);
        ManagedObject compoMo = moSet.findMo(KeyBuilder.createSingle(GipsCompositeType.INSTANCE, compositeId));
        if (compoMo == null) {
            return null;
        }

        return compoMo.get(GipsCompositeType.FIRM_ID);
    }

    /**
     * The begin month is mandatory, while an empty end month falls back through getEndDate; an
     * equal begin and end pass. Example: begin March and end February shows the wrong-dates
     * warning.
     */
    private boolean checkDates() {
        if (getBeginDate() == null) {
            JOptionPane.showMessageDialog(this, ATRResource.getString("PurgeIFrame.dialog.beginDate.msg"), ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        if (DateUtils.isAfter(getBeginDate(), getEndDate())) { // endDate >= beginDate
            JOptionPane.showMessageDialog(this, ATRResource.getString("PurgeIFrame.dialog.wrongDates.msg"), ATRResource.getString("answer.message.title"), JOptionPane.WARNING_MESSAGE); //$NON-NLS-1$ //$NON-NLS-2$
            return false;
        }
        return true;
    }

    /**
     * Container for hierarchy (add/remove children if one is added/removed)
     */
    private class FirmAndCompositeContainer implements MoContainer {
        private final List<ManagedObject> firmAndCompositeMos;

        FirmAndCompositeContainer() {
            firmAndCompositeMos = new ArrayList<>();
        }

        /**
         * Every node shows a check box.
         */
        public boolean isDisplayed(ManagedObject firmAndCompositeMo) {
            return true;
        }

        @Override
        public boolean contains(ManagedObject firmAndCompositeMo) {
            return firmAndCompositeMos.contains(firmAndCompositeMo);
        }

        @Override
        public void add(ManagedObject firmAndCompositeMo) {
            // Updates the list first, then refreshes the panel so the new check states appear.
            internalAdd(firmAndCompositeMo);
            revalidate();
            repaint();
        }

        @Override
        public void remove(ManagedObject firmAndCompositeMo) {
            internalRemove(firmAndCompositeMo);
            revalidate();
            repaint();
        }

        /**
         * Returns checked nodes except the firm node, so callers get only composites; this is what
         * the calculation and the purge use.
         */
        public List<ManagedObject> getMos() {
            return MoUtils.filter(firmAndCompositeMos,
                    firmAndCompositeMo -> !FirmAndCompositeType.isFirm(firmAndCompositeMo));
        }

        /**
         * Every check box can be toggled.
         */
        public boolean isEnabled(ManagedObject mo) {
            return true;
        }

        private void internalAdd(ManagedObject firmAndCompositeMo) {
            firmAndCompositeMos.add(firmAndCompositeMo);
            List<ManagedObject> childrenMos = getChildrenMos(firmAndCompositeMo);
            for (ManagedObject childrenMo : childrenMos) {
                // Skips children already checked, so a checked subtree is not walked and added
                // twice.
                if (!contains(childrenMo)) {
                    add(childrenMo);
                }
            }
        }

        private void internalRemove(ManagedObject firmAndCompositeMo) {
            firmAndCompositeMos.remove(firmAndCompositeMo);
            List<ManagedObject> childrenMos = getChildrenMos(firmAndCompositeMo);
            for (ManagedObject childrenMo : childrenMos) {
                // Only checked children are removed and walked further; unchecked branches are
                // left as they are.
                if (contains(childrenMo)) {
                    remove(childrenMo);
                }
            }
        }

        private List<ManagedObject> getChildrenMos(ManagedObject firmAndCompositeMo) {
            // Children are the nodes in moSet whose PARENT_ID equals this node's ID, so the lookup
            // always reads the current tree records.
            return moSet.getAll(FirmAndCompositeType.INSTANCE,
                    new MoFieldFilter(FirmAndCompositeType.PARENT_ID, firmAndCompositeMo.get(FirmAndCompositeType.ID)));
        }

        /**
         * Used to restore a group's saved choices: the node is checked, but its children keep
         * their own state.
         */
        void addWithoutChildren(ManagedObject firmAndCompositeMo) {
            firmAndCompositeMos.add(firmAndCompositeMo);
        }
    }

}
