/*
 * A Swing panel that shows treatment executions from a shared MoSet in two tabs: a hierarchy tree
 * table and a flat table. Each tab has a toolbar, a popup menu, an alert label and a lower table
 * of execution description parameters, all driven by that tab's selection handler. Selecting an
 * execution enables or disables the delete and open actions, shows any error message, and loads
 * its descriptions on first need. When lazy loading is on, expanding a root execution batches its
 * id on a timer, loads its children, merges them into the MoSet and rebuilds the tree. The tree
 * state is saved before that merge and restored after it.
 */
package com.brabetor.attrib.client.panels.batch;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.tech.processes.followup.review.OpenReviewAction;
import com.brabetor.client.tech.processes.utils.BlockedStatusConverter;
import com.brabetor.client.tech.processes.utils.PositionSorter;
import com.brabetor.client.tech.processes.utils.RootTreatmentSorter;
import com.brabetor.client.tech.processes.utils.StatusConverter;
import com.brabetor.client.tech.processes.utils.TreatmentExecItemRenderer;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.hierarchy.DefaultNode;
import com.brabetor.core.mo.hierarchy.HierarchyAssocLongType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoSetUtils;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.interfaces.tech.operations.treatments.LoadTreatmentExecDescriptionOperationContext;
import com.brabetor.interfaces.tech.operations.treatments.LoadTreatmentExecViewOperationContext;
import com.brabetor.metamodel.functions.treatment.TreatmentExecDescriptionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TValuationPointType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.Timer;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.ExpandVetoException;

class BatchTablesPanel extends JPanel {

    /**
     * Shared by both delete actions: the per-node one and the whole-subtree one.
     */
    static final ImageIcon DELETE_ICON = IconsResource.getImageIcon("batch.delete");
    /**
     * Component names given to the two tab contents so they can be found by name.
     */
    static final String TABLE_PANEL = "tablePanel";
    static final String TREE_PANEL = "treePanel";
    private final MoSet moSet;
    private final MoAccess moAccess;
    private final MoDescriptionHandler descriptionHandler;
    private final boolean rightReadOnly;
    /**
     * Selection handler for the tree tab only; the flat table builds its own in createTablePanel,
     * so the two tabs keep separate selections.
     */
    private final MoSelectionHandler treeSelectionHandler = new MoSelectionHandler();
    /**
     * Supplies the number passed to the lazy child-loading operation; the short constructor uses a
     * provider that always returns -1.
     */
    private final CompletedSecondsProvider completedSecondsProvider;
    /**
     * Ids of root executions whose children were already requested; the expansion listener skips
     * them, so each root is loaded at most once.
     */
    private final Set<Long> alreadyLoaded = new HashSet<>();
    /**
     * When true, createTreeTable attaches the expansion listener that loads children lazily; only
     * the constructor taking a CompletedSecondsProvider turns it on.
     */
    private final boolean withLazyLoad;
    private JTreeTableScrollPane jTreeTableScrollPane;
    private JMoTable jMoTable;
    /**
     * Default to MoFilter.ALL, but the constructor always overwrites both with the filters it is
     * given.
     */
    private MoFilter tableFilter = MoFilter.ALL;
    private MoFilter treeTableFilter = MoFilter.ALL;
    /**
     * Stay null unless the matching filter differs from MoFilter.ALL, because only then do the
     * toolbars create a toggle button.
     */
    private JToggleButton tableFilterToggleBtn = null;
    private JToggleButton treeTableFilterToggleBtn = null;
    private JPanel treeTablePanel;
    /**
     * Replaced with a fresh snapshot before every merge of operation results, then consumed by
     * updateTreeTable.
     */
    private TablesPanelStateHandler tablesPanelStateHandler;
    private HierarchyManager hierarchyManager;
    /**
     * Each tab has its own pair of open actions, so the state of one tab's buttons follows only
     * that tab's selection.
     */
    private final OpenReviewAction openReviewActionInTree;
    private final OpenResultAction openResultActionInTree;
    private final OpenReviewAction openReviewActionInTable;
    private final OpenResultAction openResultActionInTable;
    private final AlertLabel treeAlertLabel = new AlertLabel();
    private final AlertLabel tableAlertLabel = new AlertLabel();
    private JButton openReviewButtonInTree;
    private JButton openResultButtonInTree;
    private JButton openReviewButtonInTable;
    private JButton openResultButtonInTable;
    /**
     * Read once from the MoSet; the blocked-status converters, the tooltip stringifier, the alert
     * labels and the delete check all use it to decide whether an execution counts as blocked.
     */
    private final Integer idleTimeBlockedProcess;

    /**
     * Builds the panel without lazy loading, giving a provider that returns -1.
     */
    BatchTablesPanel(MoSet moSet, MoAccess moAccess, boolean rightReadOnly, MoFilter siblingProcessFilter, MoFilter siblingsAndFatherProcessFilter) {
        this(moSet, moAccess, rightReadOnly, siblingProcessFilter, siblingsAndFatherProcessFilter, () -> -1, false);
    }

    /**
     * Builds the panel with lazy loading of root children, using the given provider for the load
     * operation.
     */
    BatchTablesPanel(MoSet moSet, MoAccess moAccess, boolean rightReadOnly, MoFilter siblingProcessFilter, MoFilter siblingsAndFatherProcessFilter,
                     CompletedSecondsProvider completedSecondsProvider) {
        this(moSet, moAccess, rightReadOnly, siblingProcessFilter, siblingsAndFatherProcessFilter, completedSecondsProvider, true);
    }

