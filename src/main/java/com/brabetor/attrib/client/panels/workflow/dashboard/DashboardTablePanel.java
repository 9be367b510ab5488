/*
 * Shows one workflow process as a Swing dashboard. Needed managed objects are copied into a
 * private MoSet, DashboardLinesManager turns them into one line per entity, and the lines are hung
 * under a single hierarchy root and shown in a tree table with a fixed left column, a global
 * status column and collapsible per-phase colour columns. Selecting a cell follows the line's task
 * exec links to set the toolbar buttons. Process-level buttons edit the local set, commit it
 * through MoAccess and rebuild the lines with redrawTables. A PostInitFunctor, picked by the two
 * factory methods, re-selects the process exec after every reload.
 */
package com.brabetor.attrib.client.panels.workflow.dashboard;

import com.brabetor.attrib.client.panels.batch.OpenResultButton;
import com.brabetor.attrib.client.panels.workflow.dashboard.actions.OpenKpiFrameAction;
import com.brabetor.attrib.client.panels.workflow.dashboard.actions.ToolbarButtonsManager;
import com.brabetor.attrib.client.panels.workflow.tasklist.EntityAccessProvider;
import com.brabetor.attrib.client.panels.workflow.tasklist.OpenEntityAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.classifications.ClassificationComboBuilder;
import com.brabetor.client.dialogs.ExceptionDialog;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.workflow.WorkflowBatchWrapper;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.mo.AuditCommentFunctor;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.hierarchy.DefaultSorter;
import com.brabetor.core.mo.hierarchy.HierarchyAssocType;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.hierarchy.HierarchyRootType;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.util.BusinessDaysUtils;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTreeTableState;
import com.brabetor.gui.mo.jtree.actions.SearchMoAction;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.table.header.MoTableColumnCheckListener;
import com.brabetor.gui.mo.table.treetable.JMoTreeTable;
import com.brabetor.gui.mo.table.treetable.JMoTreeTableBuilder;
import com.brabetor.gui.mo.table.treetable.JTreeTableScrollPane;
import com.brabetor.gui.mo.utils.TableUtils;
import com.brabetor.gui.tip.AbstractBalloonTipMouseAdapter;
import com.brabetor.gui.tip.BalloonTipBuilder;
import com.brabetor.gui.tip.Time;
import com.brabetor.interfaces.workflow.operations.OpenDaysCalendarContext;
import com.brabetor.interfaces.workflow.utils.DashboardLinesManager;
import com.brabetor.interfaces.workflow.utils.LineObjectType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.functions.treatment.TreatmentExecType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.segmentation.EntityClassification;
import com.brabetor.metamodel.segmentation.UdSegmentLgType;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.TEntityTypeType;
import com.brabetor.metamodel.typology.TStatusLgType;
import com.brabetor.metamodel.typology.TStatusType;
import com.brabetor.metamodel.workflow.TProcessExecStatusLgType;
import com.brabetor.metamodel.workflow.TProcessExecStatusType;
import com.brabetor.metamodel.workflow.TTaskExecStatusLgType;
import com.brabetor.metamodel.workflow.TTaskExecStatusType;
import com.brabetor.metamodel.workflow.WFHeaderExecType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskExecAcceptanceLinkType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.TableColumn;

import net.java.balloontip.BalloonTip;

import org.jetbrains.annotations.NotNull;

/**
 * Every edit is made on localMoSet first and reaches the store only through commit. Many members
 * read fields set earlier in the constructor, so the constructor's order of steps matters.
 */
public class DashboardTablePanel extends JPanel {
    private final MoAccess moAccess;
    /**
     * Read-only flag taken as given from the panel context; it is passed to OpenResultButton and
     * also folded into isRestrictedProcess.
     */
    private final boolean rightReadOnly;
    /**
     * True when the caller asked for a restricted validation process or the context is read-only;
     * it makes the editor factories and ToolbarButtonsManager restrict edits.
     */
    private final boolean isRestrictedProcess;
    /**
     * Private working copy filled by loadData; tables, hierarchy and buttons all read and update
     * this set, and commit pushes its changes through moAccess.
     */
    private final MoSet localMoSet;
    private final DashboardLinesManager dashboardLinesManager;
    private final DashboardInfosProvider dashboardInfosProvider;
    private final HierarchyManager hierarchyManager;
    private final CurrentDateProvider dateProvider;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;
    /**
     * Phase ids whose columns are currently shown; ExpandPhaseColumnListener and
     * ExpandCollapseAllPhasesAction keep it in step with the right table's visibility groups so
     * header checkboxes show the right state.
     */
    private final Set<Integer> expandedPhaseIds = new HashSet<>();
    private final BusinessDaysUtils.CalendarDays calendarDays;
    private final ToolbarButtonsManager toolbarButtonsManager;
    /**
     * Tracks which entity lines are included for a retry; it is LineContainer.NULL when the
     * process does not need validation, so callers never have to test for null.
     */
    private final LineContainer lineContainer;
    private final ObjectType entityObjectType;
    /**
     * Run by forceSelection after each load or status change to re-select the process exec in
     * selectionHandler, since resets replace the selected objects.
     */
    private final PostInitFunctor postInitFunctor;
    private final LineObjectType lineObjectType;
    /**
     * Not final because the classification combo replaces it; redrawTables reads it each time the
     * lines are rebuilt.
     */
    private EntityClassification entityClassification;
    private JPanel contextualTablePanel;
    private JTreeTableScrollPane summaryTable;
    private OpenResultButton openResultsBtn;
    private JButton viewDetailsButton;
    private JButton retryButton;
    private JButton openEntityButton;
    private OpenEntityAction openEntityAction;

    /**
     * The order of assignments follows dependencies: loadData must fill localMoSet before the
     * lines manager reads it, lineObjectType comes from that manager and is needed by
     * createHierarchy, and lineContainer must exist before createLayout because the summary table
     * adds a containment column bound to it. The lineContainer callback reads retryButton, which
     * createLayout assigns afterwards.
     */
    private DashboardTablePanel(PostInitFunctor postInitFunctor, DashboardInfosProvider dashboardInfosProvider, MoPanelContext moPanelContext, boolean isRestrictedValdiationProcess, CurrentDateProvider dateProvider, EntityClassification entityClassification) {
        super(new BorderLayout());
        this.dashboardInfosProvider = dashboardInfosProvider;
        this.postInitFunctor = postInitFunctor;
        rightReadOnly = moPanelContext.isReadOnly();
        this.isRestrictedProcess = isRestrictedValdiationProcess || rightReadOnly;
        this.dateProvider = dateProvider;
        this.entityClassification = entityClassification;
        moAccess = moPanelContext.getMoAccess();
        selectionHandler = new MoSelectionHandler();
        descriptionHandler = moPanelContext.getDescriptionHandler();
        localMoSet = loadData(moPanelContext.getMoSet());
        entityObjectType = this.dashboardInfosProvider.getEntityObjectType();
        calendarDays = loadCalendarDays();
        dashboardLinesManager = createDashboardLineManager();
        lineObjectType = dashboardLinesManager.getLineObjectType();
        hierarchyManager = createHierarchy();
        toolbarButtonsManager = new ToolbarButtonsManager(isRestrictedProcess, dateProvider, calendarDays, localMoSet);
        lineContainer = dashboardInfosProvider.processHasToBeValidated() ?
                new LineContainerImpl(lineObjectType, localMoSet, () -> {updateUI();retryButton.setEnabled(getIfWeCanRetry());}) :
                LineContainer.NULL;
        createLayout();
        setName("dashboardPanel");
        // Registered after createLayout, because the listener touches openEntityAction and
        // openEntityButton, which are only created while the toolbar is built.
        selectionHandler.addListener(lineObjectType.getObjectType(), createDashboardLinesListener());

        // For template type id 4 the lines are rebuilt and the first hierarchy level expanded once
        // more right after layout; other template types keep the tables as createLayout left them.
        if (dashboardInfosProvider.getTemplateTypeId().intValue() == 4) {
            redrawTables();
            summaryTable.expandAtLevel(1);
        }

        // Selection is forced only now, after the tables and listeners exist, so the process exec
        // selection reaches every registered listener; the container is then reset with the final
        // set of lines.
        forceSelection();
        lineContainer.reset(localMoSet.getAll(lineObjectType.getObjectType()));
    }

