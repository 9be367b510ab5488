/*
 * Shows historic workflow KPI results as a read-only Swing panel, with a tree of template types,
 * templates, processes and KPI headers on the left and criteria, a result table and a line chart
 * on the right. All data lives in one shared MoSet that the tree, task combo, labels and table are
 * bound to, so the panel mostly works by resetting object types in that set. A header chosen in
 * the tree causes synthetic task and phase objects to be built for its process execution, which
 * feed the task combo. The View button then queries the result rows for the chosen task, or for
 * the task-less header of that execution, and fills the table and chart. The constructor must load
 * data before building the layout and must add listeners last, because the listeners use widgets
 * that the layout creates.
 */
package com.brabetor.attrib.client.panels.workflow.kpi;

import com.brabetor.attrib.client.panels.workflow.utils.ProcessExecSorter;
import com.brabetor.attrib.client.panels.workflow.utils.SwitchAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.icons.TreatmentIconsRepository;
import com.brabetor.client.workflow.ProcessRenderer;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.checks.MoStatusProvider;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.chart.JMoLineChart;
import com.brabetor.gui.mo.chart.JMoLineChartBuilder;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.panel.AbstractJMoPanel;
import com.brabetor.gui.mo.table.JMoTable;
import com.brabetor.gui.mo.table.JMoTableBuilder;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBox;
import com.brabetor.gui.mo.treecombo.JMoCategoryComboBoxBuilder;
import com.brabetor.gui.table.excel.ExcelSupportBuilder;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeLgType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFHeaderExecType;
import com.brabetor.metamodel.workflow.WFPhaseLgType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessTemplateLgType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskLgType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.metamodel.workflow.kpi.WFKpiHistoricResultHeaderType;
import com.brabetor.metamodel.workflow.kpi.WFKpiHistoricResultType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.taskFunctor.BrabetorTaskFunctorRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JToolBar;

/**
 * Holds the selection-driven state (template, header, selectable task IDs) that the listeners
 * write and that view() and the inner filters and renderers read.
 */
public class KpiResultHistoricPanel extends AbstractJMoPanel {

    private final MoDescriptionHandler descriptionHandler;
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    /**
     * Shared store for template types, processes, KPI headers, synthetic WFHeaderExecType and
     * phase objects, the hierarchy root and associations, and result rows; every bound widget
     * reads from it.
     */
    private MoSet moSet;
    /**
     * Full phase list kept apart from moSet, because recomputeMissingPhaseMosAndPositions replaces
     * the WFPhaseType objects in moSet with only the phases of one execution and still needs the
     * complete list as a lookup.
     */
    private MoSet moSetForPhase;

    /**
     * Synthetic hierarchy root, recreated by createHierarchy; createAssociations links template
     * types to it.
     */
    private ManagedObject rootMo;
    /**
     * IDs of synthetic exec objects that carry a task; SelectedTaskMoFilter reads it live, so
     * clearing or refilling it changes what the task combo offers.
     */
    private final Set<Integer> selectedHeaderIds = new HashSet<>();
    private JMoCategoryComboBox taskCombobox;
    private JPanel resultPanel;
    /**
     * Template of the current tree selection, null until something is selected; view() and
     * TaskIconRenderer read it.
     */
    private ManagedObject templateMo;
    private JPanel chartPanel;
    /**
     * Same instance is given to the hierarchy as the filter for headers under a process, so
     * refilling it in filterMos changes the tree without redeclaring the hierarchy.
     */
    private final ModifiableInMoFilter headerIds = new ModifiableInMoFilter(WFKpiHistoricResultHeaderType.ID);
    private JButton viewButton;
    /**
     * Header chosen in the tree, or null when a process or template is chosen; view() reads its
     * production date and is only reachable while the View button is enabled for a non-null
     * header.
     */
    private ManagedObject selectedHeaderMo;
    private HierarchyManager hierarchyManager;
    private JMoTreePanel treePanel;
    /**
     * Orders headers under a process by production date and starting date; also handed to
     * SwitchAction so the toggle acts on the same sorter the hierarchy uses.
     */
    private ProcessExecSorter childSorter;
    /**
     * The two date combos supply the range used by refresh(); a null date leaves that side open.
     */
    private GUIDateComboBox fromDateComboBox;
    private GUIDateComboBox toDateComboBox;

    /**
     * Order matters: loadData fills moSet before createLayout binds widgets to it, and
     * initListeners needs fromDateComboBox, toDateComboBox, viewButton and taskCombobox already
     * created.
     */
    public KpiResultHistoricPanel(final MoAccess moAccess) {
        this.moAccess = moAccess;
        descriptionHandler = moAccess.getDescriptionHandler();
        selectionHandler = new MoSelectionHandler();
        loadData();
        createLayout();
        initListeners();
    }