    private BatchTablesPanel(MoSet moSet, MoAccess moAccess, boolean rightReadOnly, MoFilter siblingProcessFilter, MoFilter siblingsAndFatherProcessFilter,
                     CompletedSecondsProvider completedSecondsProvider, boolean withLazyLoad) {
        this.moSet = moSet;
        this.moAccess = moAccess;

        // The sibling filter drives the hierarchy, and the sibling-and-father filter drives the
        // flat table.
        this.treeTableFilter = siblingProcessFilter;
        this.tableFilter = siblingsAndFatherProcessFilter;
        this.completedSecondsProvider = completedSecondsProvider;
        this.withLazyLoad = withLazyLoad;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.rightReadOnly = rightReadOnly;

        tablesPanelStateHandler = new TablesPanelStateHandler();
        openReviewActionInTree = new OpenReviewAction(moAccess, rightReadOnly);
        openResultActionInTree = new OpenResultAction(moAccess, rightReadOnly);
        openReviewActionInTable = new OpenReviewAction(moAccess, rightReadOnly);
        openResultActionInTable = new OpenResultAction(moAccess, rightReadOnly);
        idleTimeBlockedProcess = TreatmentExecType.getIdleTimeBlockedProcess(moSet);
        // Valuation points are put into the MoSet from the cache before the layout is built, so
        // the tables and renderers created next can read them.
        moSet.reset(new ObjectType[]{TValuationPointType.INSTANCE}, moAccess.getFromCache(TValuationPointType.INSTANCE));
        createLayout();
        treeAlertLabel.setName("treeAlertLabel");
        tableAlertLabel.setName("tableAlertLabel");
    }

    /**
     * Exposes the live set, not a copy, so callers share it with the expansion listener.
     */
    Set<Long> getAlreadyLoaded() {
        return alreadyLoaded;
    }

    /**
     * Snapshots the current executions and, if there are any, the tree table's state. It then
     * empties the execution type before resetting the given types with the results, so executions
     * missing from the results do not stay behind. Callers are expected to follow with
     * updateTreeTable, which restores the saved state.
     */
    void updateMoSetFromOperationResults(List<ManagedObject> operationResultMos, Collection<ObjectType> types) {
        tablesPanelStateHandler = new TablesPanelStateHandler(moSet);
        tablesPanelStateHandler.saveState(jTreeTableScrollPane);
        moSet.reset(new ObjectType[]{TreatmentExecType.INSTANCE}, Collections.emptyList());
        moSet.reset(types.toArray(new ObjectType[types.size()]), operationResultMos);
    }

    /**
     * Needs tableFilterToggleBtn to exist, which happens only when the table filter is not
     * MoFilter.ALL.
     */
    void updateTableFilter() {
        applyFilterTable(tableFilterToggleBtn.isSelected());
    }

    /**
     * Rebuilds the root associations from the current executions before resetting the hierarchy
     * manager, then reapplies any saved expansion state. If no execution remains, the tree
     * selection is cleared so listeners see a null selection.
     */
    void updateTreeTable() {
        createRootAssociations();
        hierarchyManager.reset();
        tablesPanelStateHandler.applyOldState(jTreeTableScrollPane);
        revalidateTreeTable();
        if (!moSet.hasObjects(TreatmentExecType.INSTANCE))
            treeSelectionHandler.clearSelection(TreatmentExecType.INSTANCE);
    }

    /**
     * True when no toggle exists. This holds while the tree toolbar is first built, so the tree
     * toggle starts selected.
     */
    boolean isFilterActivated() {
        return treeTableFilterToggleBtn == null || treeTableFilterToggleBtn.isSelected();
    }

    /**
     * Builds the tree tab before the table tab; the tree half creates the hierarchy manager and
     * the tree scroll pane that later methods rely on.
     */
    private void createLayout() {
        JTabbedPane tabPane = new JTabbedPane();
        tabPane.add(createTreePanel(), ATRResource.getString("batch.panel.arbo"));
        tabPane.add(createTablePanel(), ATRResource.getString("batch.panel.table"));

        setLayout(new BorderLayout());
        add(tabPane, BorderLayout.CENTER);
    }

    private JPanel createTreePanel() {
        treeTablePanel = new JPanel(new BorderLayout());
        treeTablePanel.setName(TREE_PANEL);

        treeTablePanel.add(createTreeTablePanel(), BorderLayout.CENTER);
        // Any field update on an execution refreshes the whole tree panel's UI, so icon and status
        // columns follow edits made elsewhere in the MoSet.
        moSet.addUpdateChangeListener(TreatmentExecType.INSTANCE, (mo, field, value) -> treeTablePanel.updateUI());

        return treeTablePanel;
    }

    /**
     * The hierarchy must exist before the tree table is built, and the tree table before its
     * toolbar, because each step reads the field set by the previous one.
     */
    private JSplitPane createTreeTablePanel() {
        hierarchyManager = createHierarchy();
        createTreeTable();
        JToolBar treeTableToolBar = createTreeTableToolBar();
        // A null selection also clears the tree's own row selection. The open actions and the
        // alert label then update from the same execution, or from null.
        treeSelectionHandler.addListener(TreatmentExecType.INSTANCE, (MoSingleSelectionListener) execMo -> {
            if (execMo == null)
                clearTreeTableSelection();
            openResultActionInTree.updateState(execMo, null, openResultButtonInTree);
            openReviewActionInTree.updateState(execMo, openReviewButtonInTree);
            updateAlertLabel(execMo, treeAlertLabel);
        });
        // All columns start at 120 pixels, the first is widened to 200, and the icon column in
        // position 1 gets its own bounds.
        TableUtils.resizeColumns(jTreeTableScrollPane.getRightTable(), 120);
        TableUtils.resizeColumn(jTreeTableScrollPane.getRightTable(), 0, 200);
        TableColumn column = jTreeTableScrollPane.getRightTable().getColumnModel().getColumn(1);
        resizeColumnWithIcon(column);
        JMoTreeTable rightTable = jTreeTableScrollPane.getRightTable();
        // The popup holds both the single-node delete and the subtree delete, while the toolbar
        // only gets the single-node delete.
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTreeTablePopupMenu(rightTable, null, null, null, true);
        menu.add(new DeleteTreatmentActionButton(true, rightReadOnly, treeSelectionHandler));
        menu.add(new DeleteTreatmentTreeActionButton(rightReadOnly, treeSelectionHandler));
        menu.addSeparator();
        menu.add(openReviewActionInTree).setText(ATRResource.getStringWithEllipse("open.review"));
        menu.add(openResultActionInTree).setText(ATRResource.getStringWithEllipse("view.results"));
        rightTable.setPopupMenu(menu);
        JPanel treeContainer = new JPanel(new BorderLayout());
        treeContainer.add(treeTableToolBar, BorderLayout.NORTH);
        treeContainer.add(jTreeTableScrollPane, BorderLayout.CENTER);
        treeContainer.add(treeAlertLabel, BorderLayout.SOUTH);
        treeContainer.setName("treeContainer");

        // With a divider at 220 and a resize weight of 1, extra height goes to the tree and the
        // description table keeps its size.
        JSplitPane treeSplitPane = GUISplitPanelBuilder.initVertical()
                .setTop(treeContainer)
                .setBottom(createDescriptionPanel(treeSelectionHandler))
                .setDividerLocation(220).getSplitPane();
        treeSplitPane.setResizeWeight(1);
        return treeSplitPane;
    }