    /**
     * Execution mode: the functor looks up the WFProcessExec with the given id in the local set
     * and force-selects it each time forceSelection runs, including after refresh, cancel and
     * validate.
     */
    static DashboardTablePanel initForExecution(Integer processExecId, DashboardInfosProvider dashboardInfosProvider, MoPanelContext moPanelContext, boolean isRestrictedValidationProcess, CurrentDateProvider dateProvider, EntityClassification entityClassification) {
        PostInitFunctor postInitFunctor = (moSet, handler) -> {
            ManagedObject processExecMo = moSet.findMo(KeyBuilder.createSingle(WFProcessExecType.INSTANCE, processExecId));
            handler.forceSelect(processExecMo);
        };
        return new DashboardTablePanel(postInitFunctor, dashboardInfosProvider, moPanelContext, isRestrictedValidationProcess, dateProvider, entityClassification);
    }

    /**
     * Production-date mode: PostInitFunctor.NULL leaves the selection untouched, so no process
     * exec is selected by the panel itself.
     */
    static DashboardTablePanel initForProductionDate(DashboardInfosProvider dashboardInfosProvider, MoPanelContext moPanelContext, boolean isRestrictedValidationProcess, CurrentDateProvider dateProvider, EntityClassification entityClassification) {
        return new DashboardTablePanel(PostInitFunctor.NULL, dashboardInfosProvider, moPanelContext, isRestrictedValidationProcess, dateProvider, entityClassification);
    }

    /**
     * Uses the first WFProcess found in the local set (null if there is none) together with the
     * entity type and the production-date flag; the manager builds and stores lines in localMoSet.
     */
    private DashboardLinesManager createDashboardLineManager() {
        final MoList processMos = localMoSet.getAll(WFProcessType.INSTANCE);
        final ManagedObject processMo = processMos.getFirstOrNull();
        return new DashboardLinesManager(processMo, entityObjectType, localMoSet, descriptionHandler, dashboardInfosProvider.useProductionDate());
    }

    @NotNull
    private MoSingleSelectionListener createDashboardLinesListener() {
        // Hides the open-entity button and disables its action when no line is selected or the
        // line has no entity id; otherwise shows it and lets the action update itself for the line
        // and the entity type derived from entityObjectType.
        return selectedLineMo -> {
            if (selectedLineMo == null) {
                openEntityAction.setEnabled(false);
                openEntityButton.setVisible(false);
                return;
            }
            Integer entityId = selectedLineMo.get(lineObjectType.getEntityField());
            if (entityId == null) {
                openEntityAction.setEnabled(false);
                openEntityButton.setVisible(false);
                return;
            }
            openEntityButton.setVisible(true);
            openEntityAction.updateState(selectedLineMo, TEntityTypeType.getEntityTypeFromObjectType(entityObjectType));
        };

    }

    /**
     * Builds a new set in the user's locale from segment, tech user and treatment definition
     * objects of the external set, plus entities and workflow objects loaded by the provider and
     * status and classification types taken from the MoAccess cache. Everything the panel shows or
     * edits must be loaded here, because later code only reads localMoSet.
     */
    private MoSet loadData(ReadOnlyMoSet externalMoSet) {
        MoSetBuilder moSetBuilder = MoSetBuilder.init(moAccess.getLocale());
        return moSetBuilder
                .addAll(externalMoSet.getAll(UdSegmentType.INSTANCE))
                .addAll(externalMoSet.getAll(UdSegmentLgType.INSTANCE))
                .addAll(externalMoSet.getAll(TechUserType.INSTANCE))
                .addAll(externalMoSet.getAll(TreatmentDefinitionType.INSTANCE))
                .addAll(externalMoSet.getAll(TreatmentDefinitionLgType.INSTANCE))
                .addAll(dashboardInfosProvider.loadEntities())
                .addAll(dashboardInfosProvider.loadWFExecMos())
                .addAll(dashboardInfosProvider.loadWFMos())
                .addAll(moAccess.getFromCache(
                        TEntityTypeType.INSTANCE,
                        TStatusType.INSTANCE,
                        TStatusLgType.INSTANCE,
                        TTaskExecStatusType.INSTANCE,
                        TTaskExecStatusLgType.INSTANCE,
                        TProcessExecStatusType.INSTANCE,
                        TProcessExecStatusLgType.INSTANCE))
                .addAll(moAccess.getFromCache(DashboardUtils.getClassificationFields()))
                .getMoSet();
    }

    /**
     * Replaces any existing root with a single root of id 1 named after the process template type,
     * then creates root associations for top-level lines. Lines hang under the root by entity
     * field and under each other by parent field; the root uses the default sorter and lines use
     * DashBoardLineSorter.
     */
    private HierarchyManager createHierarchy() {
        ManagedObject rootMo = HierarchyRootType.createRoot(descriptionHandler.getName(WFProcessTemplateType.INSTANCE), 1);
        localMoSet.reset(new ObjectType[]{HierarchyRootType.INSTANCE}, Collections.singletonList(rootMo));
        createAssociationsMos();
        return HierarchyManagerBuilder
                .init(localMoSet)
                .declareHierarchyAssocType(HierarchyRootType.ID, lineObjectType.getEntityField())
                .declare(lineObjectType.getEntityField(), lineObjectType.getParentField())
                .registerSorter(HierarchyRootType.INSTANCE, DefaultSorter.init(localMoSet, descriptionHandler))
                .registerSorter(lineObjectType.getObjectType(), new DashBoardLineSorter(localMoSet, descriptionHandler, lineObjectType))
                .get(rootMo);
    }

    /**
     * Runs the open-days operation once and wraps its context, so useCalendar and isOpenDay answer
     * from the loaded data on each call. isOpenDay removes the time part first, so any instant
     * during an open day matches. If the operation throws, the panel falls back to
     * CalendarDays.WITHOUT instead of failing to build.
     */
    private BusinessDaysUtils.CalendarDays loadCalendarDays() {
        try {
            OpenDaysCalendarContext context = new OpenDaysCalendarContext(new MoOperationErrorCallbackDialog(this));
            moAccess.runOperation(context);
            return new BusinessDaysUtils.CalendarDays() {
                @Override
                public boolean useCalendar() {
                    return context.hasCalendar();
                }

                @Override
                public boolean isOpenDay(Date day) {
                    return context.getOpenDays().contains(DateUtils.removeTimeFromDate(day));
                }
            };
        } catch (Exception e) {
            return BusinessDaysUtils.CalendarDays.WITHOUT;
        }

    }

