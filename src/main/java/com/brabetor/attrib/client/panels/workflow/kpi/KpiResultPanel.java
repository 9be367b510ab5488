/*
 * Shows workflow KPI results for one running process execution and, optionally, one of its tasks.
 * All templates, processes, non-final executions, tasks and header executions go into one shared
 * MoSet. A tree (template type, template, process, execution) and a task combo read that set
 * through a shared selection handler. Picking an execution loads its header executions into the
 * combo and rebuilds the phase rows. The View button runs the KPI operation and writes
 * WFKpiResultType rows back into the same set, which feeds the table and the chart. The
 * constructor must run loadData, createLayout and initListeners in that order.
 */
package com.brabetor.attrib.client.panels.workflow.kpi;

import com.brabetor.attrib.client.panels.workflow.utils.ProcessExecSorter;
import com.brabetor.attrib.client.panels.workflow.utils.SwitchAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.icons.TreatmentIconsRepository;
import com.brabetor.client.workflow.ProcessRenderer;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoQuery;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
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
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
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
import com.brabetor.interfaces.workflow.operations.WorkflowKpiOperationContext;
import com.brabetor.metamodel.workflow.TProcessExecStatusType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeLgType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFHeaderExecType;
import com.brabetor.metamodel.workflow.WFPhaseLgType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateLgType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskLgType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.metamodel.workflow.kpi.WFKpiHistoricResultHeaderType;
import com.brabetor.metamodel.workflow.kpi.WFKpiResultType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.taskFunctor.BrabetorTaskFunctorRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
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
 * Panel to display results of kpi operation. Display a tree of process executions in the tree panel, and 2 tabbed panels, the first
 * panel being a table for kpi results and the second panel being a chart panel
 */
public class KpiResultPanel extends AbstractJMoPanel {

    /** Headers instances ids that are valid to be displayed in the jcombo */
    private final Set<Integer> selectedHeaderIds = new HashSet<>();
    /** Jcombo to display the tasks instances */
    private JMoCategoryComboBox taskCombobox;
    /** Tab showing results of kpi operation */
    private JPanel resultPanel;
    /** Process template associated to the selected process instance */
    private ManagedObject templateMo;
    /** The selected process instance */
    private ManagedObject selectedProcessExecMo;
    /** Tab showing charts of the result of kpi operation */
    private JPanel chartPanel;
    /** Panel where appear the tree panel */
    private JMoTreePanel treePanel;
    /** The button to make the operation. */
    private JButton viewButton;
    /** Hierarchy manager */
    private HierarchyManager hierarchyManager;
    /** The sorter for child management */
    private ProcessExecSorter childSorter;

    /**
     * Resolves names and stringifiers for object types and fields; used for tree labels, table
     * group headers, the task combo and the result title.
     */
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Shared by the tree, the table, the date labels and the task combo, so a selection made in
     * one is seen by the listeners registered in initListeners and by view().
     */
    private final MoSelectionHandler selectionHandler;
    private final MoAccess moAccess;
    /**
     * Holds every kind of row this panel shows: the loaded structure, the hierarchy root and
     * associations, the phase rows rebuilt per execution and the KPI results. The widgets read
     * this set, so resetting one object type in it updates them.
     */
    private MoSet moSet;
    /**
     * Keeps every phase as loaded from the database, apart from moSet.
     * recomputeMissingPhaseMosAndPositions replaces the phases in moSet with per-execution copies,
     * and it needs the untouched originals here to clone from.
     */
    private MoSet moSetForPhase;

    /** The root mo of the tree */
    private ManagedObject rootMo;

    /**
     * Builds the whole panel eagerly, so the constructor runs the queries in loadData before
     * anything is shown.
     */
    public KpiResultPanel(MoAccess moAccess) {
        this.moAccess = moAccess;
        this.descriptionHandler = moAccess.getDescriptionHandler();
        this.selectionHandler = new MoSelectionHandler();
        // Must come first: createLayout builds the tree, table and combo over moSet and would find
        // it null otherwise.
        loadData();
        createLayout();
        // Comes last because the listeners dereference viewButton, taskCombobox and resultPanel,
        // which only exist once createLayout has run.
        initListeners();
    }