    private void initListeners() {
        // Resolves the header's process and then that process's template through link fields in
        // moSet, rebuilds the task entries, and enables View and the combo only while a header is
        // actually selected.
        selectionHandler.addListener(WFKpiHistoricResultHeaderType.INSTANCE, (MoSingleSelectionListener) headerMo -> {
            ManagedObject processMo = MoLinkUtils.findTargetMo(headerMo, WFKpiHistoricResultHeaderType.PROCESS_ID, moSet);
            templateMo = MoLinkUtils.findTargetMo(processMo, WFProcessType.TEMPLATE_ID, moSet);
            selectedHeaderMo = headerMo;
            selectTasks(templateMo, headerMo);
            refreshTasksCombo();
            viewButton.setEnabled(headerMo != null);
            taskCombobox.setEnabled(headerMo != null);
        });
        // A process selection keeps its template for later use but clears the header, so
        // selectTasks stops after clearing and the combo stays empty and disabled.
        selectionHandler.addListener(WFProcessType.INSTANCE, (MoSingleSelectionListener) processMo -> {
            selectedHeaderMo = null;
            templateMo = MoLinkUtils.findTargetMo(processMo, WFProcessType.TEMPLATE_ID, moSet);
            selectTasks(templateMo, null);
            refreshTasksCombo();
            viewButton.setEnabled(false);
            taskCombobox.setEnabled(false);
        });
        // The lambda parameter shadows the field, hence the explicit this.templateMo assignment.
        selectionHandler.addListener(WFProcessTemplateType.INSTANCE, (MoSingleSelectionListener) templateMo -> {
            selectedHeaderMo = null;
            this.templateMo = templateMo;
            selectTasks(templateMo, null);
            refreshTasksCombo();
            viewButton.setEnabled(false);
            taskCombobox.setEnabled(false);
        });
        // Pressing Enter in either date combo reloads with the new range, the same as the refresh
        // button.
        fromDateComboBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                if (e.getKeyChar() == '\n') {
                    refresh();
                }
            }
        });
        toDateComboBox.addKeyListener(new KeyAdapter() {
            @Override
            public void keyTyped(KeyEvent e) {
                if (e.getKeyChar() == '\n') {
                    refresh();
                }
            }
        });
    }

    /**
     * Called after moSet changes so the combo rebuilds its items, resizes to them and repaints.
     */
    private void refreshTasksCombo() {
        taskCombobox.refresh();
        taskCombobox.resize();
        taskCombobox.updateUI();
    }

    /**
     * Clears the previous task IDs, synthetic exec objects, result rows and the result title
     * first, so a new selection never shows stale data; tasks are only rebuilt when both a
     * template and a header are known.
     */
    private void selectTasks(ManagedObject templateMo, ManagedObject headerMo) {
        selectedHeaderIds.clear();
        moSet.reset(new ObjectType[]{WFHeaderExecType.INSTANCE}, Collections.emptyList());
        moSet.reset(new ObjectType[]{WFKpiHistoricResultType.INSTANCE}, Collections.emptyList());
        resultPanel.setBorder(BorderFactory.createEmptyBorder());

        if (templateMo == null) {
            return;
        }
        if (headerMo == null) {
            return;
        }
        recomputeMissingPhaseMosAndPositions(headerMo);
    }

    /**
     * Builds one synthetic WFHeaderExecType per KPI header of the selected header's process
     * execution, plus the phases they belong to, so the combo can list tasks grouped by phase.
     */
    private void recomputeMissingPhaseMosAndPositions(final ManagedObject headerMo) {
        // Reads all headers of the execution from moSet, not only those kept in headerIds, since
        // filterMos trims only what the tree shows; for example headers 10 (no task), 11 (task 5)
        // and 12 (task 7) of one execution all yield exec objects.
        MoList headerKPIMos = moSet.getAll(WFKpiHistoricResultHeaderType.INSTANCE,
                new MoFieldFilter(WFKpiHistoricResultHeaderType.PROCESS_EXEC_ID,
                        headerMo.get(WFKpiHistoricResultHeaderType.PROCESS_EXEC_ID)));
        final MoList newHeaderExecMos = new MoList();

        for (ManagedObject headerKPIMo : headerKPIMos) {
            ManagedObject newHeaderExecMo = ManagedObjectBuilder.init(WFHeaderExecType.INSTANCE)
                    .set(WFHeaderExecType.ID, headerKPIMo.get(WFKpiHistoricResultHeaderType.ID))
                    .set(WFHeaderExecType.PROCESS_EXEC_ID, headerKPIMo.get(WFKpiHistoricResultHeaderType.PROCESS_EXEC_ID))
                    .set(WFHeaderExecType.TASK_ID, headerKPIMo.get(WFKpiHistoricResultHeaderType.TASK_ID))
                    .set(WFHeaderExecType.TASK_POSITION, headerKPIMo.get(WFKpiHistoricResultHeaderType.TASK_POSITION))
                    .set(WFHeaderExecType.TASK_CODE, headerKPIMo.get(WFKpiHistoricResultHeaderType.TASK_CODE))
                    .set(WFHeaderExecType.TASK_NAME, headerKPIMo.get(WFKpiHistoricResultHeaderType.TASK_NAME))
                    .set(WFHeaderExecType.PHASE_ID, headerKPIMo.get(WFKpiHistoricResultHeaderType.PHASE_ID))
                    .set(WFHeaderExecType.PHASE_NAME, headerKPIMo.get(WFKpiHistoricResultHeaderType.PHASE_NAME))
                    .set(WFHeaderExecType.PHASE_POSITION, headerKPIMo.get(WFKpiHistoricResultHeaderType.PHASE_POSITION))
                    .set(WFHeaderExecType.TREATMENT_ID, headerKPIMo.get(WFKpiHistoricResultHeaderType.TREATMENT_ID))
                    .getMo();

            newHeaderExecMos.add(newHeaderExecMo);

            // Only exec objects with a task become selectable; in the example above
            // selectedHeaderIds ends as {11, 12}, while header 10 stays in moSet for view() to use
            // when no task is chosen.
            if (headerKPIMo.get(WFKpiHistoricResultHeaderType.TASK_ID) != null) {
                selectedHeaderIds.add(newHeaderExecMo.get(WFHeaderExecType.ID));
            }
        }
        // Replaces, rather than adds to, any exec objects left from a previous selection.
        moSet.reset(new ObjectType[]{WFHeaderExecType.INSTANCE}, newHeaderExecMos);

        // Phase positions come from each header rather than the phase table, so categories are
        // ordered as they were when the execution ran.
        Set<ManagedObject> newPhaseMos = new HashSet<>();
        for (ManagedObject headerExecMo : headerKPIMos) {
            ManagedObject phaseMo = MoLinkUtils.findTargetMo(headerExecMo, WFKpiHistoricResultHeaderType.PHASE_ID, moSetForPhase);
            ManagedObject newPhaseMo;
            // A phase still present in moSetForPhase is cloned so the lookup copy keeps its own
            // position; otherwise a phase is synthesized from the ID, name and position stored on
            // the header.
            if (phaseMo != null) {
                newPhaseMo = phaseMo.cloneBuilder()
                        .set(WFPhaseType.PHASE_POSITION, headerExecMo.get(WFKpiHistoricResultHeaderType.PHASE_POSITION))
                        .getMo();
            } else {
                newPhaseMo = ManagedObjectBuilder.init(WFPhaseType.INSTANCE)
                        .set(WFPhaseType.ID, headerExecMo.get(WFKpiHistoricResultHeaderType.PHASE_ID))
                        .set(WFPhaseType.NAME, headerExecMo.get(WFKpiHistoricResultHeaderType.PHASE_NAME))
                        .set(WFPhaseType.PHASE_POSITION, headerExecMo.get(WFKpiHistoricResultHeaderType.PHASE_POSITION))
                        .getMo();
            }
            newPhaseMos.add(newPhaseMo);
        }
        // These phases are the combo's categories, matched through WFHeaderExecType.PHASE_ID and
        // ordered by PHASE_POSITION.
        moSet.reset(new ObjectType[]{WFPhaseType.INSTANCE}, newPhaseMos);
    }

    @Override
    protected void loadData() {
        // Initial range runs from one month before today up to today with the time removed, the
        // same defaults createDateFilterPanel puts in the date combos.
        Date date = DateUtils.removeTimeFromDate(new Date());
        moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TProcessTemplateTypeType.INSTANCE, TProcessTemplateTypeLgType.INSTANCE))
                .addAll(loadProcessStructureMos(DateUtils.removeMonthsFromDate(date, 1), date))
                .getMoSet();
        moSetForPhase = MoSetBuilder.init(moAccess.getLocale()).addAll(loadPhaseMos()).getMoSet();
        // Must follow every load of headers into moSet so the tree filter matches the new headers.
        filterMos();
    }

    private void filterMos() {
        // Cleared first because the filter instance is shared with the hierarchy and is refilled
        // on every refresh.
        headerIds.clear();
        // keep only the first header of each process execution in the tree
        Set<Integer> processExecIds = new HashSet<>();
        final MoList headerMos = moSet.getAll(WFKpiHistoricResultHeaderType.INSTANCE);
        for (ManagedObject headerMo : headerMos) {
            Integer processExecId = headerMo.get(WFKpiHistoricResultHeaderType.PROCESS_EXEC_ID);
            // The first header met in moSet's order wins; for headers 10 and 11 of execution 3,
            // only 10 is added and 11 is hidden from the tree.
            if (!processExecIds.contains(processExecId)) {
                headerIds.add(headerMo.get(WFKpiHistoricResultHeaderType.ID));
                processExecIds.add(processExecId);
            }
        }
    }

    /**
     * Loads every phase without constraints; used to fill moSetForPhase.
     */
    private List<ManagedObject> loadPhaseMos() {
        return moAccess.runQueries(moAccess.startQuery(WFPhaseType.INSTANCE).selectAll());
    }

    private List<ManagedObject> loadProcessStructureMos(Date fromDate, Date toDate) {
        // A null date leaves that side of the range open. Both comparisons are inclusive, so headers
        // dated exactly on a bound are kept.
        Constraint dateConstraints = Constraint.NULL_CONSTRAINT;
        if (fromDate != null) {
            dateConstraints = Constraints.and(dateConstraints,
                    Constraints.greaterThan(WFKpiHistoricResultHeaderType.PRODUCTION_DATE, fromDate));
        }
        if (toDate != null) {
            dateConstraints = Constraints.and(dateConstraints,
                    Constraints.lesserThan(WFKpiHistoricResultHeaderType.PRODUCTION_DATE, toDate));
        }
        MoList headerMos = moAccess.startQuery(WFKpiHistoricResultHeaderType.INSTANCE, dateConstraints).selectAll().execute();
        // Loads only what the headers in range need: their processes, then those processes'
        // templates; the language, task and phase-language types are loaded in full.
        Set<Integer> processIdsToLoad = headerMos.getUniqueValues(WFKpiHistoricResultHeaderType.PROCESS_ID);

        MoList processMos = moAccess.startQuery(WFProcessType.INSTANCE,
                        Constraints.in(WFProcessType.ID, processIdsToLoad)).selectAll()
                .execute();

        Set<Integer> templateIdsToLoad = processMos.getUniqueValues(WFProcessType.TEMPLATE_ID);
        List<ManagedObject> mos = moAccess.runQueries(
                moAccess.startQuery(WFProcessTemplateLgType.INSTANCE).selectAll(),
                moAccess.startQuery(WFTaskType.INSTANCE).selectAll(),
                moAccess.startQuery(WFTaskLgType.INSTANCE).selectAll(),
                moAccess.startQuery(WFPhaseLgType.INSTANCE).selectAll(),
                moAccess.startQuery(WFProcessTemplateType.INSTANCE,
                                Constraints.in(WFProcessTemplateType.ID, templateIdsToLoad)).selectAll());
        // Headers and processes are appended to the runQueries result, so the returned list
        // matches the types refresh() resets.
        mos.addAll(headerMos);
        mos.addAll(processMos);
        return mos;
    }

    private JPanel getProcessTreePanel() {
        // The hierarchy must exist before the toolbar buttons are made, since
        // createSwitchOrderButton passes hierarchyManager and childSorter.
        hierarchyManager = createHierarchy();
        final DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);
        ProcessRenderer processRenderer = new ProcessRenderer(moSet);

        treePanel = JMoTreeBuilder.init(defaultMoTreeModel, moSet, selectionHandler, descriptionHandler, false)
                .useObjectTypeRenderer(HierarchyRootType.INSTANCE, processRenderer)
                .useObjectTypeRenderer(WFProcessTemplateType.INSTANCE, processRenderer)
                .useObjectTypeRenderer(WFProcessType.INSTANCE, processRenderer)
                .useObjectTypeRenderer(WFKpiHistoricResultHeaderType.INSTANCE, processRenderer)
                .useObjectTypeRenderer(TProcessTemplateTypeType.INSTANCE, processRenderer)
                .setSpecificLabelStringifier(WFKpiHistoricResultHeaderType.INSTANCE, (processExecMo, moSet) -> {
                    MoStringifier processExecStringifier = descriptionHandler.getStringifier(WFKpiHistoricResultHeaderType.INSTANCE);

                    MoFieldStringifier startDateStringifier =
                            new MoFieldStringifier(WFKpiHistoricResultHeaderType.STARTING_DATE);

                    String stringifiedStartDate = startDateStringifier.toString(processExecMo, moSet);
                    if (StringUtils.isEmptyString(stringifiedStartDate)) {
                        return processExecStringifier.toString(processExecMo, moSet);
                    }
                    return processExecStringifier.toString(processExecMo, moSet) + " - " + stringifiedStartDate;
                })
                .getTreePanel();
        JToolBar toolBar = treePanel.getTreeToolBar();
        toolBar.add(createRefreshButton());
        toolBar.add(createSwitchOrderButton());

        JPanel jPanel = new JPanel(new BorderLayout());

        JToolBar dateToolBar = new JToolBar();
        dateToolBar.add(createDateFilterPanel());

        jPanel.add(dateToolBar, BorderLayout.NORTH);
        jPanel.add(treePanel, BorderLayout.CENTER);
        // Tells the tree model its whole content changed so the initial data is displayed.
        defaultMoTreeModel.allTreeChanged();
        return jPanel;
    }

    private JPanel createDateFilterPanel() {
        Date date = DateUtils.removeTimeFromDate(new Date());
        fromDateComboBox = new GUIDateComboBox();
        // Defaults match the range loadData uses, so the first refresh reloads the same data
        // unless the user edits the dates.
        fromDateComboBox.setDate(DateUtils.removeMonthsFromDate(date, 1));
        toDateComboBox = new GUIDateComboBox();
        toDateComboBox.setDate(date);
        fromDateComboBox.setName("fromDateComboBox");
        toDateComboBox.setName("toDateComboBox");
        return GUIGridPanelBuilder.init()
                .add(ATRResource.getString("From"), fromDateComboBox)
                .newRow()
                .add(ATRResource.getString("To"), toDateComboBox)
                .getFilledPanel();
    }

    private Action createSwitchOrderButton() {
        // Receives the same childSorter that createHierarchy registers for the process level.
        return new SwitchAction(treePanel, hierarchyManager, childSorter);
    }

    private JButton createRefreshButton() {
        JButton refreshButton = new JButton();
        refreshButton.setIcon(IconsResource.getImageIcon("refresh.icon"));
        refreshButton.addActionListener(e -> refresh());
        refreshButton.setName("refreshBtn");
        return refreshButton;
    }

    private void refresh() {
        // Header selection is cleared before data is replaced, so no listener works on a header
        // that the reload may drop.
        selectionHandler.clearSelection(WFKpiHistoricResultHeaderType.INSTANCE);

        List<ManagedObject> phaseMos = loadPhaseMos();
        moSetForPhase.reset(new ObjectType[]{WFPhaseType.INSTANCE}, phaseMos);

        List<ManagedObject> mos = loadProcessStructureMos(fromDateComboBox.getDate(), toDateComboBox.getDate());
        // Resets exactly the types loadProcessStructureMos returns; template types come from the
        // cache in loadData and are left as they are.
        moSet.reset(new ObjectType[]{WFProcessTemplateLgType.INSTANCE,
                        WFTaskType.INSTANCE,
                        WFTaskLgType.INSTANCE,
                        WFPhaseLgType.INSTANCE,
                        WFProcessTemplateType.INSTANCE,
                        WFProcessType.INSTANCE,
                        WFKpiHistoricResultHeaderType.INSTANCE},
                mos);
        // Tree filter, root associations and hierarchy are rebuilt in this order so the reset
        // hierarchy sees the new headers and links.
        filterMos();

        createAssociations();
        hierarchyManager.reset();
    }

    private HierarchyManager createHierarchy() {
        // The root is labelled with the display name of the template type and is the only
        // HierarchyRootType object in moSet.
        rootMo = HierarchyRootType.createRoot(descriptionHandler.getName(WFProcessTemplateType.INSTANCE), 1);
        moSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        // Associations need rootMo, so they are created after the root is stored.
        createAssociations();

        HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(moSet, descriptionHandler);
        childSorter = new ProcessExecSorter(WFKpiHistoricResultHeaderType.PRODUCTION_DATE,
                WFKpiHistoricResultHeaderType.STARTING_DATE);

        // Tree levels: root, template types through association objects, templates by
        // TEMPLATE_TYPE_ID, processes by TEMPLATE_ID, and headers by PROCESS_ID limited to
        // headerIds; upper levels sort by description and headers by childSorter.
        return HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, TProcessTemplateTypeType.ID)
                .declare(TProcessTemplateTypeType.ID, WFProcessTemplateType.TEMPLATE_TYPE_ID)
                .declare(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID)
                .declare(WFProcessType.ID, WFKpiHistoricResultHeaderType.PROCESS_ID, MoFilter.ALL, headerIds)
                .registerSorter(HierarchyRootType.INSTANCE, sorter)
                .registerSorter(TProcessTemplateTypeType.INSTANCE, sorter)
                .registerSorter(WFProcessTemplateType.INSTANCE, sorter)
                .registerSorter(WFProcessType.INSTANCE, childSorter)
                .get(rootMo);
    }

    /**
     * Links every template type whose ID is not -1 to rootMo and replaces all previous association
     * objects, so calling it again does not duplicate links.
     */
    private void createAssociations() {
        ArrayList<ManagedObject> moToAdd = new ArrayList<>();

        List<ManagedObject> rootProcessTemplateTypeMos = moSet.getAll(TProcessTemplateTypeType.INSTANCE, mo -> {
            Integer templateTypeId = mo.get(TProcessTemplateTypeType.ID);
            return !Integer.valueOf(-1).equals(templateTypeId);
        });
        for (ManagedObject rootProcessTemplateTypeMo : rootProcessTemplateTypeMos) {
            Integer processId = rootProcessTemplateTypeMo.get(TProcessTemplateTypeType.ID);
            ManagedObject associationMo = HierarchyAssocType.createAssociation(processId, rootMo);
            moToAdd.add(associationMo);
        }
        moSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
    }

    protected void createLayout() {
        setLayout(new BorderLayout());
        // Tree on the left at 250 pixels; on resize the left side takes 30 percent of the extra
        // space.
        JSplitPane mainSplit = GUISplitPanelBuilder.initHorizontal()
                .setLeft(getProcessTreePanel())
                .setRight(getRightPanel())
                .setDividerLocation(250)
                .getSplitPane();

        mainSplit.setResizeWeight(0.3);
        add(mainSplit, BorderLayout.CENTER);
    }

    private JPanel getRightPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // Criteria sit above the result tabs.
        panel.add(createFilterPanel(), BorderLayout.NORTH);
        panel.add(createResultPanel(), BorderLayout.CENTER);
        return panel;
    }

    private JPanel createResultPanel() {
        // Kept in a field because view() sets its title border and selectTasks clears it.
        resultPanel = new JPanel(new BorderLayout());
        JTabbedPane panel = GuiTabbedPanelBuilder.initHorizontal()
                .add(ATRResource.getString("workflow.kpi"), IconsResource.getImageIcon("tree.tabbed.result"),
                        createTableResultPanel())
                .add(ATRResource.getString("charts"), IconsResource.getImageIcon("charts"), createChartResultPanel())
                .getPanel();
        resultPanel.add(panel, BorderLayout.CENTER);
        return resultPanel;
    }

    private JScrollPane createTableResultPanel() {
        // Bound to the WFKpiHistoricResultType objects in moSet, which view() fills and
        // selectTasks empties; columns are grouped as theoretical count and cumul, real count and
        // cumul, statistics, and details.
        JMoTable jMoTable = JMoTableBuilder
                .init(WFKpiHistoricResultType.INSTANCE, moSet, selectionHandler, descriptionHandler, MoStatusProvider.NULL, false)
                .addColumn(WFKpiHistoricResultType.DAY)
                .addColumn(WFKpiHistoricResultType.BUSINESS_DAY)
                .addHeaderGroup(1, descriptionHandler.getName(WFKpiHistoricResultType.THEORICAL_COUNT))
                .addColumn(ATRResource.getString("workflow.kpi.count"), WFKpiHistoricResultType.THEORICAL_COUNT).addCurrentColumnToGroup(1)
                .addColumn(ATRResource.getString("workflow.kpi.cumul"), WFKpiHistoricResultType.THEORICAL_CUMUL).addCurrentColumnToGroup(1)
                .addHeaderGroup(2, descriptionHandler.getName(WFKpiHistoricResultType.REAL_COUNT))
                .addColumn(ATRResource.getString("workflow.kpi.count"), WFKpiHistoricResultType.REAL_COUNT).addCurrentColumnToGroup(2)
                .addColumn(ATRResource.getString("workflow.kpi.cumul"), WFKpiHistoricResultType.REAL_CUMUL).addCurrentColumnToGroup(2)
                .addHeaderGroup(3, ATRResource.getString("workflow.kpi.stats"))
                .addColumn(WFKpiHistoricResultType.EXPECTED_COMPLETION).addCurrentColumnToGroup(3)
                .addColumn(WFKpiHistoricResultType.COMPLETION).addCurrentColumnToGroup(3)
                .addColumn(WFKpiHistoricResultType.DELTA).addCurrentColumnToGroup(3)
                .addHeaderGroup(4, ATRResource.getString("workflow.kpi.details"))
                .addColumn(WFKpiHistoricResultType.MET_COUNT).addCurrentColumnToGroup(4)
                .addColumn(WFKpiHistoricResultType.MET_CUMUL).addCurrentColumnToGroup(4)
                .addColumn(WFKpiHistoricResultType.MISSED_COUNT).addCurrentColumnToGroup(4)
                .addColumn(WFKpiHistoricResultType.EARLIER_COUNT).addCurrentColumnToGroup(4)
                .addColumn(WFKpiHistoricResultType.TARGET).addCurrentColumnToGroup(4)
                .addColumn(WFKpiHistoricResultType.UNKNOWN).addCurrentColumnToGroup(4)
                .getTable();
        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(jMoTable);
        // Export support is attached through the table's popup menu, which is then installed on
        // the table.
        ExcelSupportBuilder.addExcelSupportToJMo(jMoTable, popupMenu, moSet);
        jMoTable.setPopupMenu(popupMenu);
        return new JScrollPane(jMoTable);
    }

    private JPanel createChartResultPanel() {
        // Empty holder; view() adds a new chart to it each time.
        chartPanel = new JPanel(new BorderLayout());
        return chartPanel;
    }

    /**
     * Plots result fields against DAY from moSet, with the entity name as value-axis label; the
     * two cumulative series are added with the third flag set and the count series without it.
     */
    private JPanel createGraph(String entityName) {
        JMoLineChart chart = JMoLineChartBuilder.init(WFKpiHistoricResultType.DAY, moSet,
                descriptionHandler.getName(WFKpiHistoricResultType.DAY),
                entityName,
                descriptionHandler)
                .addLineSerieField(WFKpiHistoricResultType.THEORICAL_CUMUL, null, true, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiHistoricResultType.REAL_CUMUL, null, true, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiHistoricResultType.THEORICAL_COUNT, null, false, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiHistoricResultType.REAL_COUNT, null, false, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiHistoricResultType.MET_COUNT, null, false, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiHistoricResultType.MET_CUMUL, null, false, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiHistoricResultType.MISSED_COUNT, null, false, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiHistoricResultType.EARLIER_COUNT, null, false, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiHistoricResultType.TARGET, null, false, false, MoFilter.ALL, null)
                .getChart();
        chart.setBorder(BorderFactory.createTitledBorder(""));
        return chart;
    }


    private JPanel createFilterPanel() {
        // Editors from this factory share moSet and the selection handler, so the two date labels
        // follow the selected header.
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        JMoLabel productionDateLabel = factory.getJMoLabel(WFKpiHistoricResultHeaderType.PRODUCTION_DATE);
        productionDateLabel.setName("productionDate");
        productionDateLabel.setEnabled(false);

        JMoLabel startingDateLabel = factory.getJMoLabel(WFKpiHistoricResultHeaderType.STARTING_DATE);
        startingDateLabel.setName("startingDate");
        startingDateLabel.setEnabled(false);

        // Lists synthetic exec objects grouped under phase categories, restricted to
        // selectedHeaderIds, with tasks ordered by TASK_POSITION and phases by PHASE_POSITION.
        taskCombobox = JMoCategoryComboBoxBuilder
                .init(WFHeaderExecType.PHASE_ID, moSet, selectionHandler, descriptionHandler, false, true)
                .withFilter(new SelectedTaskMoFilter())
                .withItemComparator(new MoFieldComparator(WFHeaderExecType.TASK_POSITION))
                .withCategoryComparator(new MoFieldComparator(WFPhaseType.PHASE_POSITION))
                .withIconRenderer(new TaskIconRenderer())
                .withItemStringifier(new TaskStringifier(descriptionHandler.getStringifier(WFHeaderExecType.INSTANCE)))
                .get();
        taskCombobox.setName("taskCombo");
        // Stays disabled until a header is selected in the tree.
        taskCombobox.setEnabled(false);

        JPanel panel = GUIGridPanelBuilder.init()
                .add(new JLabel(descriptionHandler.getName(WFKpiHistoricResultHeaderType.PRODUCTION_DATE))).add(productionDateLabel)
                .add(new JLabel(descriptionHandler.getName(WFKpiHistoricResultHeaderType.STARTING_DATE))).add(startingDateLabel)
                .newRow()
                .add(new JLabel(descriptionHandler.getName(WFTaskType.INSTANCE))).add(taskCombobox, 3)
                .add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel())
                .getFilledPanel();
        taskCombobox.resize();
        // Fixed sizes, 80 by 20 and 160 by 20, keep the row from shifting as date texts change
        // length.
        productionDateLabel.setPreferredSize(new Dimension(80, 20));
        productionDateLabel.setMinimumSize(new Dimension(80, 20));
        productionDateLabel.setMaximumSize(new Dimension(80, 20));
        startingDateLabel.setPreferredSize(new Dimension(160, 20));
        startingDateLabel.setMinimumSize(new Dimension(160, 20));
        startingDateLabel.setMaximumSize(new Dimension(160, 20));
        panel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("criteria")));
        return panel;
    }

    private JButton createViewButton() {
        viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        viewButton.setName("View");
        viewButton.addActionListener(e -> view());
        // Enabled only by the header-selection listener.
        viewButton.setEnabled(false);
        return viewButton;
    }

    /**
     * Loads and shows results for the chosen task, or for the whole execution when no task is
     * chosen; empties the previous chart and rows first.
     */
    private void view() {
        chartPanel.removeAll();

        moSet.reset(new ObjectType[]{WFKpiHistoricResultType.INSTANCE}, Collections.emptyList());
        ManagedObject selectedTaskMo = selectionHandler.getLastSelectedMo(WFHeaderExecType.INSTANCE);
        String name;

        // An exec object with an ID names the title; otherwise the combo's "all tasks" entry is in
        // effect and the template's description is used.
        if (selectedTaskMo != null && selectedTaskMo.get(WFHeaderExecType.ID) != null) {
            MoStringifier moStringifier = descriptionHandler.getStringifier(WFHeaderExecType.INSTANCE);
            name = moStringifier.toString(selectedTaskMo, moSet);
        } else {
            MoStringifier moStringifier = descriptionHandler.getStringifier(WFProcessTemplateType.INSTANCE);
            name = moStringifier.toString(templateMo, moSet);
        }
        // selectedHeaderMo is non-null here because the View button is only enabled while a header
        // is selected.
        String productionDate = DateUtils.formatLocalised(selectedHeaderMo.get(WFKpiHistoricResultHeaderType.PRODUCTION_DATE));

        resultPanel
                .setBorder(BorderFactory.createTitledBorder(ATRResource.getMessage("msg.kpi.results", name, productionDate)));

        // Value-axis label is the entity type that the visitor detects from the template type ID.
        Integer typeId = templateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
        TProcessTemplateTypeType.EntityTypeDetectionVisitor typeDetectionVisitor = new TProcessTemplateTypeType.EntityTypeDetectionVisitor();
        TProcessTemplateTypeType.visitType(typeId, typeDetectionVisitor);
        String entityName = descriptionHandler.getName(typeDetectionVisitor.getEntityType());

        Constraint taskConstraint = null;
        // With task exec 42 selected, results are restricted to header 42; with no task, the first
        // exec object without a task is used and the axis is labelled with the task type name.
        if (selectedTaskMo != null && selectedTaskMo.get(WFHeaderExecType.ID) != null) {
            taskConstraint = Constraints.equal(WFKpiHistoricResultHeaderType.ID, selectedTaskMo.get(WFHeaderExecType.ID));
        } else {
            entityName = descriptionHandler.getName(WFTaskType.INSTANCE);
            MoList headerExecMos = moSet.find(WFHeaderExecType.INSTANCE, WFHeaderExecType.TASK_ID, null);
            ManagedObject headerExecMo = headerExecMos.getFirstOrNull();
            if (headerExecMo != null) {
                taskConstraint = Constraints.equal(WFKpiHistoricResultHeaderType.ID, headerExecMo.get(WFHeaderExecType.ID));
            }
        }
        // If no header qualifies, nothing is queried and both table and chart stay empty.
        if (taskConstraint != null) {
            List<ManagedObject> resultMos = moAccess.runQueries(
                    moAccess.startQuery(WFKpiHistoricResultType.INSTANCE, Constraints.and(
                            Constraints.equal(WFKpiHistoricResultType.HEADER_ID, WFKpiHistoricResultHeaderType.ID),
                            taskConstraint
                    )).selectAll());

            chartPanel.add(createGraph(entityName), BorderLayout.CENTER);
            // Result rows are put into moSet after the chart is built; the table picks them up
            // from the shared set.
            moSet.reset(new ObjectType[]{WFKpiHistoricResultType.INSTANCE}, resultMos);
        }
    }

    /**
     * The panel only displays data, so it always reports no changes and commit saves nothing.
     */
    public boolean isModified() {
        return false;
    }

    public boolean commit() {
        return false;
    }

    /**
     * Shows only exec objects whose ID is in selectedHeaderIds, which leaves out headers without a
     * task.
     */
    private class SelectedTaskMoFilter implements MoFilter {

        @Override
        public boolean accept(ManagedObject headerMo) {
            return selectedHeaderIds.contains(headerMo.get(WFHeaderExecType.ID));
        }
    }


    private class TaskIconRenderer implements JMoCategoryComboBoxBuilder.IconRenderer {
        /**
         * No icon before a template is known; phases get a folder icon and tasks the icon of the
         * treatment type that fits both the treatment ID and the template type, or none when no
         * functor fits.
         */
        public ImageIcon getIcon(ManagedObject mo, boolean selected) {
            if (templateMo == null) {
                return null;
            }
            if (WFPhaseType.INSTANCE.equals(mo.getObjectType())) {
                return IconsResource.getImageIcon("tree.FolderOpened");
            } else if (WFHeaderExecType.INSTANCE.equals(mo.getObjectType())) {
                final Integer treatmentDefId = mo.get(WFHeaderExecType.TREATMENT_ID);
                final Integer templateTypeId = templateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
                TaskFunctor taskFunctor = BrabetorTaskFunctorRepository.getTreatmentTypeCompliant(treatmentDefId, templateTypeId);
                if (taskFunctor == null) {
                    return null;
                }
                return TreatmentIconsRepository.getExecutionIcon(taskFunctor.getTreatmentType());
            }
            return null;
        }
    }

    /**
     * Acts both as a mutable set of IDs and as a filter that accepts an object when the value of
     * the given field is in the set; a null field value is accepted only if null was added.
     */
    private static class ModifiableInMoFilter extends HashSet<Integer> implements MoFilter {
        private final IntegerField field;

        private ModifiableInMoFilter(final IntegerField field) {
            this.field = field;
        }

        @Override
        public boolean accept(ManagedObject mo) {
            return contains(mo.get(field));
        }
    }

    private static class TaskStringifier implements MoStringifier {
        private final MoStringifier stringifier;

        private TaskStringifier(MoStringifier stringifier) {
            this.stringifier = stringifier;
        }

        @Override
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            // A null object or an exec object without an ID is shown as the "all tasks" label; all
            // others use the wrapped exec stringifier.
            if (mo == null || mo.get(WFHeaderExecType.ID) == null) {
                return ATRResource.getString("workflow.all.tasks");
            }
            return stringifier.toString(mo, moSet);
        }
    }
}