    /**
     * Cancel, retry and validate buttons exist only when the process must be validated; refresh is
     * always added. The buttons are built before the tables, so retryButton starts disabled
     * because no process exec is selected yet.
     */
    private void createLayout() {
        GUIGridPanelBuilder btnPanelBuilder = GUIGridPanelBuilder.initAnchorRight();

        if (dashboardInfosProvider.processHasToBeValidated()) {
            btnPanelBuilder
                    .add(createCancelButton(), new Insets(5, 5, 5, 50))
                    .add(createRetryButton(), new Insets(5, 5, 5, 5))
                    .add(createGlobalValidationButton(), new Insets(5, 5, 5, 5));
        }
        btnPanelBuilder.add(createRefreshButton(), new Insets(5, 5, 5, 5));
        JPanel btnPanel = btnPanelBuilder.getFilledPanel();

        JPanel mainPanel = new JPanel(new BorderLayout());
        mainPanel.add(createTablesPanel(), BorderLayout.CENTER);
        mainPanel.add(btnPanel, BorderLayout.SOUTH);
        add(mainPanel, BorderLayout.CENTER);
    }

    /**
     * Writes every pending change in localMoSet through moAccess with the default audit comment;
     * callers make their local updates first and commit afterwards.
     */
    void commit() {
        moAccess.applyChanges(localMoSet, AuditCommentFunctor.DEFAULT);
    }

    /**
     * For each selected task exec the additional functor runs first, and only when it returns true
     * are the status and last execution end date written. The right table's state and selected
     * column are captured before redrawTables, which rebuilds the lines and resets the hierarchy;
     * both are then restored so the user keeps the same expansion and column. Nothing happens for
     * a null or empty list.
     */
    public void updateTaskExecStatusAndRedraw(int newTaskExecStatusId, List<ManagedObject> selectedTaskExecMos, Date execDate, ToolbarButtonsManager.AdditionalActionFunctor additionalActionFunctor) {
        if (selectedTaskExecMos == null || selectedTaskExecMos.isEmpty()) {
            return;
        }
        final JMoTreeTable rightTable = summaryTable.getRightTable();
        JMoTreeTableState tableCurrentState = rightTable.getCurrentState();
        int selectedColumn = rightTable.getSelectedColumn();

        for (ManagedObject selectedTaskExecMo : selectedTaskExecMos) {
            if (additionalActionFunctor.process(selectedTaskExecMo, moAccess, localMoSet)) {
                localMoSet.update(selectedTaskExecMo.getKey(), WFTaskExecType.STATUS_ID, newTaskExecStatusId);
                localMoSet.update(selectedTaskExecMo.getKey(), WFTaskExecType.LAST_EXEC_END_DATE, execDate);
            }
        }
        rightTable.clearSelection();

        redrawTables();

        tableCurrentState.applyOn(rightTable);
        commit();
        rightTable.setColumnSelectionInterval(selectedColumn, selectedColumn);
    }

    /**
     * Columns are added in this order: name (fixed left), containment if validating, portfolio
     * code, From/To production dates, last execution date if production dates are used, global
     * status, then for each phase a summary column followed by its field columns.
     * setInitialColumnSizes depends on exactly this order. Field columns get increasing ids stored
     * in fieldByColumnPosition, which maps the selected column back to its LinkField.
     */
    private void createSummaryTable() {
        JMoTreeTableBuilder treeTableBuilder = JMoTreeTableBuilder
                .init(localMoSet, hierarchyManager, lineObjectType.getObjectType(), false, descriptionHandler, selectionHandler)
                .addColumn(descriptionHandler.getName(entityObjectType), lineObjectType.getNameField());

        if (dashboardInfosProvider.processHasToBeValidated()) {
            treeTableBuilder.addContainmentColumn("", lineContainer);
        }
        boolean addPortfolioCodeColumn = entityObjectType.equals(PortfolioType.INSTANCE);
        if (addPortfolioCodeColumn) {
            treeTableBuilder.addColumn(ATRResource.getString("Code"), lineObjectType.getCodeField());
        }
        treeTableBuilder.addGroup(-100, ATRResource.getString("productionDates"))
                .addColumn(ATRResource.getString("From"), lineObjectType.getFromProductionDateField(), -100)
                .addColumn(ATRResource.getString("To"), lineObjectType.getToProductionDateField(), -100);

        if (dashboardInfosProvider.useProductionDate()) {
            treeTableBuilder
                    .addColumn(ATRResource.getString("last.execution.date"), lineObjectType.getLastExecutionDateField())
                    .setFilterOnCurrentColumn();
        }

        treeTableBuilder
                .addColorColumn(descriptionHandler.getName(TProcessExecStatusType.INSTANCE),
                        new StatusStringifier(lineObjectType.getGlobalStatusField(), descriptionHandler, dashboardLinesManager, dateProvider, calendarDays),
                        new TaskExecColumnRenderer(lineObjectType.getGlobalStatusField(), lineObjectType.getAggregationField(), localMoSet, dateProvider, calendarDays))
                .setFilterOnCurrentColumn();
        // Example: phases 10 (fields a, b) and 20 (field c) give ids 0 to the phase 10 column, 1
        // to a, 2 to b, 3 to the phase 20 column and 4 to c, so the map holds {1:a, 2:b, 4:c};
        // phase summary columns have ids but no entry.
        int columnId = 0;
        Map<Object, LinkField> fieldByColumnPosition = new HashMap<>();
        for (Integer phaseId : dashboardLinesManager.getOrderedPhaseIds()) {
            LinkField phaseField = lineObjectType.getPhaseFieldsByPhaseId(phaseId);
            treeTableBuilder
                    .addColorColumn(LineObjectType.getName(phaseField),
                            new StatusStringifier(phaseField, descriptionHandler, dashboardLinesManager, dateProvider, calendarDays),
                            new TaskExecColumnRenderer(phaseField, lineObjectType.getAggregationField(), localMoSet, dateProvider, calendarDays))
                    .setCurrentColumnHeaderSelectable(new ExpandPhaseColumnListener(phaseId))
                    .setCurrentColumnUserIdentifier(columnId++)
                    .addGroup(phaseId, LineObjectType.getName(phaseField))
                    .addVisibilityGroup(phaseId)
                    .setFilterOnCurrentColumn();

            // Scans all ordered fields for each phase and keeps only those whose phase id matches,
            // so the field columns appear right after their phase column.
            for (LinkField field : lineObjectType.getOrderedFields()) {
                Integer fieldPhaseId = LineObjectType.getPhaseId(field);
                if (fieldPhaseId.equals(phaseId)) {
                    addCurrentColumnToTreeTableBuilder(treeTableBuilder, columnId, fieldByColumnPosition, phaseId, field);
                    columnId++;
                }
            }
        }
        summaryTable = treeTableBuilder.getTreeTableWithFixedLeft();
        // Every phase group starts collapsed, and expandedPhaseIds is cleared to match so the
        // header checkboxes start unchecked.
        for (Integer phaseId : dashboardLinesManager.getOrderedPhaseIds()) {
            summaryTable.getRightTable().setVisible(phaseId, false);
            expandedPhaseIds.remove(phaseId);
        }

        setDefaultHeight(summaryTable);
        JPanel summaryPanelContainer = new JPanel(new BorderLayout());
        JToolBar toolbar = createTreeTableToolbar(summaryTable, fieldByColumnPosition, createClassificationCombo());
        summaryPanelContainer.add(toolbar, BorderLayout.NORTH);
        summaryPanelContainer.add(summaryTable, BorderLayout.CENTER);
        summaryPanelContainer.setName("summaryContainer");
        contextualTablePanel.add(summaryPanelContainer, BorderLayout.CENTER);
        // Sizing and listeners are attached after the table is built and placed, then the first
        // hierarchy level is expanded.
        initSummaryTable(fieldByColumnPosition, addPortfolioCodeColumn);
        addPopupMenus(summaryTable, toolbar);
        summaryTable.expandAtLevel(1);
    }