    /**
     * Registers one listener for each selectable tree node type. Only an execution selection
     * enables View and the task combo. Selecting a process or template clears the current
     * execution and disables both, because KPI results need a concrete execution.
     */
    private void initListeners() {
        // listener of the process instance
        selectionHandler.addListener(WFProcessExecType.INSTANCE, (MoSingleSelectionListener) processExecMo -> {
            // Walks execution to process to template through link fields in moSet, so the template
            // shown and used by view() always follows the selected execution.
            ManagedObject processMo = MoLinkUtils.findTargetMo(processExecMo, WFProcessExecType.PROCESS_INSTANCE_ID, moSet);
            templateMo = MoLinkUtils.findTargetMo(processMo, WFProcessType.TEMPLATE_ID, moSet);
            selectedProcessExecMo = processExecMo;
            // selectTasks must run before the combo refresh, because the combo filter reads the
            // selectedHeaderIds that selectTasks rebuilds.
            selectTasks(templateMo, processExecMo);
            refreshTasksCombo();
            // A deselection reaches this listener with a null execution, which disables the
            // controls again.
            viewButton.setEnabled(processExecMo != null);
            taskCombobox.setEnabled(processExecMo != null);
        });
        // listener of the process
        selectionHandler.addListener(WFProcessType.INSTANCE, (MoSingleSelectionListener) processMo -> {
            // A process has no execution, so selectTasks receives null and stops after clearing
            // the previous results and header ids.
            templateMo = MoLinkUtils.findTargetMo(processMo, WFProcessType.TEMPLATE_ID, moSet);
            selectedProcessExecMo = null;
            selectTasks(templateMo, null);
            refreshTasksCombo();
            viewButton.setEnabled(false);
            taskCombobox.setEnabled(false);
        });
        // listener of the process template
        selectionHandler.addListener(WFProcessTemplateType.INSTANCE, (MoSingleSelectionListener) templateMo -> {
            // The lambda parameter shadows the field of the same name, hence the explicit this.
            this.templateMo = templateMo;
            this.selectedProcessExecMo = null;
            selectTasks(this.templateMo, null);
            refreshTasksCombo();
            viewButton.setEnabled(false);
            taskCombobox.setEnabled(false);
        });
    }

    /** Refresh the content of the jcombo */
    private void refreshTasksCombo() {
        // Reloads the combo items through its filter, then resizes and updates the UI so the
        // displayed list matches the new set of header ids.
        taskCombobox.refresh();
        taskCombobox.resize();
        taskCombobox.updateUI();
    }

    /** Recompute the tasks to include in the taskCombo and the header ids */
    private void selectTasks(final ManagedObject templateMo, final ManagedObject processExecMo) {
        // Drops the task chosen for the previous execution, so view() cannot pick up a header
        // execution that belongs to another run.
        selectionHandler.clearSelection(WFHeaderExecType.INSTANCE);
        selectedHeaderIds.clear();
        // Any change of selection empties the KPI table by removing every result row from moSet.
        moSet.reset(new ObjectType[] {WFKpiResultType.INSTANCE}, Collections.emptyList());
        // Removes the titled border that view() sets, so the title no longer names results that
        // are gone.
        resultPanel.setBorder(BorderFactory.createEmptyBorder());
        if (templateMo == null) {
            // TODO faut-il prendre en compte les tmplates non référencés by processes ??? (cf migration "isReferedByProcess"??)
            return;
        }
        // Only an execution has header executions to offer. Returning here leaves
        // selectedHeaderIds empty, so the combo filter accepts nothing.
        if (processExecMo == null) {
            // aucun processus execution selectionné ==> on ne cherche pas d'historiques de résultats
            return;
        }
        // At this point the header ids are cleared and both the template and the execution are
        // known.
        recomputeMissingPhaseMosAndPositions(processExecMo);
    }

    /** Create phases hors templates, i.e., used for processes but that not exists anymore in the current model. */
    private void recomputeMissingPhaseMosAndPositions(ManagedObject processExecMo) {
        // Looks only at headers whose PROCESS_EXEC_ID equals the execution id, so positions from
        // other runs never mix in.
        MoList headerExecMos = moSet.getAll(WFHeaderExecType.INSTANCE, new MoFieldFilter(WFHeaderExecType.PROCESS_EXEC_ID, processExecMo.get(WFProcessExecType.ID)));
        Set<ManagedObject> newPhaseMos = new HashSet<>();
        for (ManagedObject headerExecMo : headerExecMos) {
            selectedHeaderIds.add(headerExecMo.get(WFHeaderExecType.ID));
            ManagedObject phaseMo = MoLinkUtils.findTargetMo(headerExecMo, WFHeaderExecType.PHASE_ID, moSetForPhase);
            ManagedObject newPhaseMo;
            if (phaseMo != null) {
                // Clones the phase instead of changing it, so the original in moSetForPhase keeps
                // its own position for the next execution.
                newPhaseMo = phaseMo.cloneBuilder().set(WFPhaseType.PHASE_POSITION, headerExecMo.get(WFHeaderExecType.PHASE_POSITION)).getMo();
            } else {
                newPhaseMo = ManagedObjectBuilder.init(WFPhaseType.INSTANCE)
                        .set(WFPhaseType.ID, headerExecMo.get(WFHeaderExecType.PHASE_ID))
                        .set(WFPhaseType.NAME, headerExecMo.get(WFHeaderExecType.PHASE_NAME))
                        .set(WFPhaseType.PHASE_POSITION, headerExecMo.get(WFHeaderExecType.PHASE_POSITION))
                        .getMo();
                // faut-il ajouter la moSet ?
            }
            newPhaseMos.add(newPhaseMo);
        }

        // Replaces every phase row in moSet. The combo groups and orders its categories by
        // PHASE_POSITION, so it now follows this execution's layout.
        moSet.reset(new ObjectType[] {WFPhaseType.INSTANCE}, newPhaseMos);
    }