    private void createTreeTable() {
        // One converter instance serves as both icon converter and comparable source for the
        // treatment definition column, so the icon and the sorting agree on blocked status.
        BlockedStatusConverter converter = new BlockedStatusConverter(descriptionHandler, idleTimeBlockedProcess);
        jTreeTableScrollPane = JMoTreeTableBuilder.init(moSet, hierarchyManager, TreatmentExecType.INSTANCE, false, descriptionHandler, treeSelectionHandler)
                .addColumn(TreatmentExecType.ENTITY_TYPE_ID)
                .addIconColumn(descriptionHandler.getName(TreatmentExecType.TREATMENT_DEF_ID), converter, true, converter)
                .setCurrentColumnToolTip(new IsBlockedStringifier(descriptionHandler, idleTimeBlockedProcess))
                .addIconColumn(descriptionHandler.getName(TreatmentExecType.STATUS_ID), descriptionHandler.getName(TreatmentExecType.STATUS_ID), new StatusConverter(descriptionHandler))
                .addColumn(TreatmentExecType.EXEC_RETURN_CODE)
                .addColumn(TreatmentExecType.BRABETOR_USER_ID)
                .addColumn(TreatmentExecType.EXEC_START_DATE)
                .addColumn(TreatmentExecType.EXEC_END_DATE)
                .addColumn(TreatmentExecType.EXEC_DURATION)
                .useObjectTypeRenderer(TreatmentExecType.INSTANCE, new TreatmentExecItemRenderer(moSet))
                .getTreeTable();
        // The same listener object is registered both for will-expand, which collects the root id,
        // and for expanded, which starts the batching timer.
        if (withLazyLoad) {
            TreatmentExpandListener treatmentsLazyLoader = new TreatmentExpandListener();
            jTreeTableScrollPane.getRightTable().getTree().addTreeExpansionListener(treatmentsLazyLoader);
            jTreeTableScrollPane.getRightTable().getTree().addTreeWillExpandListener(treatmentsLazyLoader);
        }
    }

    /**
     * Starts from the scroll pane's default tree toolbar and appends the delete and open buttons.
     * The buttons returned by add are kept so the selection listener can update them.
     */
    private JToolBar createTreeTableToolBar() {
        JToolBar toolBar = jTreeTableScrollPane.getDefaultTreeToolBar();
        toolBar.add(new DeleteTreatmentActionButton(false, rightReadOnly, treeSelectionHandler));
        toolBar.addSeparator();
        openReviewButtonInTree = toolBar.add(openReviewActionInTree);
        openResultButtonInTree = toolBar.add(openResultActionInTree);
        // Toggling the tree filter button only rebuilds the tree through updateTreeTable; the
        // hierarchy's filters stay the ones declared at creation.
        if (!MoFilter.ALL.equals(treeTableFilter)) {
            treeTableFilterToggleBtn = createFilterToggleButton("batch.BatchTablesPanel.treeTable.filter",
                    isSelected -> updateTreeTable(), isFilterActivated(), "treeTableFilterToggleBtn");
            toolBar.add(treeTableFilterToggleBtn);
        }
        return toolBar;
    }

    /**
     * Revalidates the panel, the right table and its tree, so the rebuilt hierarchy is laid out
     * again at every level.
     */
    private void revalidateTreeTable() {
        this.treeTablePanel.revalidate();
        this.jTreeTableScrollPane.getRightTable().revalidate();
        this.jTreeTableScrollPane.getRightTable().getTree().revalidate();
    }

    /**
     * Clears both the tree's path selection and the table's row selection, since the tree table
     * keeps them separately.
     */
    private void clearTreeTableSelection() {
        this.jTreeTableScrollPane.getRightTable().getTree().clearSelection();
        this.jTreeTableScrollPane.getRightTable().clearSelection();
    }

    /**
     * Declares two links: the synthetic root to root executions through association objects, and
     * each execution to its children through EXEC_FATHER_ID. The tree filter applies on both sides
     * of each link. createRootAssociations runs first so the root and its associations are in the
     * MoSet before the manager is built.
     */
    private HierarchyManager createHierarchy() {
        return HierarchyManagerBuilder.init(moSet)
                .declare(HierarchyRootType.ID, TreatmentExecType.ID, HierarchyAssocLongType.ROOT_ID, HierarchyAssocLongType.ASSOCIATION_ID, getTreeTableFilter(), getTreeTableFilter())
                .declare(TreatmentExecType.ID, TreatmentExecType.EXEC_FATHER_ID, getTreeTableFilter(), getTreeTableFilter())
                .registerSorter(HierarchyRootType.INSTANCE, new RootTreatmentSorter())
                .registerSorter(TreatmentExecType.INSTANCE, new PositionSorter())
                .get(createRootAssociations());
    }

    private MoFilter getTreeTableFilter() {
        return treeTableFilter;
    }