    /**
     * Rebuilds root associations from lines whose parent field is null, keyed by the line's entity
     * id. Reset replaces the whole association type, so calling it again after new lines are
     * created drops old links instead of piling them up.
     */
    private void createAssociationsMos() {
        ManagedObject rootMo = localMoSet.getAll(HierarchyRootType.INSTANCE).getFirstOrNull();

        ArrayList<ManagedObject> moToAdd = new ArrayList<>();
        List<ManagedObject> rootProcessMos = localMoSet.getAll(lineObjectType.getObjectType(), new MoFieldFilter(lineObjectType.getParentField(), null));
        for (ManagedObject lineMo : rootProcessMos) {
            Integer entityId = lineMo.get(lineObjectType.getEntityField());
            ManagedObject associationMo = HierarchyAssocType.createAssociation(entityId, rootMo);
            moToAdd.add(associationMo);
        }
        localMoSet.reset(new ObjectType[]{HierarchyAssocType.ASSOCIATION_TYPE}, moToAdd);
    }

    /**
     * The action commits local changes before launching, so the relaunched process sees the
     * current state and the entities included in lineContainer. It needs a selected process exec;
     * any exception is shown in an ExceptionDialog instead of escaping the listener.
     */
    private JButton createRetryButton() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, isRestrictedProcess);
        ActionListener actionListener = e -> {
            ManagedObject processExecMo = selectionHandler.getLastSelectedMo(WFProcessExecType.INSTANCE);
            try {
                commit();
                WorkflowBatchWrapper.getInstance().launchWorkflowProcess(processExecMo.get(WFProcessExecType.PROCESS_INSTANCE_ID), processExecMo.get(WFProcessExecType.USER_PRODUCTION_DATE), lineContainer.getIncludedEntities(), moAccess.getUserId());
            } catch (Exception ex) {
                ExceptionDialog.showException(ex);
            }
        };
        retryButton = editorFactory.getJButton(JButtonBuilder
                .init()
                .withLabel(ATRResource.getString("workflow.retry"))
                .withIcon(IconsResource.getImageIcon("retry"))
                .withTooltip(ATRResource.getString("workflow.retry"))
                .withActionListener(actionListener)
        );
        retryButton.setName("retryButton");
        retryButton.setEnabled(false);
        // Disabled first, then set from the current state; during construction no process exec is
        // selected yet, so this evaluates to false.
        retryButton.setEnabled(getIfWeCanRetry());
        return retryButton;
    }

    /**
     * Retry is allowed only with a selected process exec whose status the visitor accepts and
     * while lineContainer still includes at least one entity.
     */
    private boolean getIfWeCanRetry() {
        RetryProcessExecStatusVisitor retryProcessExecStatusVisitor = new RetryProcessExecStatusVisitor();
        ManagedObject processExecMo = selectionHandler.getLastSelectedMo(WFProcessExecType.INSTANCE);
        if (processExecMo == null) {
            return false;
        }
        TProcessExecStatusType.visitType(processExecMo.get(WFProcessExecType.STATUS_ID), retryProcessExecStatusVisitor);
        return retryProcessExecStatusVisitor.retryIsOk && !lineContainer.isAllExcluded();
    }

    /**
     * The button acts on the selected WFProcessExec. For status 4 the action only moves the status
     * to 6; for any other status it records the validation date, current user as validator and
     * status 3. It then commits, re-selects the process exec, recomputes retry and rebuilds the
     * lines.
     */
    private JButton createCancelButton() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, isRestrictedProcess);

        JMoButtonBuilder.JMoButtonBuilderWithObjectType cancelButtonBuilder = JMoButtonBuilder
                .initWithObjectType(WFProcessExecType.INSTANCE)
                .withIcon(IconsResource.getImageIcon("cancelButton"))
                .withLabel(ATRResource.getString("workflow.button.cancel"))
                .withName("cancelButton")
                .withActionFunctor(object -> {
                    ManagedObject processExecMo = object;
                    Integer statusId = processExecMo.get(WFProcessExecType.STATUS_ID);
                    // The confirmation is asked before the status is changed in the local set, so
                    // answering No leaves the set untouched.
                    int userResponse = JOptionPane.showConfirmDialog(SwingUtilities.getRoot(this), ATRResource.getString("workflow.dashboard.cancel"), ATRResource.getString("Confirmation"), JOptionPane.YES_NO_OPTION);
                    if (userResponse != JOptionPane.YES_OPTION) {
                        return;
                    }
                    if (Integer.valueOf(4).equals(statusId)) {
                        Key processExecKey = processExecMo.getKey();
                        localMoSet.update(processExecKey, WFProcessExecType.STATUS_ID, 6);
                    } else {
                        Key processExecKey = processExecMo.getKey();
                        localMoSet.update(processExecKey, WFProcessExecType.VALIDATION_DATE, new Date());
                        localMoSet.update(processExecKey, WFProcessExecType.VALIDATOR_ID, moAccess.getUserId());
                        localMoSet.update(processExecKey, WFProcessExecType.STATUS_ID, 3);
                    }
                    commit();
                    forceSelection();
                    retryButton.setEnabled(getIfWeCanRetry());
                    redrawTables();
                });

        final JMoButton cancelButton = editorFactory.getJMoButton(cancelButtonBuilder);
        cancelButton.setEnabled(false);
        // Called for the selected process exec: status 4 switches the label to the
        // abort-validation text, any other status restores the cancel label, and the button stays
        // enabled while the status is not final.
        cancelButton.setUpdateFunctor(new JMoButton.Functor() {
            @Override
            public boolean shouldEnabled(ManagedObject processExecMo) {
                Integer statusId = processExecMo.get(WFProcessExecType.STATUS_ID);
                if (Integer.valueOf(4).equals(statusId)) {
                    cancelButton.setText(ATRResource.getString("workflow.dashboard.abortValidation"));
                } else {
                    cancelButton.setText(ATRResource.getString("workflow.button.cancel"));
                }
                return canBeCanceled(processExecMo);
            }

            private boolean canBeCanceled(ManagedObject moSelected) {
                return !TProcessExecStatusType.isFinalState(moSelected.get(WFProcessExecType.STATUS_ID));
            }
        });

        return cancelButton;
    }

    /**
     * Refresh reloads only the execution objects; configuration and entity objects loaded at
     * construction stay as they are.
     */
    private JButton createRefreshButton() {
        JButton refreshButton = new JButton(ATRResource.getString("button.refresh"), IconsResource.getImageIcon("refresh.icon"));
        refreshButton.addActionListener(e -> refreshData());
        refreshButton.setName("refreshButton");
        return refreshButton;
    }

    /**
     * Resets process exec, task exec, header exec, acceptance link and treatment exec objects with
     * fresh data from the provider. The selection is forced again because the reset replaced the
     * selected objects; the right table's state is captured after that and reapplied after
     * redrawTables so expanded rows survive the reload.
     */
    private void refreshData() {
        localMoSet.reset(new ObjectType[]{
                WFProcessExecType.INSTANCE,
                WFTaskExecType.INSTANCE,
                WFHeaderExecType.INSTANCE,
                WFTaskExecAcceptanceLinkType.INSTANCE,
                TreatmentExecType.INSTANCE
        }, dashboardInfosProvider.loadWFExecMos());
        forceSelection();
        JMoTreeTable rightTable = summaryTable.getRightTable();
        JMoTreeTableState tableCurrentState = rightTable.getCurrentState();
        redrawTables();
        tableCurrentState.applyOn(rightTable);
    }

    /**
     * Runs the mode-specific PostInitFunctor on the local set; with PostInitFunctor.NULL this does
     * nothing.
     */
    private void forceSelection() {
        postInitFunctor.process(localMoSet, selectionHandler);
    }

    /**
     * Validating stamps the validation date, current user and status 5 on the selected process
     * exec, commits, re-selects, recomputes retry and redraws. The button is enabled only while
     * isToBeValidated holds, which is status 4.
     */
    private JButton createGlobalValidationButton() {
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, selectionHandler, descriptionHandler, isRestrictedProcess);

        JMoButtonBuilder.JMoButtonBuilderWithObjectType globalValidationButtonBuilder = JMoButtonBuilder
                .initWithObjectType(WFProcessExecType.INSTANCE)
                .withIcon(IconsResource.getImageIcon("icon.activate"))
                .withLabel(ATRResource.getString("workflow.audit.validate"))
                .withName("validateButton")
                .withActionFunctor(object -> {
                    ManagedObject processExecMo = object;
                    Key processExecKey = processExecMo.getKey();
                    localMoSet.update(processExecKey, WFProcessExecType.VALIDATION_DATE, new Date());
                    localMoSet.update(processExecKey, WFProcessExecType.VALIDATOR_ID, moAccess.getUserId());
                    localMoSet.update(processExecKey, WFProcessExecType.STATUS_ID, 5);
                    commit();
                    forceSelection();
                    retryButton.setEnabled(getIfWeCanRetry());
                    redrawTables();
                });

        JMoButton globalValidationButton = editorFactory.getJMoButton(globalValidationButtonBuilder);
        globalValidationButton.setEnabled(false);
        globalValidationButton.setUpdateFunctor(this::isToBeValidated);
        return globalValidationButton;
    }

    /**
     * Changing the classification replaces entityClassification, rebuilds the lines and expands
     * the first level again. The getter returns the provider's template type id. The builder may
     * return null, which createTreeTableToolbar checks before adding the combo.
     */
    private JComboBox createClassificationCombo() {
        ClassificationComboBuilder.ChangeFunctor comboBuilderFunctor = new ClassificationComboBuilder.ChangeFunctor() {
            @Override
            public Integer getTemplateEntityTypeId() {
                return dashboardInfosProvider.getTemplateTypeId();
            }

            @Override
            public void classificationChanged(EntityClassification classification) {
                entityClassification = classification;
                redrawTables();
                summaryTable.expandAtLevel(1);
            }

            @Override
            public JPanel getParentPanel() {
                return DashboardTablePanel.this;
            }
        };
        ClassificationComboBuilder builder = ClassificationComboBuilder
                .init(comboBuilderFunctor, dashboardInfosProvider.getPortfolioClassificationMode(), localMoSet, selectionHandler, descriptionHandler, moAccess, false);

        return builder.create(entityClassification);
    }

    EntityClassification getSelectedClassificationItem() {
        return entityClassification;
    }

    /**
     * Uses its own selection handler and a read-only editor factory, so the labels show the
     * process exec selected at call time without joining the main selection or allowing edits. The
     * balloon builds a fresh panel on each show, so the values shown are current.
     */
    private JPanel createProcessExecInfosPanel() {
        MoSelectionHandler localSelectionHandler = new MoSelectionHandler();
        JMoEditorFactory editorFactory = new JMoEditorFactory(localMoSet, localSelectionHandler, descriptionHandler, true);


        JMoLabel productionDateLabel = editorFactory.getJMoLabel(WFProcessExecType.PRODUCTION_DATE);
        JMoLabel userProductionDateLabel = editorFactory.getJMoLabel(WFProcessExecType.USER_PRODUCTION_DATE);
        JPanel panel = GUIGridPanelBuilder.init()
                .add(descriptionHandler.getName(WFProcessExecType.STATUS_ID), editorFactory.getJMoLabel(WFProcessExecType.STATUS_ID))
                .newRow()
                .add(descriptionHandler.getName(WFProcessExecType.PRODUCTION_DATE), productionDateLabel)
                .add(descriptionHandler.getName(WFProcessExecType.USER_PRODUCTION_DATE), userProductionDateLabel)
                .newRow()
                .add(descriptionHandler.getName(WFProcessExecType.STARTING_DATE), editorFactory.getJMoLabel(WFProcessExecType.STARTING_DATE))
                .add(descriptionHandler.getName(WFProcessExecType.VALIDATION_DATE), editorFactory.getJMoLabel(WFProcessExecType.VALIDATION_DATE))
                .newRow()
                .add(descriptionHandler.getName(WFProcessExecType.DUE_DATE), editorFactory.getJMoLabel(WFProcessExecType.DUE_DATE))
                .add(descriptionHandler.getName(WFProcessExecType.VALIDATOR_ID), editorFactory.getJMoLabel(WFProcessExecType.VALIDATOR_ID))
                .getFilledPanel();
        ManagedObject processExecMo = selectionHandler.getLastSelectedMo(WFProcessExecType.INSTANCE);
        localSelectionHandler.forceSelect(processExecMo);
        panel.setOpaque(false);

        return panel;
    }

    /**
     * contextualTablePanel must exist before createSummaryTable, which adds the summary container
     * into it.
     */
    private JPanel createTablesPanel() {
        contextualTablePanel = new JPanel(new BorderLayout());
        createSummaryTable();
        return contextualTablePanel;
    }

    /**
     * The column counter follows the order used in createSummaryTable: 16 px for the containment
     * column when validating, the code column left as is, 70 px each for From and To, 120 px for
     * the last execution date when production dates are used, then 100 px preferred width for the
     * status and phase columns. Example: validating, no code column, no production date: columns
     * 0:16, 1:70, 2:70, rest 100.
     */
    private void setInitialColumnSizes(JTreeTableScrollPane table, boolean addPortfolioCodeColumn) {
        TableUtils.setPreferredSize(table.getLeftTable(), 0, 200);
        int col = 0;
        if (dashboardInfosProvider.processHasToBeValidated()) {
            TableUtils.fixSizeColumn(table.getRightTable(), col++, 16);
        }
        if (addPortfolioCodeColumn) {
            col++;
        }
        TableUtils.fixSizeColumn(table.getRightTable(), col++, 70);
        TableUtils.fixSizeColumn(table.getRightTable(), col++, 70);

        if (dashboardInfosProvider.useProductionDate()) {
            TableUtils.fixSizeColumn(table.getRightTable(), col++, 120);
        }

        for (int columnCount = table.getRightTable().getColumnCount(); col < columnCount; col++) {
            TableUtils.setPreferredSize(table.getRightTable(), col, 100);

        }
    }

    private void initSummaryTable(Map<Object, LinkField> fieldByColumnPosition, boolean addPortfolioCodeColumn) {
        summaryTable.setName("summaryTables");
        setInitialColumnSizes(summaryTable, addPortfolioCodeColumn);


        // Single column selection lets a cell stand for one line and one field; column and row
        // listeners both call selectionChanged, because moving to another column on the same row
        // fires only a column event.
        summaryTable.getRightTable().setColumnSelectionAllowed(true);
        summaryTable.getRightTable().getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        summaryTable.getRightTable().getColumnModel().addColumnModelListener(createSummaryTableColumnModelListener(fieldByColumnPosition));
        summaryTable.getRightTable().getSelectionModel().addListSelectionListener(createSummaryTableListSelectionListener(fieldByColumnPosition));
        summaryTable.getRightTable().addMouseListener(createSummaryTableMouseListener(fieldByColumnPosition));

    }

    /**
     * Each field column shows its status colour, can be filtered and gets columnId as identifier;
     * fields with a task filter get a blue header and tooltip. Recording columnId in
     * fieldByColumnPosition is what lets getSelectedField find the field later.
     */
    private void addCurrentColumnToTreeTableBuilder(JMoTreeTableBuilder treeTableBuilder, int columnId, Map<Object, LinkField> fieldByColumnPosition, Integer phaseId, LinkField field) {
        treeTableBuilder.addColorColumn(LineObjectType.getName(field), new StatusStringifier(field, descriptionHandler, dashboardLinesManager, dateProvider, calendarDays), new TaskExecColumnRenderer(field, lineObjectType.getAggregationField(), localMoSet, dateProvider, calendarDays));
        treeTableBuilder.setFilterOnCurrentColumn();
        treeTableBuilder.setCurrentColumnUserIdentifier(columnId);
        if (LineObjectType.hasTaskFilter(field)) {
            treeTableBuilder.setCurrentColumnHeaderColor(Color.BLUE);
            treeTableBuilder.setCurrentColumnHeaderToolTip(ATRResource.getString("workflow.header.filtered"));
        }
        treeTableBuilder.addCurrentColumnToGroup(phaseId);
        fieldByColumnPosition.put(columnId, field);
    }

    @NotNull
    private MouseAdapter createSummaryTableMouseListener(Map<Object, LinkField> fieldByColumnPosition) {
        return new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double-click opens the same details dialog as the view details button.
                if (e.getClickCount() == 2) {
                    viewDetails(fieldByColumnPosition);
                }
            }
        };
    }

    @NotNull
    private ListSelectionListener createSummaryTableListSelectionListener(Map<Object, LinkField> fieldByColumnPosition) {
        return e -> {
            // Intermediate events during a drag are skipped so button states are computed once per
            // settled selection.
            if (e.getValueIsAdjusting()) {
                return;
            }
            selectionChanged(fieldByColumnPosition);
        };
    }

    @NotNull
    private TableColumnModelListener createSummaryTableColumnModelListener(Map<Object, LinkField> fieldByColumnPosition) {
        return new TableColumnModelListener() {
            @Override
            public void columnAdded(TableColumnModelEvent e) {

            }

            @Override
            public void columnRemoved(TableColumnModelEvent e) {

            }

            @Override
            public void columnMoved(TableColumnModelEvent e) {

            }

            @Override
            public void columnMarginChanged(ChangeEvent e) {

            }

            @Override
            public void columnSelectionChanged(ListSelectionEvent e) {
                // Same rule for column selection: only the final event of an adjustment updates
                // the buttons.
                if (e.getValueIsAdjusting()) {
                    return;
                }
                selectionChanged(fieldByColumnPosition);
            }
        };
    }

    /**
     * Small minimum and preferred sizes let the surrounding BorderLayout give the table the space
     * that is left.
     */
    private void setDefaultHeight(JTreeTableScrollPane table) {
        table.setMinimumSize(new Dimension(50, 50));
        table.setPreferredSize(new Dimension(150, 50));
    }

    /**
     * Task actions (validate, enforce, clear) are added only for processes needing validation, and
     * KPI and information widgets only when the provider shows process exec information.
     * openResultsBtn is created here and disabled until a cell with a treatment exec is selected.
     * viewDetailsButton and the open-entity button must be created here before any selection
     * listener fires.
     */
    private JToolBar createTreeTableToolbar(JTreeTableScrollPane table, Map<Object, LinkField> fieldByColumnPosition, JComboBox classificationCombo) {
        JToolBar toolBar = table.getDefaultTreeToolBar();
        toolBar.add(new ExpandCollapseAllPhasesAction(false)).setName("collapseTasks");
        toolBar.add(new ExpandCollapseAllPhasesAction(true)).setName("expandAllTasks");
        toolBar.add(new SearchMoAction(new SearchMoAction.Context(table.getLeftTable().getTree(), hierarchyManager, localMoSet, descriptionHandler), lineObjectType.getObjectType(), this));
        toolBar.addSeparator();
        if (classificationCombo != null) {
            toolBar.add(classificationCombo);
            toolBar.addSeparator();
        }

        if (dashboardInfosProvider.processHasToBeValidated()) {
            createActionAndButton(() -> toolbarButtonsManager.createValidateTaskAction(this), toolBar, "validateTaskBtn");
            createActionAndButton(() -> toolbarButtonsManager.createEnforcedTaskAction(this), toolBar, "enforcedTaskBtn");
            createActionAndButton(() -> toolbarButtonsManager.createClearTaskAction(this), toolBar, "clearTaskBtn");
            toolBar.addSeparator();
        }
        openResultsBtn = new OpenResultButton(moAccess, rightReadOnly);
        openResultsBtn.setName("resultButton");
        toolBar.add(openResultsBtn);
        createViewDetailsButton(fieldByColumnPosition);
        toolBar.add(viewDetailsButton);
        toolBar.addSeparator();
        if (dashboardInfosProvider.showProcessExecInformations()) {
            OpenKpiFrameAction kpiActionButton = toolbarButtonsManager.createOpenKpiFrameAction(moAccess);
            JButton kpiBtn = toolBar.add(kpiActionButton);
            kpiBtn.setName("kpiBtn");
        }
        createOpenEntityButton(toolBar);
        toolBar.addSeparator();
        openResultsBtn.setEnabled(false);
        if (dashboardInfosProvider.showProcessExecInformations()) {
            toolBar.add(createMorePanel());
            toolBar.addSeparator();
        }

        return toolBar;
    }

    private JPanel createMorePanel() {
        return GUIGridPanelBuilder.initAnchorRight().add(createMoreLabel()).getPanel();
    }

    @NotNull
    private JLabel createMoreLabel() {
        // The icon label shows the process exec information balloon on mouse interaction; the
        // balloon closes itself after ten seconds and its text can be selected.
        JLabel more = new JLabel(IconsResource.getImageIcon("server.information.icon"));
        more.setName("show.exec.info");
        more.addMouseListener(new AbstractBalloonTipMouseAdapter() {
            @Override
            protected void getBalloonTipBuilder(MouseEvent event) {
                BalloonTipBuilder.init(((JComponent) event.getSource()))
                        .withContentComponent(createProcessExecInfosPanel())
                        .withOrientation(BalloonTip.Orientation.RIGHT_ABOVE)
                        .setTimer(Time.SECONDS_10.time, BalloonTipBuilder.AutoCloseCallback.NULL)
                        .withContentSelection()
                        .buildAndAttachBalloon();
            }
        });
        return more;
    }

    /**
     * The action's callback hides the button; the button starts hidden and disabled and becomes
     * visible only when the lines listener sees a selected line with an entity id.
     */
    private void createOpenEntityButton(JToolBar toolBar) {
        openEntityAction = new OpenEntityAction(new EntityAccessProvider(moAccess), moAccess, localMoSet, lineObjectType.getEntityField(), this, () -> openEntityButton.setVisible(false));
        JButton button = toolBar.add(openEntityAction);
        button.setName("openEntityButton");
        button.setEnabled(false);
        openEntityAction.setEnabled(false);
        openEntityButton = button;
        openEntityButton.setVisible(false);
    }

    /**
     * The supplier delays creating the action until the toolbar is built, so ToolbarButtonsManager
     * creates it with this panel as owner.
     */
    private void createActionAndButton(Supplier<CustomAbstractAction> actionSupplier, JToolBar toolBar, String buttonName) {
        CustomAbstractAction taskAction = actionSupplier.get();
        final JButton button = toolBar.add(taskAction);
        button.setName(buttonName);
    }

    private void createViewDetailsButton(Map<Object, LinkField> fieldByColumnPosition) {
        viewDetailsButton = new JButton(ATRResource.getString("check.info"), IconsResource.getImageIcon("preview.icon"));
        viewDetailsButton.setName("viewDetailsButton");
        viewDetailsButton.setEnabled(false);
        viewDetailsButton.addActionListener(e -> viewDetails(fieldByColumnPosition));
    }

    /**
     * Needs a selected field column with a task exec link and a task exec on the selected line;
     * otherwise it returns without a dialog. The title joins the field name and the entity's
     * description, for example "Task A - Portfolio X". JOptionPane.createDialog gives a modal
     * dialog, so setVisible blocks and the busy state set here lasts until the dialog closes;
     * finally clears it on every path.
     */
    private void viewDetails(Map<Object, LinkField> fieldByColumnPosition) {
        try {
            GUIUtils.busyOn(this);
            LinkField field = getSelectedField(fieldByColumnPosition);
            LongLinkField taskExecField = LineObjectType.getTaskExecField(field);
            if (taskExecField == null) {
                return;
            }
            ManagedObject selectedLineMo = getSelectedLineMo(summaryTable);
            ManagedObject taskExecMo = MoLinkUtils.findTargetMo(selectedLineMo, taskExecField, localMoSet);
            if (taskExecMo == null) {
                return;
            }
            ContextualDetailPanel.TaskInformationProvider taskInformationProvider = new ContextualDetailPanel.TaskInformationProviderImpl(taskExecMo, localMoSet, descriptionHandler);
            ContextualDetailPanel contextualDetailPanel = new ContextualDetailPanel(localMoSet, descriptionHandler, moAccess, taskInformationProvider);
            Integer entityId = selectedLineMo.get(lineObjectType.getEntityField());
            ManagedObject entityMo = localMoSet.getMo(KeyBuilder.createSingle(entityObjectType, entityId));
            MoStringifier entityStringifier = descriptionHandler.getStringifier(entityObjectType);
            JOptionPane optionPane = new JOptionPane(contextualDetailPanel);
            String title = LineObjectType.getName(field) + " - " + entityStringifier.toString(entityMo, localMoSet);
            JDialog dialog = optionPane.createDialog(this, title);
            dialog.pack();
            dialog.setResizable(true);
            dialog.setVisible(true);
        } finally {
            GUIUtils.busyOff(this);
        }
    }

    /**
     * Both buttons are disabled first so they stay off unless updateResultButtonState finds a
     * treatment exec; with no selected cell it returns before updating the task toolbar.
     */
    private void selectionChanged(Map<Object, LinkField> fieldByColumnPosition) {
        openResultsBtn.setEnabled(false);
        viewDetailsButton.setEnabled(false);

        ManagedObject selectedLineMo = getSelectedLineMo(summaryTable);
        if (selectedLineMo == null) {
            return;
        }
        LinkField field = getSelectedField(fieldByColumnPosition);
        updateResultButtonState(field, selectedLineMo);
        displayToolbar(field, selectedLineMo);
    }

    /**
     * Reads the selected column's identifier and looks it up in fieldByColumnPosition, whose keys
     * are the columnId values passed to setCurrentColumnUserIdentifier. Non-field columns, such as
     * phase summary or date columns, yield null.
     */
    private LinkField getSelectedField(Map<Object, LinkField> fieldByColumnPosition) {
        int column = summaryTable.getRightTable().getSelectedColumn();
        TableColumn swingColumn = summaryTable.getRightTable().getColumnModel().getColumn(column);
        Object identifier = swingColumn.getIdentifier();
        return fieldByColumnPosition.get(identifier);
    }

    private ManagedObject getSelectedLineMo(JTreeTableScrollPane table) {
        int column = table.getRightTable().getSelectedColumn();
        int row = table.getRightTable().getSelectedRow();
        if (column == -1 || row == -1) {
            return null;
        }
        int rightTableColumn = column + 1;//cause the right table of JMoTreeTable begins with a dummy column
        return (ManagedObject) table.getRightTable().getModel().getValueAt(row, rightTableColumn);

    }

    private List<ManagedObject> getSelectedLineMosForSelectedColumn(JTreeTableScrollPane table) {
        int column = table.getRightTable().getSelectedColumn();
        int row = table.getRightTable().getSelectedRow();
        if (column == -1 || row == -1) {
            return null;
        }
        int rightTableColumn = column + 1;//cause the right table of JMoTreeTable begins with a dummy column
        int rowCount = table.getRightTable().getRowCount();
        List<ManagedObject> selectedLineMos = new ArrayList<>();
        // Starts at row 1 and collects the rows below the selected line (a parent row comes
        // before its children), so a root line waiting for validation gathers the task execs of
        // all its descendant lines in that column; returns null when no cell is selected.
        Set<Object> selectedEntityIds = new HashSet<>();
        // The selected line's entity id seeds the set; each later row whose parent is already in
        // the set is collected and adds its own entity id. Example: selected entity 1, rows entity
        // 2 (parent 1), entity 3 (parent 2), entity 4 (parent 9) collect the lines of 2 and 3
        // only. The selected line itself is not in the result.
        selectedEntityIds.add(((ManagedObject) table.getRightTable().getModel().getValueAt(row, rightTableColumn)).get(lineObjectType.getEntityField()));
        for (int currentRow = 1; currentRow < rowCount; currentRow++) {//at the row 0 we have the process
            ManagedObject currentLineMo = (ManagedObject) table.getRightTable().getModel().getValueAt(currentRow, rightTableColumn);
            if (currentLineMo != null && currentLineMo.get(lineObjectType.getParentField()) != null
                    && selectedEntityIds.contains(currentLineMo.get(lineObjectType.getParentField()))) {
                selectedEntityIds.add(currentLineMo.get(lineObjectType.getEntityField()));
                selectedLineMos.add(currentLineMo);
            }
        }
        return selectedLineMos;

    }

    /**
     * Follows the field's task exec link to its last treatment exec, process exec and, through the
     * header exec, the task. A root line counts as waiting for validation when its aggregation
     * flag is TRUE and DashboardUtils sees a manual validation. Columns without a task exec link
     * pass an empty list and nulls, so the toolbar buttons are updated from nothing.
     */
    private void displayToolbar(LinkField field, ManagedObject selectedLineMo) {
        LongLinkField taskExecField = LineObjectType.getTaskExecField(field);
        ManagedObject treatmentExecMo = null;
        ManagedObject processExecMo = null;
        ManagedObject taskMo = null;
        boolean isRootWaitingForValidation = false;
        List<ManagedObject> taskExecMos = new ArrayList<>();
        if (taskExecField != null) {
            ManagedObject taskExecMo = MoLinkUtils.findTargetMo(selectedLineMo, taskExecField, localMoSet);
            treatmentExecMo = MoLinkUtils.findTargetMo(taskExecMo, WFTaskExecType.LAST_EXEC_ID, localMoSet);
            processExecMo = MoLinkUtils.findTargetMo(taskExecMo, WFTaskExecType.PROCESS_EXEC_ID, localMoSet);
            ManagedObject headerExecMo = MoLinkUtils.findTargetMo(taskExecMo, WFTaskExecType.HEADER_ID, localMoSet);
            taskMo = MoLinkUtils.findTargetMo(headerExecMo, WFHeaderExecType.TASK_ID, localMoSet);
            isRootWaitingForValidation = Boolean.TRUE.equals(selectedLineMo.get(lineObjectType.getAggregationField())) && DashboardUtils.isManualValidation(selectedLineMo, localMoSet, field);
            taskExecMos = getTaskExecMosToValidate(taskExecField, isRootWaitingForValidation, taskExecMo);
        }
        toolbarButtonsManager.updateStateButtons(taskExecMos, treatmentExecMo, processExecMo, taskMo, isRootWaitingForValidation);
    }

    /**
     * For a root waiting for validation it gathers the task execs of the descendant lines in the
     * same column, keeping only those DashboardUtils considers validable; otherwise the list holds
     * just the cell's task exec. A null from getSelectedLineMosForSelectedColumn yields an empty
     * list.
     */
    private List<ManagedObject> getTaskExecMosToValidate(LongLinkField taskExecField, boolean isRootWaitingForValidation, ManagedObject taskExecMo) {
        List<ManagedObject> taskExecMos = new ArrayList<>();
        if (isRootWaitingForValidation) {
            List<ManagedObject> childrenLineMos = getSelectedLineMosForSelectedColumn(summaryTable);
            if (childrenLineMos == null) {
                return taskExecMos;
            }
            for (ManagedObject childLineMo : childrenLineMos) {
                ManagedObject currentTaskExecMo = MoLinkUtils.findTargetMo(childLineMo, taskExecField, localMoSet);
                ManagedObject currentTreatmentExecMo = MoLinkUtils.findTargetMo(currentTaskExecMo, WFTaskExecType.LAST_EXEC_ID, localMoSet);
                if (DashboardUtils.treatmentIsValidable(currentTaskExecMo, currentTreatmentExecMo)) {
                    taskExecMos.add(currentTaskExecMo);
                }
            }
        } else {
            taskExecMos.add(taskExecMo);
        }
        return taskExecMos;
    }

    /**
     * Compares through Integer.valueOf(4).equals, so a null status gives false without an
     * exception.
     */
    private boolean isToBeValidated(ManagedObject processExecMo) {
        Integer processExecMoStatus = processExecMo.get(WFProcessExecType.STATUS_ID);
        return Integer.valueOf(4).equals(processExecMoStatus);
    }

    /**
     * Enables results and details only when the cell's field has a task exec link, the task exec
     * exists and it has a last treatment exec; any missing step leaves both buttons as
     * selectionChanged left them, disabled.
     */
    private void updateResultButtonState(LinkField field, ManagedObject lineMo) {
        LongLinkField taskExecField = LineObjectType.getTaskExecField(field);
        if (taskExecField == null) {
            return;
        }
        ManagedObject taskExecMo = MoLinkUtils.findTargetMo(lineMo, taskExecField, localMoSet);
        if (taskExecMo == null) {
            return;
        }
        ManagedObject treatmentExecMo = MoLinkUtils.findTargetMo(taskExecMo, WFTaskExecType.LAST_EXEC_ID, localMoSet);
        if (treatmentExecMo == null) {
            return;
        }
        openResultsBtn.updateState(treatmentExecMo, dashboardInfosProvider.getTemplateTypeId());
        viewDetailsButton.setEnabled(true);
    }

    /**
     * The right table gets the default tree-table popup menu followed by a separator; the toolbar
     * also gets a trailing separator.
     */
    private void addPopupMenus(JTreeTableScrollPane jMoTreeTable, JToolBar treeTableToolbar) {
        final JMoPopupMenu menu = JMoPopupMenu.getDefaultTreeTablePopupMenu(jMoTreeTable.getRightTable(), null, null, null, true);
        menu.addSeparator();
        treeTableToolbar.addSeparator();

        jMoTreeTable.getRightTable().setPopupMenu(menu);
    }

    /**
     * Chooses what becomes selected after each load; NULL is the do-nothing choice used in
     * production-date mode.
     */
    interface PostInitFunctor {
        PostInitFunctor NULL = new PostInitFunctor() {
            @Override
            public void process(MoSet localMoSet, MoSelectionHandler selectionHandler) {

            }
        };

        void process(MoSet moSet, MoSelectionHandler selectionHandler);
    }

    /**
     * Lines are recreated for the current classification first, because associations are derived
     * from the new top-level lines; the hierarchy is then reset, lineContainer receives the new
     * lines, and the root is signalled as changed so the tree table rebuilds its rows.
     */
    private void redrawTables() {
        dashboardLinesManager.createAllLines(entityClassification);
        createAssociationsMos();
        hierarchyManager.reset();
        lineContainer.reset(localMoSet.getAll(lineObjectType.getObjectType()));
        hierarchyManager.nodeChanged(hierarchyManager.getRoot().getKey(), false);
        summaryTable.updateUI();

    }

    /**
     * One instance shows and one hides every phase's columns, keeping expandedPhaseIds in step
     * with the table.
     */
    private class ExpandCollapseAllPhasesAction extends CustomAbstractAction {
        private final boolean expand;

        private ExpandCollapseAllPhasesAction(boolean expand) {
            this.expand = expand;
            if (expand) {
                putValue(Action.NAME, ATRResource.getString("workflow.dashboard.tasks.show"));
                putValue(Action.SMALL_ICON, IconsResource.getImageIcon("plus16.icon"));
                putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("workflow.dashboard.tasks.show"));
            } else {
                putValue(Action.NAME, ATRResource.getString("workflow.dashboard.tasks.hide"));
                putValue(Action.SMALL_ICON, IconsResource.getImageIcon("minus16.icon"));
                putValue(Action.SHORT_DESCRIPTION, ATRResource.getString("workflow.dashboard.tasks.hide"));
            }
        }

        @Override
        public void actionPerformed() {
            // Every ordered field's phase id is visited in reverse order; a phase with several
            // fields is set more than once, which the set and setVisible tolerate. A phase with no
            // fields is not touched.
            List<LinkField> orderedField = lineObjectType.getOrderedFields();
            Collections.reverse(orderedField);
            for (LinkField field : orderedField) {
                Integer phaseId = LineObjectType.getPhaseId(field);
                summaryTable.getRightTable().setVisible(phaseId, expand);
                if (expand) {
                    expandedPhaseIds.add(phaseId);
                } else {
                    expandedPhaseIds.remove(phaseId);
                }
            }
        }
    }

    /**
     * Attached to one phase summary column header; clicking its checkbox toggles that phase's
     * visibility group, and isChecked and the plus or minus icon read expandedPhaseIds so the
     * header matches the table.
     */
    private class ExpandPhaseColumnListener implements MoTableColumnCheckListener {
        private final Integer phaseId;


        private ExpandPhaseColumnListener(Integer phaseId) {
            this.phaseId = phaseId;
        }

        @Override
        public void checkBoxClicked() {
            if (expandedPhaseIds.contains(phaseId)) {
                summaryTable.getRightTable().setVisible(phaseId, false);
                expandedPhaseIds.remove(phaseId);
            } else {
                summaryTable.getRightTable().setVisible(phaseId, true);
                expandedPhaseIds.add(phaseId);
            }
        }

        @Override
        public boolean isChecked() {
            return expandedPhaseIds.contains(phaseId);
        }

        @Override
        public ImageIcon getCheckBoxIcon(boolean isChecked) {
            return IconsResource.getImageIcon(isChecked ? "minus.icon" : "plus.icon");
        }
    }


}