    @Override
    protected void loadData() {
        // Template types come from the MoAccess cache, while the process structure is queried
        // live.
        this.moSet = MoSetBuilder.init(moAccess.getLocale())
                .addAll(moAccess.getFromCache(TProcessTemplateTypeType.INSTANCE, TProcessTemplateTypeLgType.INSTANCE))
                .addAll(loadProcessStructureMos())
                .getMoSet();
        // Phases go into a separate set so they survive the per-execution phase resets done in
        // moSet.
        this.moSetForPhase = MoSetBuilder.init(moAccess.getLocale())
                .addAll(loadPhaseMos())
                .getMoSet();
    }

    private List<ManagedObject> loadPhaseMos() {
        // Loads every phase, with no constraint.
        return moAccess.runQueries(moAccess.startQuery(WFPhaseType.INSTANCE).selectAll());
    }

    /**
     * Runs all structure queries in one call and returns them as one flat list of mixed object
     * types. Templates, template labels, processes, executions and header executions are joined
     * down to executions in a non-final state. Tasks, task labels and phase labels are loaded
     * unfiltered.
     */
    private List<ManagedObject> loadProcessStructureMos() {
        // One constraint, reused in every joined query, so all levels of the tree agree on which
        // executions count.
        Constraint notFinalProcessExecStateConstraint = TProcessExecStatusType.getNotFinalStateConstraint();

        List<ManagedObject> mos = moAccess.runQueries(// query process template mos (language dependent)
                moAccess.startQuery(WFProcessTemplateLgType.INSTANCE,
                        Constraints.and(// phase 1 - search process mos non terminates
                                Constraints.equal(WFProcessTemplateLgType.ID, WFProcessTemplateType.ID),
                                Constraints.equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID),
                                Constraints.equal(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID),
                                notFinalProcessExecStateConstraint)
                ).selectAll(),
                // queries task/phase mos
                moAccess.startQuery(WFTaskType.INSTANCE).selectAll(),
                moAccess.startQuery(WFTaskLgType.INSTANCE).selectAll(),
                moAccess.startQuery(WFPhaseLgType.INSTANCE).selectAll(),
                // queries process (execution) process mos
                moAccess.startQuery(WFProcessTemplateType.INSTANCE,
                        Constraints.and(// phase 1 - search process mos non terminates
                                Constraints.equal(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID),
                                Constraints.equal(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID),
                                notFinalProcessExecStateConstraint)
                ).selectAll(),
                moAccess.startQuery(WFProcessType.INSTANCE,
                        Constraints.and(// phase 1 - search process mos non terminates
                                Constraints.equal(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID),
                                notFinalProcessExecStateConstraint)
                ).selectAll(),
                // queries process exec phase 1 (process exec state is non terminate)
                moAccess.startQuery(WFProcessExecType.INSTANCE,
                        notFinalProcessExecStateConstraint).selectAll(),
                // phase 2 - query header exec mos
                moAccess.startQuery(WFHeaderExecType.INSTANCE,
                        Constraints.and(
                                // phase 1
                                Constraints.equal(WFHeaderExecType.PROCESS_EXEC_ID, WFProcessExecType.ID),
                                notFinalProcessExecStateConstraint
                        )
                ).selectAll()
        );
        // refresh() resets exactly the object types these queries return, so the two must stay in
        // step.
        return mos;
    }


    /**
     * Must run before getRightPanel in createLayout, since it creates hierarchyManager,
     * childSorter and treePanel, which later code uses.
     */
    private JPanel getProcessTreePanel() {
        // The hierarchy must exist before the model that wraps it. createHierarchy also sets
        // rootMo and childSorter.
        hierarchyManager = createHierarchy();

        // model associé à cet arbre
        DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);

        // One renderer serves every node type in the tree, root included.
        ProcessRenderer processRenderer = new ProcessRenderer(moSet);

        treePanel = JMoTreeBuilder
                .init(defaultMoTreeModel, moSet, selectionHandler, descriptionHandler, false)
                .useObjectTypeRenderer(HierarchyRootType.INSTANCE, processRenderer)
                .useObjectTypeRenderer(WFProcessTemplateType.INSTANCE, processRenderer)
                .useObjectTypeRenderer(WFProcessType.INSTANCE, processRenderer)
                .useObjectTypeRenderer(WFProcessExecType.INSTANCE, processRenderer)
                .useObjectTypeRenderer(TProcessTemplateTypeType.INSTANCE, processRenderer)

                .setSpecificLabelStringifier(WFProcessExecType.INSTANCE, (mo, moSet) -> {
                    // An execution label is its usual description, followed by " - " and its start
                    // date when that date stringifies to a non-empty text. For example, a run with
                    // no start date shows only its description.
                    MoStringifier processExecStringifier = descriptionHandler.getStringifier(WFProcessExecType.INSTANCE);
                    MoFieldStringifier startDateStringifier = new MoFieldStringifier(WFProcessExecType.STARTING_DATE);
                    String stringifiedStartDate = startDateStringifier.toString(mo, moSet);

                    if (StringUtils.isEmptyString(stringifiedStartDate)) {
                        return processExecStringifier.toString(mo, moSet);
                    } else {
                        return processExecStringifier.toString(mo, moSet) + " - " + stringifiedStartDate;
                    }
                })
                .getTreePanel();

        // The extra buttons go after the builder has created the toolbar. The switch action needs
        // hierarchyManager and childSorter, which are set by this point.
        JToolBar toolBar = treePanel.getTreeToolBar();
        toolBar.add(createRefreshButton());
        toolBar.add(createSwitchOrderButton());

        // Tells the model that the whole tree changed, so the first display shows the loaded
        // content.
        defaultMoTreeModel.allTreeChanged();
        return treePanel;
    }

    private Action createSwitchOrderButton() {
        // Hands the tree, the hierarchy and the execution sorter built in createHierarchy to the
        // action, so this may only run after createHierarchy.
        return new SwitchAction(treePanel, hierarchyManager, childSorter);
    }

    /** Create a button to refresh the process tree */
    private JButton createRefreshButton() {
        // The button is named so it can be found by name, for example by UI tests.
        JButton refreshButton = new JButton();
        refreshButton.setIcon(IconsResource.getImageIcon("refresh.icon"));
        refreshButton.addActionListener((ActionEvent e) -> refresh());
        refreshButton.setName("refreshBtn");
        return refreshButton;
    }

    /**
     * Reloads phases and structure from the database without rebuilding any widget. Root and
     * template type rows are not in the reset list, so they stay. Associations are rebuilt
     * afterwards and the hierarchy is then reset to reread moSet.
     */
    private void refresh() {
        // Clears the execution selection first, so no listener or View keeps an execution that the
        // reload may remove.
        this.selectionHandler.clearSelection(WFProcessExecType.INSTANCE);
        List<ManagedObject> phaseMos = loadPhaseMos();
        // Replaces the original phases that recomputeMissingPhaseMosAndPositions clones from.
        moSetForPhase.reset(new ObjectType[] {WFPhaseType.INSTANCE}, phaseMos);
        List<ManagedObject> mos = loadProcessStructureMos();
        moSet.reset(
                new ObjectType[] {
                        WFProcessTemplateLgType.INSTANCE,
                        WFTaskType.INSTANCE, WFTaskLgType.INSTANCE, WFPhaseLgType.INSTANCE,
                        WFProcessTemplateType.INSTANCE,
                        WFProcessType.INSTANCE,
                        WFProcessExecType.INSTANCE,
                        WFHeaderExecType.INSTANCE
                },
                mos
        );
        // Associations have to be current before the hierarchy reset reads them.
        createAssociations();
        hierarchyManager.reset();
    }

    /** Create hierarchy for the tree */
    private HierarchyManager createHierarchy() {
        // The root node is labelled with the name of the template object type. It has to exist
        // before createAssociations, which links template types to it.
        rootMo = HierarchyRootType.createRoot(descriptionHandler.getName(WFProcessTemplateType.INSTANCE), 1);
        // Replaces any earlier root, so moSet holds exactly one root row.
        moSet.reset(new ObjectType[] {HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        createAssociations();

        HierarchyManagerBuilder.Sorter sorter = DefaultSorter.init(moSet, descriptionHandler);
        // Orders the executions under each process node using the production and starting date
        // fields. The same instance is passed to the switch-order action.
        childSorter = new ProcessExecSorter(WFProcessExecType.PRODUCTION_DATE, WFProcessExecType.STARTING_DATE);

        // Tree levels: the root links to template types through association rows, template types
        // to templates by TEMPLATE_TYPE_ID, templates to processes by TEMPLATE_ID, and processes
        // to executions by PROCESS_INSTANCE_ID.
        return HierarchyManagerBuilder.init(moSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, TProcessTemplateTypeType.ID)
                .declare(TProcessTemplateTypeType.ID, WFProcessTemplateType.TEMPLATE_TYPE_ID)
                .declare(WFProcessTemplateType.ID, WFProcessType.TEMPLATE_ID)
                .declare(WFProcessType.ID, WFProcessExecType.PROCESS_INSTANCE_ID)
                .registerSorter(HierarchyRootType.INSTANCE, sorter)
                .registerSorter(TProcessTemplateTypeType.INSTANCE, sorter)
                .registerSorter(WFProcessTemplateType.INSTANCE, sorter)
                .registerSorter(WFProcessType.INSTANCE, childSorter)
                .get(rootMo);
    }

    /**
     * Creates one association from rootMo to each template type except id -1. The reset replaces
     * all earlier associations, so repeated calls from refresh() never duplicate nodes.
     */
    private void createAssociations() {
        List<ManagedObject> moToAdd = new ArrayList<>();

        List<ManagedObject> rootProcessTemplateTypeMos = moSet.getAll(TProcessTemplateTypeType.INSTANCE, mo ->
                {
                    Integer templateTypeId = mo.get(TProcessTemplateTypeType.ID);
                    // A template type with a null id is kept, because null does not equal -1.
                    return !Integer.valueOf(-1).equals(templateTypeId);
                }
        );
        for (ManagedObject rootProcessTemplateTypeMo : rootProcessTemplateTypeMos) {
            Integer processId = rootProcessTemplateTypeMo.get(TProcessTemplateTypeType.ID);
            ManagedObject associationMo = HierarchyAssocType.createAssociation(processId, rootMo);
            moToAdd.add(associationMo);
        }

        moSet.reset(new ObjectType[] {HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
    }


    /**
     * Places the tree on the left and the filter and results on the right, which needs moSet
     * already loaded.
     */
    protected void createLayout() {
        setLayout(new BorderLayout());

        JSplitPane mainSplit = GUISplitPanelBuilder
                .initHorizontal()
                .setLeft(getProcessTreePanel())
                .setRight(getRightPanel())
                .setDividerLocation(250)
                .getSplitPane();
        // When the window grows, the tree side gets 30% of the extra width and the result side
        // 70%.
        mainSplit.setResizeWeight(0.30);

        add(mainSplit, BorderLayout.CENTER);
    }

    /**
     * The filter row sits on top and the result tabs fill the rest.
     */
    private JPanel getRightPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(createFilterPanel(), BorderLayout.NORTH);
        panel.add(createResultPanel(), BorderLayout.CENTER);
        return panel;
    }

    /**
     * resultPanel wraps the tabs so that view() and selectTasks can set and clear a titled border
     * around both.
     */
    private JPanel createResultPanel() {
        resultPanel = new JPanel(new BorderLayout());

        JTabbedPane panel = GuiTabbedPanelBuilder
                .initHorizontal()
                .add(ATRResource.getString("workflow.kpi"), IconsResource.getImageIcon("tree.tabbed.result"), createTableResultPanel())
                .add(ATRResource.getString("charts"), IconsResource.getImageIcon("charts"), createChartResultPanel())
                .getPanel();

        resultPanel.add(panel, BorderLayout.CENTER);

        return resultPanel;
    }

    /**
     * Rows are the WFKpiResultType rows in moSet, so each reset of that type in view() or
     * selectTasks repaints the table. Columns are grouped under four header groups: theoretical,
     * real, statistics and details.
     */
    private JScrollPane createTableResultPanel() {
        //@formatter:off
        JMoTable jMoTable = JMoTableBuilder.init(WFKpiResultType.INSTANCE,moSet, selectionHandler, descriptionHandler,MoStatusProvider.NULL, false)
            .addColumn(WFKpiResultType.DAY)
            .addColumn(WFKpiResultType.BUSINESS_DAY)
            .addHeaderGroup(1, descriptionHandler.getName(WFKpiResultType.THEORICAL_COUNT))
            .addColumn(ATRResource.getString("workflow.kpi.count"), WFKpiResultType.THEORICAL_COUNT).addCurrentColumnToGroup(1)
            .addColumn(ATRResource.getString("workflow.kpi.cumul"), WFKpiResultType.THEORICAL_CUMUL).addCurrentColumnToGroup(1)
            .addHeaderGroup(2, descriptionHandler.getName(WFKpiResultType.REAL_COUNT))
            .addColumn(ATRResource.getString("workflow.kpi.count"), WFKpiResultType.REAL_COUNT).addCurrentColumnToGroup(2)
            .addColumn(ATRResource.getString("workflow.kpi.cumul"), WFKpiResultType.REAL_CUMUL).addCurrentColumnToGroup(2)
            .addHeaderGroup(3, ATRResource.getString("workflow.kpi.stats"))
            .addColumn(WFKpiResultType.EXPECTED_COMPLETION).addCurrentColumnToGroup(3)
            .addColumn(WFKpiResultType.COMPLETION).addCurrentColumnToGroup(3)
            .addColumn(WFKpiResultType.DELTA).addCurrentColumnToGroup(3)
            .addHeaderGroup(4, ATRResource.getString("workflow.kpi.details"))
            .addColumn(WFKpiResultType.MET_COUNT).addCurrentColumnToGroup(4)
            .addColumn(WFKpiResultType.MET_CUMUL).addCurrentColumnToGroup(4)
            .addColumn(WFKpiResultType.MISSED_COUNT).addCurrentColumnToGroup(4)
            .addColumn(WFKpiResultType.EARLIER_COUNT).addCurrentColumnToGroup(4)
            .addColumn(WFKpiResultType.TARGET).addCurrentColumnToGroup(4)
            .addColumn(WFKpiResultType.UNKNOWN).addCurrentColumnToGroup(4)
            .getTable();
        //@formatter:on
        JMoPopupMenu popupMenu = JMoPopupMenu.getDefaultTablePopupMenu(jMoTable);
        // Excel export entries are added to the popup before it is attached to the table.
        ExcelSupportBuilder.addExcelSupportToJMo(jMoTable, popupMenu, moSet);
        jMoTable.setPopupMenu(popupMenu);

        return new JScrollPane(jMoTable);
    }

    /**
     * Stays empty until view() adds a chart. view() also empties it at the start of each run.
     */
    private JPanel createChartResultPanel() {
        chartPanel = new JPanel(new BorderLayout());
        return chartPanel;
    }

    /**
     * Plots the KPI rows of moSet against DAY, with entityName passed to the builder. Only the two
     * cumulative series receive true as their third argument.
     */
    private JPanel createGraph(String entityName) {
        JMoLineChart chart = JMoLineChartBuilder
                .init(WFKpiResultType.DAY, moSet, descriptionHandler.getName(WFKpiResultType.DAY), entityName, descriptionHandler)
                .addLineSerieField(WFKpiResultType.THEORICAL_CUMUL, null, true, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiResultType.REAL_CUMUL, null, true, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiResultType.THEORICAL_COUNT, null, false, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiResultType.REAL_COUNT, null, false, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiResultType.MET_COUNT, null, false, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiResultType.MET_CUMUL, null, false, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiResultType.MISSED_COUNT, null, false, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiResultType.EARLIER_COUNT, null, false, false, MoFilter.ALL, null)
                .addLineSerieField(WFKpiResultType.TARGET, null, false, false, MoFilter.ALL, null)
                .getChart();
        // An empty titled border only frames the chart.
        chart.setBorder(BorderFactory.createTitledBorder(""));
        return chart;
    }

    /**
     * Builds the criteria row: two execution date labels from the editor factory, the task combo
     * and the View button. The combo is created here and used by the listeners and by
     * initialiseSelection.
     */
    private JPanel createFilterPanel() {
        JMoEditorFactory factory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, false);

        JMoLabel productionDateLabel = factory.getJMoLabel(WFProcessExecType.PRODUCTION_DATE);
        productionDateLabel.setName("productionDate");
        // Both date labels are disabled, so they only display the values and cannot be edited.
        productionDateLabel.setEnabled(false);
        JMoLabel startingDateLabel = factory.getJMoLabel(WFProcessExecType.STARTING_DATE);
        startingDateLabel.setName("startingDate");
        startingDateLabel.setEnabled(false);

        // Items are header executions grouped by PHASE_ID. SelectedTaskMoFilter keeps only the
        // headers of the current execution. Items are ordered by TASK_POSITION and phases by the
        // PHASE_POSITION that recomputeMissingPhaseMosAndPositions rewrites.
        taskCombobox = JMoCategoryComboBoxBuilder.init(WFHeaderExecType.PHASE_ID, moSet, selectionHandler, descriptionHandler, false, true)
                .withFilter(new SelectedTaskMoFilter())
                .withItemComparator(new MoFieldComparator(WFHeaderExecType.TASK_POSITION))
                .withCategoryComparator(new MoFieldComparator(WFPhaseType.PHASE_POSITION))
                .withIconRenderer(new TaskIconRenderer())
                .withItemStringifier(new TaskStringifier(descriptionHandler.getStringifier(WFHeaderExecType.INSTANCE)))
                .get();
        taskCombobox.setName("taskCombo");
        // Stays disabled until an execution is selected in the tree.
        taskCombobox.setEnabled(false);

        JPanel panel = GUIGridPanelBuilder
                .init()
                .add(new JLabel(descriptionHandler.getName(WFKpiHistoricResultHeaderType.PRODUCTION_DATE)))
                .add(productionDateLabel)
                .add(new JLabel(descriptionHandler.getName(WFKpiHistoricResultHeaderType.STARTING_DATE)))
                .add(startingDateLabel)
                .newRow()
                .add(new JLabel(descriptionHandler.getName(WFTaskType.INSTANCE)))
                .add(taskCombobox, 3)
                .add(GUIGridPanelBuilder.initAnchorRight().add(createViewButton()).getFilledPanel())

                .getFilledPanel();

        // Resized again once it is inside the grid panel.
        taskCombobox.resize();

        // Setting preferred, minimum and maximum to the same values pins the width of each date
        // label.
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
        // Disabled at creation, since no execution is selected yet. The execution listener enables
        // it.
        viewButton = new JButton(ATRResource.getString("button.View"), IconsResource.getImageIcon("preview.icon"));
        viewButton.setName("View");
        viewButton.addActionListener((ActionEvent e) -> view());
        viewButton.setEnabled(false);
        return viewButton;
    }

    /**
     * Clears the previous chart and results, then builds a title from the chosen task, or from the
     * template when the combo is on its all-tasks entry (null or id-less header). It then runs the
     * KPI operation for selectedProcessExecMo and puts the returned rows into moSet. It reads
     * selectedProcessExecMo and templateMo, which the execution listener sets.
     */
    private void view() {
        chartPanel.removeAll();
        moSet.reset(new ObjectType[] {WFKpiResultType.INSTANCE}, Collections.emptyList());

        ManagedObject selectedTaskMo = selectionHandler.getLastSelectedMo(WFHeaderExecType.INSTANCE);
        String name;
        // A header without an id is the all-tasks entry, which TaskStringifier displays the same
        // way.
        if (selectedTaskMo != null && selectedTaskMo.get(WFHeaderExecType.ID) != null) {
            MoStringifier moStringifier = descriptionHandler.getStringifier(WFHeaderExecType.INSTANCE);
            name = moStringifier.toString(selectedTaskMo, moSet);
        } else {
            MoStringifier moStringifier = descriptionHandler.getStringifier(WFProcessTemplateType.INSTANCE);
            name = moStringifier.toString(templateMo, moSet);
        }
        Date date = selectedProcessExecMo.get(WFProcessExecType.PRODUCTION_DATE);
        String productionDate = DateUtils.formatLocalised(date);
        // The title combines the task or template name with the localised production date of the
        // execution.
        resultPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getMessage("msg.kpi.results", name, productionDate)));

        // Gets the entity type from the template's type id through the visitor. The all-tasks case
        // overrides it with the task type name.
        Integer typeId = templateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
        TProcessTemplateTypeType.EntityTypeDetectionVisitor typeDetectionVisitor = new TProcessTemplateTypeType.EntityTypeDetectionVisitor();
        TProcessTemplateTypeType.visitType(typeId, typeDetectionVisitor);
        String entityName = descriptionHandler.getName(typeDetectionVisitor.getEntityType());
        if (selectedTaskMo == null || selectedTaskMo.get(WFHeaderExecType.ID) == null) {
            entityName = descriptionHandler.getName(WFTaskType.INSTANCE);
        }

        // Executions are matched by production date and kept only when they belong to the same
        // template; the operation runs for the selected execution, even when several share that
        // date.
        MoList processExecMos = moSet.find(WFProcessExecType.INSTANCE, WFProcessExecType.PRODUCTION_DATE, date);
        // filter those that match the selected template
        processExecMos = processExecMos.filter((MoFilter) processExecMo1 -> {
            // Resolves each candidate execution to its template the same way the execution
            // listener does, so both use the same comparison.
            ManagedObject processMo = MoLinkUtils.findTargetMo(processExecMo1, WFProcessExecType.PROCESS_INSTANCE_ID, moSet);
            ManagedObject templateMo = MoLinkUtils.findTargetMo(processMo, WFProcessType.TEMPLATE_ID, moSet);
            return MoUtils.equals(templateMo, this.templateMo);
        });
        // When templateMo was set by the execution listener, the selected execution itself passes
        // this check. The operation always runs for selectedProcessExecMo, not for the other
        // matches.
        if (processExecMos.isNotEmpty()) {
            ManagedObject processExecMo = selectedProcessExecMo;
            // The task id is null when no header is selected. Errors are reported through a dialog
            // owned by this panel.
            WorkflowKpiOperationContext workflowKpiOperationContext = new WorkflowKpiOperationContext(
                    selectedTaskMo == null ? null : (Integer) selectedTaskMo.get(WFHeaderExecType.TASK_ID),
                    processExecMo.get(WFProcessExecType.ID),
                    new MoOperationErrorCallbackDialog(this)
            );
            // Results are read from the context once this returns.
            moAccess.runOperation(workflowKpiOperationContext);

            // The chart is added before the result rows replace the ones in moSet.
            chartPanel.add(createGraph(entityName), BorderLayout.CENTER);

            MoList kpiResultMos = workflowKpiOperationContext.getMoList();
            // Replaces all KPI rows, so the table shows only this run's results.
            moSet.reset(new ObjectType[] {WFKpiResultType.INSTANCE}, kpiResultMos);
        }
    }

    /**
     * The panel only displays data, so it never reports changes.
     */
    public boolean isModified() {
        return false;
    }

    /**
     * Nothing is ever saved, so commit always returns false.
     */
    public boolean commit() {
        return false;
    }

    /**
     * Opens the panel on a given execution and task, then runs view(). It does nothing when the
     * execution is not in moSet, for example an execution in a final state that was not loaded.
     */
    public void initialiseSelection(Integer taskId, Integer processExecId) {
        //@formatter:off
        ManagedObject processExecMo = moSet.findMo(KeyBuilder.createSingle(WFProcessExecType.INSTANCE, processExecId));
        if (processExecMo == null) {
            return;
        }
        // The execution node is expanded and selected before the task is chosen in the combo.
        treePanel.expandAndSelectNode(processExecMo);
        MoList moList = moSet.getAll(
                WFHeaderExecType.INSTANCE,
                new AndFilter(
                        new MoFieldFilter(WFHeaderExecType.PROCESS_EXEC_ID, processExecId),
                        new MoFieldFilter(WFHeaderExecType.TASK_ID, taskId)
                ));
        //@formatter:on
        ManagedObject taskMo = moList.getFirstOrNull();
        // taskMo is null when no header matches both ids.
        taskCombobox.moSelected(taskMo);
        view();
    }

    /** Filter the mo whose headerExec is in the selected headers */
    private class SelectedTaskMoFilter implements MoFilter {
        /**
         * Accepts a header only if its id was collected for the current execution. When no
         * execution is selected the set is empty, and every header is rejected.
         */
        @Override
        public boolean accept(ManagedObject headerExecMo) {
            return selectedHeaderIds.contains(headerExecMo.get(WFHeaderExecType.ID));
        }
    }

    /** Display taches et phase icon */
    private class TaskIconRenderer implements JMoCategoryComboBoxBuilder.IconRenderer {

        /**
         * One folder icon, loaded once, serves every phase category.
         */
        private final ImageIcon phase = IconsResource.getImageIcon("tree.FolderOpened");

        @Override
        public ImageIcon getIcon(ManagedObject mo, boolean selected) {
            if (templateMo == null) {
                return null;
            }
            if (WFPhaseType.INSTANCE.equals(mo.getObjectType())) {
                return phase;
            }
            if (WFHeaderExecType.INSTANCE.equals(mo.getObjectType())) {
                Integer treatmentDefId = mo.get(WFHeaderExecType.TREATMENT_ID);
                Integer templateTypeId = templateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
                TaskFunctor taskFunctor = BrabetorTaskFunctorRepository.getTreatmentTypeCompliant(treatmentDefId, templateTypeId);
                if (taskFunctor == null) {
                    return null;
                }
                return TreatmentIconsRepository.getExecutionIcon(taskFunctor.getTreatmentType());
            }
            return null;
        }
    }

    /** Prepare the stringification of the Tasks and phases */
    private static class TaskStringifier implements MoStringifier {
        /**
         * The stringifier that handles real header executions.
         */
        private final MoStringifier stringifier;

        private TaskStringifier(MoStringifier stringifier) {
            this.stringifier = stringifier;
        }

        /**
         * A null mo, or one without an id, is the all-tasks entry and shows the localised label.
         * Every other mo uses the wrapped stringifier.
         */
        public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
            if (mo == null || mo.get(WFHeaderExecType.ID) == null) {
                return ATRResource.getString("workflow.all.tasks");
            }
            return stringifier.toString(mo, moSet);
        }
    }
}