    /**
     * Builds the flat table with its own selection handler. Its entity column shows the whole
     * ancestor path, and rows are sorted on the user column by default. Start and end dates
     * compare by date and then by ID, so rows with equal dates keep a stable order.
     */
    private JPanel createTablePanel() {
        MoSelectionHandler tableSelectionHandler = new MoSelectionHandler();
        BlockedStatusConverter converter = new BlockedStatusConverter(descriptionHandler, idleTimeBlockedProcess);
        jMoTable = JMoTableBuilder
                .init(TreatmentExecType.INSTANCE, moSet, tableSelectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
                .addColumn(ATRResource.getString("batch.BatchTreeTableModel.ColumnName.Entity"), new EntityStringifier())
                .addIconColumn(descriptionHandler.getName(TreatmentExecType.TREATMENT_DEF_ID), converter, true, converter)
                .setCurrentColumnToolTip(new IsBlockedStringifier(descriptionHandler, idleTimeBlockedProcess))
                .addIconColumn(descriptionHandler.getName(TreatmentExecType.STATUS_ID), new StatusConverter(descriptionHandler))
                .setCurrentColumnComparableProvider(Comparators.getComparatorProvider(TreatmentExecType.STATUS_ID))
                .addColumn(TreatmentExecType.EXEC_RETURN_CODE)
                .addColumn(TreatmentExecType.BRABETOR_USER_ID)
                .sortOnNextColumn()
                .addColumn(TreatmentExecType.EXEC_START_DATE)
                .setCurrentColumnComparableProvider(new MoComparableProviderImpl(TreatmentExecType.EXEC_START_DATE, TreatmentExecType.ID))
                .addColumn(TreatmentExecType.EXEC_END_DATE)
                .setCurrentColumnComparableProvider(new MoComparableProviderImpl(TreatmentExecType.EXEC_END_DATE, TreatmentExecType.ID))
                .addColumn(TreatmentExecType.EXEC_DURATION)
                .setScrollable(true)
                .getTable();
        TableUtils.resizeColumns(jMoTable, 120);
        TableUtils.resizeColumn(jMoTable, 0, 200);
        TableColumn column = jMoTable.getColumnModel().getColumn(1);
        resizeColumnWithIcon(column);
        JToolBar tableToolBar = createTableToolBar(tableSelectionHandler);
        JMoPopupMenu menu = JMoPopupMenu.getDefaultTablePopupMenu(jMoTable);
        menu.add(new DeleteTreatmentActionButton(true, rightReadOnly, tableSelectionHandler));
        menu.addSeparator();
        menu.add(openReviewActionInTable).setText(ATRResource.getStringWithEllipse("open.review"));
        menu.add(openResultActionInTable).setText(ATRResource.getStringWithEllipse("view.results"));
        jMoTable.setPopupMenu(menu);
        // Unlike the tree listener, this one does not clear any widget selection on null; it only
        // updates the open actions and the alert label.
        tableSelectionHandler.addListener(TreatmentExecType.INSTANCE, (MoSingleSelectionListener) execMo -> {
            openResultActionInTable.updateState(execMo, null, openResultButtonInTable);
            openReviewActionInTable.updateState(execMo, openReviewButtonInTable);
            updateAlertLabel(execMo, tableAlertLabel);
        });

        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.add(tableToolBar, BorderLayout.NORTH);
        tablePanel.add(new JScrollPane(jMoTable), BorderLayout.CENTER);
        tablePanel.add(tableAlertLabel, BorderLayout.SOUTH);

        // Same split as the tree tab: a 220 pixel divider, and all extra height goes to the upper
        // table.
        JSplitPane splitPane = GUISplitPanelBuilder.initVertical()
                .setTop(tablePanel)
                .setBottom(createDescriptionPanel(tableSelectionHandler))
                .setDividerLocation(220).getSplitPane();
        splitPane.setResizeWeight(1);

        JPanel panel = new JPanel(new BorderLayout());
        panel.setName(TABLE_PANEL);
        panel.add(splitPane, BorderLayout.CENTER);
        return panel;
    }

    /**
     * Lets the icon column grow without limit, but never below 120 pixels, starting at 150.
     */
    private void resizeColumnWithIcon(TableColumn column) {
        column.setMaxWidth(Integer.MAX_VALUE);
        column.setMinWidth(120);
        column.setPreferredWidth(150);
        column.setWidth(150);
    }

    /**
     * Clears the label first so a previous error does not stay when the new execution, or null,
     * yields no message.
     */
    private void updateAlertLabel(ManagedObject treatmentExecMo, AlertLabel alertLabel) {
        alertLabel.clear();
        String errorMessage = TreatmentExecType.getErrorMessage(treatmentExecMo, idleTimeBlockedProcess, moAccess.getLocale());
        if (StringUtils.isNotEmpty(errorMessage))
            alertLabel.error(errorMessage);
    }

    /**
     * The table toolbar starts empty, unlike the tree toolbar, which begins with the scroll pane's
     * default buttons.
     */
    private JToolBar createTableToolBar(MoSelectionHandler tableSelectionHandler) {
        JToolBar tableToolBar = new JToolBar();
        tableToolBar.add(new DeleteTreatmentActionButton(false, rightReadOnly, tableSelectionHandler));
        tableToolBar.addSeparator();
        openReviewButtonInTable = tableToolBar.add(openReviewActionInTable);
        openResultButtonInTable = tableToolBar.add(openResultActionInTable);
        if (!MoFilter.ALL.equals(tableFilter)) {
            // The table toggle starts selected, but the filter reaches jMoTable only when the item
            // listener fires or updateTableFilter is called.
            tableFilterToggleBtn = createFilterToggleButton("batch.BatchTablesPanel.table.filter", this::applyFilterTable, true, "tableFilterToggleBtn");
            tableToolBar.add(tableFilterToggleBtn);
        }
        return tableToolBar;
    }

    /**
     * The initial selected state is set before the item listener is added, so building the button
     * does not fire the callback. Afterwards the callback gets true on SELECTED and false on
     * DESELECTED.
     */
    private JToggleButton createFilterToggleButton(String labelKey, FilterListenerFunctor listenerFunctor, boolean isSelected, String name) {
        JToggleButton filterToggleButton = new JToggleButton(IconsResource.getImageIcon("FilterIcon.Enable"));
        filterToggleButton.setSelectedIcon(IconsResource.getImageIcon("FilterIcon.Enable.Pressed"));
        filterToggleButton.setSelected(isSelected);
        filterToggleButton.setName(name);
        filterToggleButton.addItemListener(e -> listenerFunctor.run(ItemEvent.SELECTED == e.getStateChange()));
        filterToggleButton.setToolTipText(ATRResource.getString(labelKey));
        return filterToggleButton;
    }

    /**
     * Each call builds a separate description table bound to the given selection handler. The
     * filter limits it to rows of the selected execution, sorted on the rank column.
     */
    private JPanel createDescriptionPanel(MoSelectionHandler selectionHandler) {
        ExecDescriptionMoFilter filter = new ExecDescriptionMoFilter();
        JMoTable table = JMoTableBuilder.init(TreatmentExecDescriptionType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, rightReadOnly)
                .sortOnNextColumn()
                .addColumn(TreatmentExecDescriptionType.EX_DESC_PARAM_RANK)
                .addColumn(TreatmentExecDescriptionType.TREATMENT_PARAMETER_ID)
                .addColumn(TreatmentExecDescriptionType.EXEC_DESC_PARAM_VALUE)
                .setFilter(filter)
                .setScrollable(true)
                .getTable();
        TableUtils.resizeColumns(table, 120);
        // On a null selection the filter is emptied and the table refreshed, which hides every
        // row. Otherwise descriptions are fetched only if the MoSet has none for that execution
        // id. An execution with no description rows is therefore queried again on every selection.
        selectionHandler.addListener(TreatmentExecType.INSTANCE, new MoSingleSelectionListener() {
            @Override
            public void moSelected(ManagedObject execMo) {
                if (execMo == null) {
                    filter.setCurrentTreatmentExec(null);
                    table.refresh();
                    return;
                }
                if (!alreadyRetrieve(execMo))
                    loadExecDescriptionFromSelection(execMo);
                filter.setCurrentTreatmentExec(execMo);
                table.refresh();
            }

            private boolean alreadyRetrieve(ManagedObject execMo) {
                return moSet.hasObjects(TreatmentExecDescriptionType.INSTANCE, TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID, execMo.get(TreatmentExecType.ID));
            }
        });
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setName("description");
        tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
        return tablePanel;
    }

    /**
     * The descriptions already loaded are read first and the new results appended, because reset
     * replaces the whole description type. Without this step, loading one execution's descriptions
     * would drop every other execution's rows.
     */
    private void loadExecDescriptionFromSelection(ManagedObject execMo) {
        List<ManagedObject> alreadyRetrieveExecDescrMos = moSet.getAll(TreatmentExecDescriptionType.INSTANCE);
        LoadTreatmentExecDescriptionOperationContext operationContext = new LoadTreatmentExecDescriptionOperationContext(
                execMo.get(TreatmentExecType.ID), moSet.getCurrentLocale(), new MoOperationErrorCallbackDialog(this));
        moAccess.runOperation(operationContext);
        alreadyRetrieveExecDescrMos.addAll(operationContext.getResultMos());
        moSet.reset(new ObjectType[]{TreatmentExecDescriptionType.INSTANCE}, alreadyRetrieveExecDescrMos);
    }

    /**
     * Builds a fresh root named "root" on every call and replaces the root type with just that one
     * object. It then makes one association per root execution and replaces all associations, so
     * executions that are no longer roots, or are gone, lose their link to the root.
     */
    private ManagedObject createRootAssociations() {
        ManagedObject rootMo = HierarchyRootType.createRoot("root", 1);
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));

        List<ManagedObject> moToAdd = new ArrayList<>();
        List<ManagedObject> treatmentExecRootMos = moSet.getAll(TreatmentExecType.INSTANCE, this::isRootTreatmentExec);
        for (ManagedObject treatmentExecRootMo : treatmentExecRootMos) {
            ManagedObject associationMo = HierarchyAssocLongType.createAssociation(treatmentExecRootMo.get(TreatmentExecType.ID), rootMo);
            moToAdd.add(associationMo);
        }
        moSet.reset(new ObjectType[]{HierarchyAssocLongType.ASSOCIATION_TYPE}, moToAdd);
        return rootMo;
    }

    /**
     * An execution is a root when its ID equals EXEC_ROOT_ID and it has no father. For example, ID
     * 5 with root 5 and no father qualifies; ID 6 with root 5 and father 5 does not.
     */
    private boolean isRootTreatmentExec(ManagedObject treatmentExecRootMo) {
        Long execId = treatmentExecRootMo.get(TreatmentExecType.ID);
        Long rootId = treatmentExecRootMo.get(TreatmentExecType.EXEC_ROOT_ID);
        Long fatherId = treatmentExecRootMo.get(TreatmentExecType.EXEC_FATHER_ID);
        return execId.equals(rootId) && fatherId == null;
    }

    /**
     * Selected applies the configured table filter; deselected shows every execution through
     * MoFilter.ALL.
     */
    private void applyFilterTable(boolean isSelected) {
        if (isSelected) {
            jMoTable.setFilter(tableFilter);
        } else {
            jMoTable.setFilter(MoFilter.ALL);
        }
    }

    private interface FilterListenerFunctor {
        void run(boolean selected);
    }

    interface CompletedSecondsProvider {
        int get();
    }

    /**
     * A Swing timer with a 1000 ms delay, which becomes 0 ms when the system property
     * brabetor.gui.test is "true".
     */
    private static class CustomTimer extends Timer {
        private CustomTimer(ActionListener listener) {
            super(getDelay(1000), listener);
        }

        private static int getDelay(int delay) {
            return "true".equals(System.getProperty("brabetor.gui.test")) ? 0 : delay;
        }
    }

    /**
     * Holds the currently selected execution. While it is null, accept rejects every description,
     * so the table is empty.
     */
    private static class ExecDescriptionMoFilter implements MoFilter {
        private ManagedObject execMo;

        @Override
        public boolean accept(ManagedObject mo) {
            return execMo != null
                    && execMo.get(TreatmentExecType.ID).equals(mo.get(TreatmentExecDescriptionType.TREATMENT_EXECUTION_ID));
        }

        void setCurrentTreatmentExec(ManagedObject execMo) {
            this.execMo = execMo;
        }
    }

    /**
     * Used as the tooltip of the treatment definition column. It shows the execution's error
     * message when there is one, and otherwise the field's default text.
     */
    private static class IsBlockedStringifier implements MoStringifier {
        private final MoStringifier defaultStringifier;
        private final Integer idleTimeBlockedProcess;

        private IsBlockedStringifier(MoDescriptionHandler descriptionHandler, Integer idleTimeBlockedProcess) {
            this.idleTimeBlockedProcess = idleTimeBlockedProcess;
            defaultStringifier = descriptionHandler.getStringifier(TreatmentExecType.TREATMENT_DEF_ID);
        }

        @Override
        public String toString(ManagedObject treatmentExecMo, ReadOnlyMoSet moSet) {
            String errorMessage = TreatmentExecType.getErrorMessage(treatmentExecMo, idleTimeBlockedProcess, moSet.getCurrentLocale());
            if (StringUtils.isNotEmpty(errorMessage))
                return errorMessage;
            return defaultStringifier.toString(treatmentExecMo, moSet);
        }
    }

    /**
     * Sets the status of one selected execution to 9. It is enabled only for a writable panel, a
     * non-null status of 1001, 7 or 8, and a user who passes the rights check.
     */
    private class DeleteTreatmentActionButton extends CustomAbstractAction {
        private final MoSelectionHandler selectionHandler;
        private ManagedObject treatmentExecMo;

        DeleteTreatmentActionButton(boolean withLabel, boolean rightReadOnly, MoSelectionHandler selectionHandler) {
            this.selectionHandler = selectionHandler;
            putValue(SMALL_ICON, DELETE_ICON);
            putValue(SHORT_DESCRIPTION, ATRResource.getString("batch.delete-button"));
            if (withLabel) {
                putValue(NAME, ATRResource.getString("batch.delete-button"));
            }
            setEnabled(false);
            // Records every selection, including null, so actionPerformed always acts on the
            // execution last selected in this handler.
            selectionHandler.addListener(TreatmentExecType.INSTANCE, new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject mo) {
                    treatmentExecMo = mo;
                    DeleteTreatmentActionButton.this.setEnabled(isActif());
                }

                private boolean isActif() {
                    if (treatmentExecMo == null || rightReadOnly)
                        return false;
                    Integer statusId = treatmentExecMo.get(TreatmentExecType.STATUS_ID);
                    if (statusId == null)
                        return false;
                    Integer treatmentExecUserId = treatmentExecMo.get(TreatmentExecType.BRABETOR_USER_ID);
                    boolean rightsToDelete = getUserRightsToDelete(treatmentExecUserId);
                    return rightsToDelete && (statusId == 1001
                            || statusId == 7
                            || statusId == 8);
                }

                // Passes for the session user being the admin id, for the execution's own user, or
                // for anyone holding the KILL_PROCESSES right. The cheaper id comparisons run
                // before the rights lookup.
                private boolean getUserRightsToDelete(Integer treatmentExecUserId) {
                    Integer userSessionId = moAccess.getUserId();
                    return userSessionId.equals(TechUserType.ADMIN_ID)
                            || treatmentExecUserId.equals(userSessionId)
                            || hasAdminRightToDelete();
                }

                private boolean hasAdminRightToDelete() {
                    return AccessFactory.init(moAccess, moAccess.getLocale())
                            .accessible(TechUnitRightType.KILL_PROCESSES).isAllowed();
                }
            });
        }

        /**
         * After confirmation, status and last-touch date are read fresh from the database, so the
         * blocked check uses stored values rather than what the MoSet holds. A blocked running
         * process is flagged first. Only this execution's key is applied, and the same execution
         * is then selected again through the handler.
         */
        public void actionPerformed() {
            int sure = JOptionPane.showConfirmDialog(BatchTablesPanel.this,
                    ATRResource.getString("batch.askForStopTreatment"),
                    ATRResource.getString("Dialog.deletion"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (sure != JOptionPane.YES_OPTION) {
                return;
            }
            ManagedObject treatmentExecMoInDatabase = moAccess.startQuery(TreatmentExecType.INSTANCE, Constraints.getConstraintFromKey(treatmentExecMo.getKey()))
                    .select(TreatmentExecType.STATUS_ID)
                    .select(TreatmentExecType.LAST_TOUCH_DATE).execute().getFirstOrNull();
            if (TreatmentExecType.isRunningBlockedProcess(treatmentExecMoInDatabase, idleTimeBlockedProcess)) {
                moSet.update(treatmentExecMo.getKey(), TreatmentExecType.SEEMS_HAS_BEEN_BLOCKED, true);
            }
            moSet.update(treatmentExecMo.getKey(), TreatmentExecType.STATUS_ID, 9);
            moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, moKey -> moKey.equals(treatmentExecMo.getKey()));
            selectionHandler.forceSelect(treatmentExecMo);
        }
    }

    /**
     * Sets status 9 on the selected execution and on every descendant whose status is 1001, 7 or
     * 8. Its enablement does not look at the selected node's status value, only that one exists
     * and the user has rights.
     */
    private class DeleteTreatmentTreeActionButton extends CustomAbstractAction {
        private final MoSelectionHandler selectionHandler;
        private ManagedObject treatmentExecMo;

        DeleteTreatmentTreeActionButton(boolean rightReadOnly, MoSelectionHandler selectionHandler) {
            this.selectionHandler = selectionHandler;
            putValue(SMALL_ICON, DELETE_ICON);
            putValue(SHORT_DESCRIPTION, ATRResource.getString("batch.delete.tree-button"));
            putValue(NAME, ATRResource.getString("batch.delete.tree-button"));
            setEnabled(false);
            selectionHandler.addListener(TreatmentExecType.INSTANCE, new MoSingleSelectionListener() {
                @Override
                public void moSelected(ManagedObject mo) {
                    treatmentExecMo = mo;
                    DeleteTreatmentTreeActionButton.this.setEnabled(isActif());
                }

                private boolean isActif() {
                    if (treatmentExecMo == null || rightReadOnly)
                        return false;
                    Integer statusId = treatmentExecMo.get(TreatmentExecType.STATUS_ID);
                    if (statusId == null)
                        return false;
                    Integer treatmentExecUserId = treatmentExecMo.get(TreatmentExecType.BRABETOR_USER_ID);
                    return getUserRightsToDelete(treatmentExecUserId);
                }

                private boolean getUserRightsToDelete(Integer treatmentExecUserId) {
                    Integer userSessionId = moAccess.getUserId();
                    return userSessionId.equals(TechUserType.ADMIN_ID)
                            || treatmentExecUserId.equals(userSessionId)
                            || hasAdminRightToDelete();
                }

                private boolean hasAdminRightToDelete() {
                    return AccessFactory.init(moAccess, moAccess.getLocale())
                            .accessible(TechUnitRightType.KILL_PROCESSES).isAllowed();
                }
            });
        }

        /**
         * Keys are collected during the recursive walk, and applyChanges commits only those keys,
         * so nodes in the subtree that were skipped are not written.
         */
        public void actionPerformed() {
            int sure = JOptionPane.showConfirmDialog(BatchTablesPanel.this,
                    ATRResource.getString("batch.askForStopTreatment"),
                    ATRResource.getString("Dialog.deletion"),
                    JOptionPane.YES_NO_OPTION,
                    JOptionPane.QUESTION_MESSAGE);
            if (sure != JOptionPane.YES_OPTION) {
                return;
            }
            List<Key> deletedKeys = new ArrayList<>();
            delete(treatmentExecMo, deletedKeys);
            moAccess.applyChanges(moSet, AuditCommentFunctor.DEFAULT, deletedKeys::contains);
            selectionHandler.forceSelect(treatmentExecMo);
        }

        /**
         * Children are handled before their parent. Each child is found in the MoSet by
         * EXEC_FATHER_ID, so only descendants already loaded are reached. For example, a root with
         * status 8 that has children with statuses 7 and 9 updates the root and the first child.
         */
        private void delete(ManagedObject execMo, List<Key> deletedKeys) {
            MoList children = moSet.find(TreatmentExecType.INSTANCE, TreatmentExecType.EXEC_FATHER_ID, execMo.get(TreatmentExecType.ID));
            for (ManagedObject child : children) {
                delete(child, deletedKeys);
            }
            Integer statusId = execMo.get(TreatmentExecType.STATUS_ID);
            // A node with no status is skipped, which also keeps the comparisons below from unboxing null.
            if (statusId != null && (statusId == 1001
                    || statusId == 7
                    || statusId == 8)) {
                moSet.update(execMo.getKey(), TreatmentExecType.STATUS_ID, 9);
                deletedKeys.add(execMo.getKey());
            }
        }
    }

    /**
     * Carries one tree table state across a MoSet reset. It is saved only when executions existed
     * before, and applied at most once, since applyOldState clears it.
     */
    private static class TablesPanelStateHandler {
        private Set<ManagedObject> oldTreatmentExecMos = new HashSet<>();
        private JMoTreeTableState oldState = null;

        /**
         * Copies the executions present at construction; an empty copy makes saveState do nothing.
         */
        TablesPanelStateHandler(MoSet moSet) {
            oldTreatmentExecMos = new HashSet<>(moSet.getAll(TreatmentExecType.INSTANCE));
        }

        /**
         * Leaves the snapshot empty, so the handler built in the constructor never saves or
         * applies a state.
         */
        TablesPanelStateHandler() {
        }

        /**
         * Saves nothing when there were no executions before the reset.
         */
        void saveState(JTreeTableScrollPane jTreeTableScrollPane) {
            if (!oldTreatmentExecMos.isEmpty())
                oldState = jTreeTableScrollPane.getRightTable().getCurrentState();
        }

        /**
         * Clears the state even when it was not applied, so a second call is a no-op.
         */
        void applyOldState(JTreeTableScrollPane jTreeTableScrollPane) {
            if (oldState != null) {
                if (!oldTreatmentExecMos.isEmpty()) {
                    oldState.applyOn(jTreeTableScrollPane.getRightTable());
                }
                oldState = null;
            }
        }
    }

    /**
     * Shows an execution's entity as the path from its root down to itself. For example, root A,
     * child B and grandchild C give "A/ B/ C" for C.
     */
    private static class EntityStringifier implements MoStringifier {
        private final MoStringifier entityStringifier = FieldStringifiers.getStringifier(TreatmentExecType.EXEC_ENTITY_ID);

        @Override
        public String toString(ManagedObject treatmentExecMo, ReadOnlyMoSet moSet) {
            return stringifyEntityName(treatmentExecMo, moSet);
        }

        private String stringifyEntityName(ManagedObject treatmentExecMo, ReadOnlyMoSet moSet) {
            Stack<ManagedObject> parentsStack = new Stack<>();
            pushEntityParents(treatmentExecMo, parentsStack, moSet);
            return concatEntityName(parentsStack, moSet);
        }

        /**
         * Pushes the execution, then climbs through EXEC_FATHER_ID until an execution whose
         * EXEC_ROOT_ID equals its ID. The walk also stops when the father is not found, which
         * yields a path from the oldest ancestor that was found.
         */
        private void pushEntityParents(ManagedObject treatmentExecMo, Stack<ManagedObject> parentsStack, ReadOnlyMoSet moSet) {
            if (treatmentExecMo == null)
                return;
            parentsStack.push(treatmentExecMo);
            if (!Utils.equals(treatmentExecMo.get(TreatmentExecType.EXEC_ROOT_ID), treatmentExecMo.get(TreatmentExecType.ID))) {
                ManagedObject treatmentExecFatherMo = MoLinkUtils.findTargetMo(treatmentExecMo, TreatmentExecType.EXEC_FATHER_ID, moSet);
                pushEntityParents(treatmentExecFatherMo, parentsStack, moSet);
            }
        }

        /**
         * The stack pops from the top, so names come out root first and the separator goes only
         * between names.
         */
        private String concatEntityName(Stack<ManagedObject> parentsStack, ReadOnlyMoSet moSet) {
            StringBuilder fullEntityName = new StringBuilder();
            while (!parentsStack.empty()) {
                ManagedObject treatmentExecMo = parentsStack.pop();
                String entityName = entityStringifier.toString(treatmentExecMo, moSet);
                fullEntityName.append(entityName);
                if (!parentsStack.empty())
                    fullEntityName.append("/ ");
            }
            return fullEntityName.toString();
        }
    }

    /**
     * Lazy child loading for root executions. Both expansion callbacks skip nodes without an
     * object, roots already loaded and non-root executions, so only new root ids reach the batch.
     */
    private class TreatmentExpandListener implements TreeExpansionListener, TreeWillExpandListener {
        private final Set<Long> treatmentRoots = new HashSet<>();
        /**
         * Expansions are batched: each root expanded in the delay window is collected, then the
         * tick loads them all in one operation, refreshes the tree and clears the set. The delay
         * is 0 when the system property brabetor.gui.test is "true".
         */
        private final Timer timer = new CustomTimer(e -> {
            if (treatmentRoots.isEmpty())
                return;
            lazyLoadTreatments(treatmentRoots);
            refreshTables(treatmentRoots);
            treatmentRoots.clear();
        });

        @Override
        public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
            // Expanding the synthetic root node gives a null object here, which ends the method
            // early.
            ManagedObject treatmentExecMo = ((DefaultNode) event.getPath().getLastPathComponent()).getMo();
            if (treatmentExecMo == null)
                return;
            Long treatmentExecId = treatmentExecMo.get(TreatmentExecType.ID);
            if (alreadyLoaded.contains(treatmentExecId))
                return;
            if (!isRootTreatmentExec(treatmentExecMo))
                return;
            treatmentRoots.add(treatmentExecId);
        }

        @Override
        public void treeWillCollapse(TreeExpansionEvent event) throws ExpandVetoException {
            // DO NOTHING
        }

        @Override
        public void treeExpanded(TreeExpansionEvent event) {
            ManagedObject treatmentExecMo = ((DefaultNode) event.getPath().getLastPathComponent()).getMo();
            if (treatmentExecMo == null)
                return;
            Long treatmentExecId = treatmentExecMo.get(TreatmentExecType.ID);
            if (alreadyLoaded.contains(treatmentExecId))
                return;
            if (!isRootTreatmentExec(treatmentExecMo))
                return;
            // Each new root expansion restarts the timer, so the load waits until no new root has
            // been expanded for one delay period.
            if (timer.isRunning()) {
                timer.stop();
            }
            timer.start();
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent event) {
            // DO NOTHING
        }

        /**
         * Removes the negated-id entries for the loaded roots and rebuilds the tree. With exactly
         * one root it then expands and selects that root's key; with several, the selection is
         * left unchanged.
         */
        private void refreshTables(Set<Long> treatmentExecIds) {
            deleteFakeTreatmentMoKey(treatmentExecIds);
            updateTreeTable();
            if (treatmentExecIds.size() == 1)
                jTreeTableScrollPane.getRightTable().expandAndSelect(KeyBuilder.createSingle(TreatmentExecType.INSTANCE, treatmentExecIds.iterator().next()));
        }

        /**
         * Ids are marked as loaded before the operation runs, so a root whose load fails or
         * returns nothing is not requested again. On empty results the MoSet is left untouched,
         * and the busy cursor is removed in every case.
         */
        private void lazyLoadTreatments(Set<Long> treatmentExecIds) {
            GUIUtils.busyOn(BatchTablesPanel.this);
            try {
                alreadyLoaded.addAll(treatmentExecIds);
                LoadTreatmentExecViewOperationContext operationContext = LoadTreatmentExecViewOperationContext.initForLoadChildrenOfARoot(
                        moSet.getCurrentLocale(), treatmentExecIds, completedSecondsProvider.get(), new MoOperationErrorCallbackDialog(BatchTablesPanel.this));
                moAccess.runOperation(operationContext);
                List<ManagedObject> resultMos = operationContext.getResultMos();
                if (resultMos.isEmpty())
                    return;
                // Every current object is passed together with the results, and every current type
                // together with the result types, because updateMoSetFromOperationResults resets
                // each listed type. Without this merge, the objects already in the MoSet would be
                // lost.
                updateMoSetFromOperationResults(getMoSetAndResultMos(resultMos), getContainedTypes(operationContext));
            } finally {
                GUIUtils.busyOff(BatchTablesPanel.this);
            }
        }

        /**
         * For each root id the key built from its negated value is removed if present; for
         * example, root 42 removes execution key -42.
         */
        private void deleteFakeTreatmentMoKey(Set<Long> treatmentExecIds) {
            for (Long treatmentExecId : treatmentExecIds) {
                Key fakeTreatmentMoKey = KeyBuilder.createSingle(TreatmentExecType.INSTANCE, -treatmentExecId);
                if (moSet.contains(fakeTreatmentMoKey)) {
                    moSet.delete(fakeTreatmentMoKey);
                }
            }
        }

        private List<ManagedObject> getMoSetAndResultMos(List<ManagedObject> resultMos) {
            List<ManagedObject> allMos = MoSetUtils.getAllMos(moSet);
            allMos.addAll(resultMos);
            return allMos;
        }

        /**
         * A union of the operation's types and the MoSet's current types, so no type is missed by
         * the reset.
         */
        private Set<ObjectType> getContainedTypes(LoadTreatmentExecViewOperationContext operationContext) {
            Set<ObjectType> objectTypes = new HashSet<>(operationContext.getObjectTypes());
            ObjectType[] containedTypes = moSet.getContainedTypes();
            objectTypes.addAll(Arrays.asList(containedTypes));
            return objectTypes;
        }
    }
}
