/*
 * Shows the workflow user tasks loaded for a date range as a vertical list of collapsible blocks,
 * one per portfolio, each built from the user tasks of that portfolio grouped by production date.
 * A reload runs a task-list operation that fills a context, resets the shared object set with its
 * results and derives category tasks; rebuildPanel then recreates the toolbar, popup menu, blocks
 * and warning footer. A selection handler tracks at most one selected task, line and block, and
 * its listener enables or disables the toolbar and popup actions. Export actions turn all blocks,
 * the selected block or the selected line into tab-separated text on the clipboard. A load cut at
 * the process limit can be continued with a next button that sends the remaining process exec ids.
 */
package com.brabetor.attrib.client.panels.workflow.productionline;

import com.brabetor.attrib.client.panels.batch.OpenResultButton;
import com.brabetor.attrib.client.panels.workflow.HelpPanel;
import com.brabetor.attrib.client.panels.workflow.ProductionDateRange;
import com.brabetor.attrib.client.panels.workflow.tasklist.UserTaskFilterPanel;
import com.brabetor.attrib.client.panels.workflow.tasklist.ViewDependenciesAction;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.framemanager.FrameManager;
import com.brabetor.client.framemanager.types.KpiResultFrameType;
import com.brabetor.client.framemanager.types.PortfolioFrameEditionType;
import com.brabetor.client.framemanager.types.UserTaskListFrameType;
import com.brabetor.client.tech.processes.followup.review.OpenReviewButton;
import com.brabetor.client.utils.icons.IconRepository;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.rights.Access;
import com.brabetor.core.rights.AccessFactory;
import com.brabetor.core.util.CurrentDateProvider;
import com.brabetor.core.util.DateUtils;
import com.brabetor.core.util.Utils;
import com.brabetor.core.util.collections.MultiValuesHashMap;
import com.brabetor.gui.GUIDateComboBox;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUIUtils;
import com.brabetor.gui.MoOperationErrorCallbackDialog;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.interfaces.workflow.operations.tasklist.CategoryTaskType;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskListContext;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskListContext.EntityType;
import com.brabetor.interfaces.workflow.operations.tasklist.UserTaskType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.portfolio.PortfolioType;
import com.brabetor.metamodel.tech.TechUnitRightType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.typology.internaltypology.TPortfolioTypeType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskExecType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.resources.IconsResource;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;

import org.jetbrains.annotations.NotNull;

/**
 * A read-only panel whose contents are replaced in place on every reload. The object set held in
 * moPanelContext is read by the block panels, the selection actions and the dependency action.
 */
class ProductionsPanel extends JPanel {

    private final UserTaskFilterPanel filterPanel;
    private final UserIconProvider userIconProvider;
    private final CurrentDateProvider dateProvider;
    /**
     * Created once with the panel and kept across rebuilds, so the registered listener stays
     * attached while labels and actions are replaced.
     */
    private final LabelsSelectionHandlerImpl userTaskLabelSelectionHandler;
    /**
     * Refilled by createProductionPanel on each rebuild; expand all, collapse all and export all
     * iterate this list, so it always matches the blocks currently shown.
     */
    private final List<ProductionBlockPanel> productionBlockPanels = new ArrayList<>();
    /**
     * These action and button fields are reassigned each time rebuildPanel builds a new toolbar.
     */
    private ExportAction exportBlockAction;
    private ExportAction exportLineAction;
    private JPopupMenu actionsPopupMenu;
    private OpenUserTaskListAction openUserTaskListAction;
    private OpenKpiAction openKpiAction;
    private OpenPortfolioAction openPortfolioAction;
    private OpenResultButton openResultButton;
    private OpenReviewButton openReviewButton;
    private final EntityType entityType;
    /**
     * True when the last operation stopped at the process limit; the warning text and the next
     * button both depend on it.
     */
    private boolean hasBeenLimited;
    /**
     * Starts empty, so the first load made by the constructor starts from the beginning.
     */
    private Set<Integer> remainingProcessExecIds = new HashSet<>();
    /**
     * The date combos are created only once, in createLayout, and re-added to each new toolbar, so
     * dates the user picked survive a rebuild.
     */
    private GUIDateComboBox from;
    private GUIDateComboBox to;
    /**
     * Copied from the context after each load and shown in the limit warning message.
     */
    private int processNumber;
    private int processLimit;
    private JButton viewDependenciesButton;
    /**
     * Built read-only in the constructor; its object set is the one reset on each reload.
     */
    private final MoPanelContext moPanelContext;

    ProductionsPanel(MoSet moSet, UserTaskFilterPanel filterPanel, MoDescriptionHandler descriptionHandler, UserIconProvider userIconProvider,
                     CurrentDateProvider dateProvider, MoAccess moAccess, EntityType entityType, ProductionDateRange productionDateRange) {
        this.entityType = entityType;
        this.filterPanel = filterPanel;
        this.userIconProvider = userIconProvider;
        this.dateProvider = dateProvider;
        this.userTaskLabelSelectionHandler = new LabelsSelectionHandlerImpl();
        // The override makes block panels, the portfolio sort and the export header use the given
        // description handler for names.
        moPanelContext = MoPanelContextBuilder.init(moAccess, moSet)
                .overrideMoDescriptionHandler(descriptionHandler)
                .withReadOnly(true)
                .getPanelContext();
        // createLayout must run first, because refresh reads the from and to combos it creates;
        // refresh then builds the toolbar, actions and blocks for the first time.
        createLayout(productionDateRange);
        registerListener();
        refresh();
    }

    private void createLayout(ProductionDateRange productionDateRange) {
        setLayout(new BorderLayout());
        setName("productionsPanel");
        // A border drawn in the background colour works as 5 pixels of padding; refresh replaces
        // it with a titled border.
        setBorder(BorderFactory.createLineBorder(getBackground(), 5));
        from = new GUIDateComboBox();
        from.setName("from");
        // Preferred and maximum sizes of 80 by 20 keep the combo from stretching across the
        // toolbar.
        from.setPreferredSize(new Dimension(80, 20));
        from.setMaximumSize(new Dimension(80, 20));
        // Only the initial dates come from the given range; each later refresh reads whatever
        // dates the combos then hold.
        from.setDate(productionDateRange.getFromDate());
        from.setToolTipText(ATRResource.getString("From"));
        to = new GUIDateComboBox();
        to.setPreferredSize(new Dimension(80, 20));
        to.setMaximumSize(new Dimension(80, 20));
        to.setDate(productionDateRange.getToDate());
        to.setName("to");
        to.setToolTipText(ATRResource.getString("To"));
    }

    /**
     * Registered once, while the actions are created later in rebuildPanel; the listener reads the
     * fields at call time, so it always uses the current actions.
     */
    private void registerListener() {
        userTaskLabelSelectionHandler.addSelectionListener(new UserTaskLabelSelectionHandler.Listener() {
            @Override
            public void userTaskSelected(UserTaskLabel userTaskLabel) {
                // A null label turns both task actions off.
                if(userTaskLabel != null) {
                    // The task list can only be opened for a task whose user is in the team.
                    openUserTaskListAction.setEnabled(userIconProvider.isInTeam(userTaskLabel.getUserTaskMo().get(UserTaskType.USER_ID)));
                    // The KPI action needs only a selected task; its own setEnabled still applies
                    // the KPI right.
                    openKpiAction.setEnabled(true);
                } else {
                    openUserTaskListAction.setEnabled(false);
                    openKpiAction.setEnabled(false);
                }
                // Called for both a selection and a null label, so the result and review buttons
                // are always updated with the task actions.
                updateStateResultAndReviewButtons(userTaskLabel);
            }

            @Override
            public void lineSelected(ProductionLine productionLine) {
                // Both export actions and the portfolio action need only a selected line.
                exportBlockAction.setEnabled(productionLine != null);
                exportLineAction.setEnabled(productionLine != null);
                openPortfolioAction.setEnabled(productionLine != null);
                if(productionLine != null) {
                    // The icon follows the portfolio of the selected line, so it matches the kind
                    // of portfolio that would be opened.
                    openPortfolioAction.refreshIcon(productionLine.getSelectedPortfolioMo());
                }
            }
        });
    }

    /**
     * Result and review buttons are enabled only when the selected task's exec has a last
     * treatment exec; otherwise both are reset to null.
     */
    private void updateStateResultAndReviewButtons(UserTaskLabel userTaskLabel) {
        if (userTaskLabel != null) {
            ManagedObject userTaskMo = userTaskLabel.getUserTaskMo();
            // Set only when a label is selected; with no selection it keeps its previous state.
            viewDependenciesButton.setEnabled(userTaskMo != null);
            MoSet moSet = moPanelContext.getMoSet();
            // The chain runs user task, then its task exec, then that exec's last treatment exec;
            // the buttons are only pointed at a treatment exec found this way.
            ManagedObject taskExecMo = MoLinkUtils.findTargetMo(userTaskMo, UserTaskType.TASK_EXEC_ID, moSet);
            ManagedObject treatmentExecMo = MoLinkUtils.findTargetMo(taskExecMo, WFTaskExecType.LAST_EXEC_ID, moSet);
            if(treatmentExecMo != null) {
                ManagedObject processTemplateMo = MoLinkUtils.findTargetMo(userTaskMo, UserTaskType.PROCESS_TEMPLATE_ID, moSet);
                // Assumes the process template is in the set whenever a treatment exec is found.
                openResultButton.updateState(treatmentExecMo, processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID));
                // The return skips the reset below, which would otherwise clear the state just
                // set.
                openReviewButton.updateState(treatmentExecMo);
                return;
            }
        }
        // Reached with no selected label or when no treatment exec is linked; both buttons are
        // reset.
        openResultButton.updateState(null, null);
        openReviewButton.updateState(null);
    }

    private void refresh() {
        // Read once, so the operation and the border title use the same time.
        Date date = dateProvider.get();
        MoSet moSet = moPanelContext.getMoSet();
        // remainingProcessExecIds carries over from the previous load, so the "next" button
        // continues where the last limited load stopped; the refresh button clears it first to
        // start over from the beginning.
        UserTaskListContext context = new UserTaskListContext(null, date, entityType, from.getDate(), to.getDate(), remainingProcessExecIds,
                new MoOperationErrorCallbackDialog(this));
        // The operation fills the context; every field read from it below is only valid after this
        // call.
        moPanelContext.getMoAccess().runOperation(context);
        // The list returned by the context is extended in place before being handed to the reset.
        MoList resultMos = context.getResultMos();
        // Tasks and phases already in the set are appended so the reset below keeps them alongside
        // the freshly loaded objects instead of dropping them.
        resultMos.addAll(moSet.getAll(WFTaskType.INSTANCE));
        resultMos.addAll(moSet.getAll(WFPhaseType.INSTANCE));
        // The reset replaces the object types named by the context with the combined list.
        moSet.reset(context.getObjectTypesToReset(), resultMos);
        // Must run after the reset, because category tasks are derived from the user tasks now in
        // the set.
        createCategoryTaskMos();
        // Refreshed only after the set is reset and category tasks are rebuilt, so it works on the
        // objects now loaded.
        filterPanel.refresh();
        // The old labels are discarded by rebuildPanel, so the selection is cleared first to avoid
        // holding labels that are no longer shown.
        userTaskLabelSelectionHandler.clearSelection();
        hasBeenLimited = context.hasBeenLimited();
        // Replaced by the set returned from the context; the next "next" click sends these ids to
        // load the following batch.
        remainingProcessExecIds = context.getRemainingProcessExecIds();
        // Process count and limit are kept only for the warning message built in rebuildPanel.
        processNumber = context.getProcessNumber();
        processLimit = context.getProcessLimit();
        // Rebuilds after the limit fields are updated, since the warning label and "next" button
        // read them.
        rebuildPanel();
        // The title shows the time of the date used for this load.
        setBorder(BorderFactory.createTitledBorder(ATRResource.getString("worflow.productions.at") + " " + DateUtils.formatTime(date)));
    }

    /**
     * Recreates the toolbar, actions and popup menu on every call, so action fields and the popup
     * menu are new objects after each rebuild.
     */
    void rebuildPanel() {
        // The toolbar must be built before the production panel, because block panels take the
        // popup menu created with the toolbar.
        removeAll();
        add(createToolBarAndPopuMenu(), BorderLayout.NORTH);
        add(createProductionPanel(), BorderLayout.CENTER);
        add(createWarningLabel(), BorderLayout.SOUTH);
        // The children were swapped after removeAll, so repaint and updateUI are needed for Swing
        // to show the new toolbar, blocks and footer.
        repaint();
        updateUI();
    }

    /**
     * Shows the limit warning and a "next" button only when the last load was cut at the process
     * limit; the button loads the next batch without clearing remaining ids.
     */
    private JComponent createWarningLabel() {
        final AlertLabel warningLabel = new AlertLabel();
        if (hasBeenLimited) {
            // The message is filled with NB as the number of processes and LIMIT as the process
            // limit from the last load.
            warningLabel.warning(Message.warning("msg.tasks.limit.reached").set("NB", processNumber).set("LIMIT", processLimit).toString(), IconsResource.getImageIcon("icon.warning"));
        } else {
            warningLabel.clear();
        }
        // The footer panel is always added, even when the warning is cleared and the button is
        // hidden.
        JPanel jPanel = new JPanel(new FlowLayout());
        jPanel.add(warningLabel);
        final JButton nextButton = new JButton(IconsResource.getImageIcon("dual.add"));
        jPanel.add(nextButton);
        // When the load was not limited the button is both hidden and disabled, so it cannot be
        // triggered.
        nextButton.setVisible(hasBeenLimited);
        nextButton.setEnabled(hasBeenLimited);
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Unlike the refresh button, this keeps remainingProcessExecIds, so the operation
                // receives the ids left over from the previous load.
                refresh();
            }
        });

        return jPanel;
    }

    /**
     * Number of portfolio blocks from the latest rebuild.
     */
    int getBlockCount() {
        return productionBlockPanels.size();
    }


    /**
     * Builds one category task per distinct task id, taken from the first user task seen with that
     * id; later user tasks sharing the id are skipped. Keys are 0, 1, 2... in encounter order,
     * e.g. user tasks with task ids 7, 7, 9 give keys 0 (task 7) and 1 (task 9).
     */
    private void createCategoryTaskMos() {
        MoList userTaskMos = moPanelContext.getMoSet().getAll(UserTaskType.INSTANCE);
        List<ManagedObject> categoryTaskMos = new ArrayList<>();
        // Keys restart at 0 on every call; the reset at the end replaces all earlier category
        // tasks, so reused keys never sit next to older objects.
        int i = 0;
        // Holds the task ids that already have a category task, so each id is used only once.
        Set<Integer> categoryTaskMoByTaskId = new HashSet<>();
        for (ManagedObject userTaskMo : userTaskMos) {
            // A HashSet accepts null, so user tasks without a task id share a single category task
            // created from the first one seen.
            Integer taskId = userTaskMo.get(UserTaskType.TASK_ID);
            if (!categoryTaskMoByTaskId.contains(taskId)) {
                categoryTaskMos.add(
                    ManagedObjectBuilder.init(CategoryTaskType.INSTANCE, KeyBuilder.createSingle(CategoryTaskType.INSTANCE, i++))
                                  .set(CategoryTaskType.TASK_ID, taskId)
                                  .set(CategoryTaskType.USER_TASK_ID, userTaskMo.get(UserTaskType.ID))
                                  .set(CategoryTaskType.NAME, getCategoryName(userTaskMo))
                                  .set(CategoryTaskType.CATEGORY_ID, userTaskMo.get(UserTaskType.CATEGORY_ID))
                                  .getMo());
                categoryTaskMoByTaskId.add(taskId);
            }
        }
        // Replaces all category tasks in the set, so ones from a previous load do not remain.
        moPanelContext.getMoSet().reset(new ObjectType[]{CategoryTaskType.INSTANCE}, categoryTaskMos);
    }

    /**
     * Returns an empty name when the linked task is not in the set.
     */
    private String getCategoryName(ManagedObject userTaskMo) {
        // Follows the user task's TASK_ID link to the WFTask object in the current set.
        ManagedObject taskMo = MoLinkUtils.findTargetMo(userTaskMo, UserTaskType.TASK_ID, moPanelContext.getMoSet());
        if(taskMo == null) {
            return "";
        }

        return taskMo.get(WFTaskType.NAME);
    }

    /**
     * Clears and refills the block list used by expand, collapse and export, one block per
     * portfolio in name order.
     */
    private JScrollPane createProductionPanel() {
        // Blocks from the previous build are dropped here, before new ones are created.
        productionBlockPanels.clear();
        MoSet moSet = moPanelContext.getMoSet();
        JPanel panel = new JPanel();
        BoxLayout boxLayout = new BoxLayout(panel, BoxLayout.Y_AXIS);
        panel.setLayout(boxLayout);
        // Only user tasks accepted by the filter panel are grouped, so filtered-out portfolios get
        // no block.
        Map<Integer, MultiValuesHashMap<Date, ManagedObject>> userTaskMosByPortfolioAndProductionDate = createUserTaskMosByPortfolioAndProductionDate(moSet);
        SortedSet<Integer> portfIds = createAndSortPortfIds(moSet, userTaskMosByPortfolioAndProductionDate);
        int index = 0;
        // One adapter is shared by all blocks; it holds the popup menu created by the toolbar step
        // and the panel's single selection handler.
        PopupMenuMouseAdapter popupMenuMouseAdapter = new PopupMenuMouseAdapter(actionsPopupMenu, userTaskLabelSelectionHandler);
        for (Integer portfId : portfIds) {
            // A portfolio missing from the set yields a null portfolio object passed to the block
            // panel.
            ManagedObject portfMo = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId));
            // Each block receives only the dates and tasks of its own portfolio.
            MultiValuesHashMap<Date, ManagedObject> userTaskMosByProductionDate = userTaskMosByPortfolioAndProductionDate.get(portfId);
            ProductionBlockPanel productionPanel = new ProductionBlockPanel(
                portfMo,
                moPanelContext.getDescriptionHandler(),
                userIconProvider, popupMenuMouseAdapter, userTaskMosByProductionDate, moSet);
            // Blocks are named productionBlock0, productionBlock1 and so on in display order.
            productionPanel.setName("productionBlock" + index++);
            panel.add(productionPanel);
            productionBlockPanels.add(productionPanel);
        }
        // The box of blocks is wrapped in a grid panel and then a scroll pane, so a long list can
        // be scrolled.
        return new JScrollPane(GUIGridPanelBuilder.init().add(panel).getFilledPanel());
    }

    /**
     * Orders portfolio ids by their displayed name, and by id where names are equal, so that
     * portfolios with the same name each keep their own block.
     */
    @NotNull
    private SortedSet<Integer> createAndSortPortfIds(MoSet moSet, Map<Integer, MultiValuesHashMap<Date, ManagedObject>> userTaskMosByPortfolioAndProductionDate) {
        // The comparator looks up and stringifies both portfolios on every comparison, so the
        // names are computed again each time two ids are compared.
        SortedSet<Integer> portfIds = new TreeSet<>((portfId1, portfId2) -> {
            ManagedObject portfMo1 = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId1));
            ManagedObject portfMo2 = moSet.findMo(KeyBuilder.createSingle(PortfolioType.INSTANCE, portfId2));
            MoStringifier stringifier = moPanelContext.getDescriptionHandler().getStringifier(PortfolioType.INSTANCE);
            String portfName1 = stringifier.toString(portfMo1, moSet);
            String portfName2 = stringifier.toString(portfMo2, moSet);
            int nameOrder = Utils.compare(portfName1, portfName2);
            // Example: ids 4 named Alpha, 2 named Beta and 9 named Alpha sort as 4, 9, 2; without
            // the id tie-break, 9 would count as equal to 4 and be dropped from the set.
            return nameOrder != 0 ? nameOrder : Utils.compare(portfId1, portfId2);
        });
        // Ids come only from the grouping keys, so every block in the result has at least one
        // filtered task.
        portfIds.addAll(userTaskMosByPortfolioAndProductionDate.keySet());
        return portfIds;
    }

    /**
     * Groups the user tasks accepted by the filter panel first by portfolio id (ENTITY_ID), then
     * by production date; several tasks may share one date.
     */
    @NotNull
    private Map<Integer, MultiValuesHashMap<Date, ManagedObject>> createUserTaskMosByPortfolioAndProductionDate(MoSet moSet) {
        Map<Integer, MultiValuesHashMap<Date, ManagedObject>> userTaskMosByPortfolioAndProductionDate = new HashMap<>();
        // Passing filterPanel to getAll makes it act as the filter on the user tasks.
        MoList userTaskMos = moSet.getAll(UserTaskType.INSTANCE, filterPanel);
        for (ManagedObject userTaskMo : userTaskMos) {
            // ENTITY_ID is read as the portfolio id for either entity type.
            Integer portfId = userTaskMo.get(UserTaskType.ENTITY_ID);
            Date productionDate = userTaskMo.get(UserTaskType.PRODUCTION_DATE);
            MultiValuesHashMap<Date, ManagedObject> userTaskMosByProductionDate = userTaskMosByPortfolioAndProductionDate.get(portfId);
            // The first task seen for a portfolio creates its inner map. Example: tasks t1 and t2
            // on portfolio 1 at date d1 and t3 on portfolio 2 at date d2 give {1: {d1: [t1, t2]},
            // 2: {d2: [t3]}}.
            if (userTaskMosByProductionDate == null) {
                userTaskMosByProductionDate = new MultiValuesHashMap<>();
                userTaskMosByPortfolioAndProductionDate.put(portfId, userTaskMosByProductionDate);
            }

            userTaskMosByProductionDate.add(productionDate, userTaskMo);
        }
        return userTaskMosByPortfolioAndProductionDate;
    }

    /**
     * Every dependent action starts disabled; they are enabled only by the selection listener once
     * a task or line is selected.
     */
    private JToolBar createToolBarAndPopuMenu() {
        // Export all, expand all and collapse all stay local and are never disabled, because they
        // need no selection.
        ExportAction exportAllAction = new ExportAction(Export.ALL);
        exportBlockAction = new ExportAction(Export.SELECTED_BLOCK);
        exportLineAction = new ExportAction(Export.SELECTED_LINE);
        ExpandAllAction expandAllAction = new ExpandAllAction();
        CollapseAllAction collapseAllAction = new CollapseAllAction();
        // These fields are reassigned on each rebuild, and the selection listener always refers to
        // the current instances.
        openUserTaskListAction = new OpenUserTaskListAction();
        openPortfolioAction = new OpenPortfolioAction(entityType);
        openResultButton = new OpenResultButton(moPanelContext.getMoAccess(), false);
        openReviewButton = new OpenReviewButton(moPanelContext.getMoAccess(), false);
        openKpiAction = new OpenKpiAction();
        // Toolbar and popup menu share the same action instances, so enabling or disabling an
        // action changes its toolbar button and menu item together.
        JToolBar toolBar = createToolbar(exportAllAction, expandAllAction, collapseAllAction);
        createPopupMenu(exportAllAction, expandAllAction, collapseAllAction);
        exportBlockAction.setEnabled(false);
        exportLineAction.setEnabled(false);
        openUserTaskListAction.setEnabled(false);
        openPortfolioAction.setEnabled(false);
        // Result and review buttons start disabled; updateStateResultAndReviewButtons changes
        // their state once a task is selected.
        openResultButton.setEnabled(false);
        openReviewButton.setEnabled(false);
        openKpiAction.setEnabled(false);
        return toolBar;
    }

    @NotNull
    private JToolBar createToolbar(ExportAction exportAllAction, ExpandAllAction expandAllAction, CollapseAllAction collapseAllAction) {
        JToolBar toolBar = new JToolBar();
        toolBar.add(createRefreshButton());
        toolBar.addSeparator();
        // The same from and to combos are added to every new toolbar.
        toolBar.add(from);
        toolBar.addSeparator();
        toolBar.add(to);
        toolBar.addSeparator();
        toolBar.addSeparator();
        // The names set on the returned buttons let each toolbar component be found by name.
        toolBar.add(collapseAllAction).setName("collapseAll");
        toolBar.add(expandAllAction).setName("expandAll");
        toolBar.addSeparator();
        // Result, review and view dependencies appear only on the toolbar, not in the popup menu.
        toolBar.add(openResultButton);
        toolBar.add(openReviewButton);
        toolBar.add(createViewDependenciesButton());
        toolBar.addSeparator();
        toolBar.add(openUserTaskListAction).setName("openUserTaskListFrame");
        toolBar.add(openPortfolioAction).setName("openPortfolioAction");
        toolBar.addSeparator();
        toolBar.add(exportAllAction).setName("exportAll");
        toolBar.add(exportLineAction).setName("exportLine");
        toolBar.add(exportBlockAction).setName("exportBlock");
        toolBar.addSeparator();
        toolBar.add(openKpiAction).setName("openKpiAction");
        toolBar.addSeparator();
        toolBar.add(createHelpButton()).setName("openHelpButton");
        return toolBar;
    }

    private void createPopupMenu(ExportAction exportAllAction, ExpandAllAction expandAllAction, CollapseAllAction collapseAllAction) {
        // A new popup is built on every rebuild, and createProductionPanel passes it to the block
        // adapter, so this must run before the blocks are created.
        actionsPopupMenu = new JPopupMenu();
        actionsPopupMenu.add(collapseAllAction);
        actionsPopupMenu.add(expandAllAction);
        actionsPopupMenu.addSeparator();
        actionsPopupMenu.add(openUserTaskListAction);
        actionsPopupMenu.add(openPortfolioAction);
        actionsPopupMenu.addSeparator();
        actionsPopupMenu.add(exportAllAction);
        actionsPopupMenu.add(exportBlockAction);
        actionsPopupMenu.add(exportLineAction);
        actionsPopupMenu.addSeparator();
        actionsPopupMenu.add(openKpiAction);
    }

    /**
     * The provider is read on each action call, so the action always sees the current selection,
     * or null when no task is selected.
     */
    private JButton createViewDependenciesButton() {
        final ViewDependenciesAction viewDependenciesAction = new ViewDependenciesAction(new ViewDependenciesAction.SelectedUserTaskProvider() {
            public ManagedObject getSelectedUserTask() {
                if(userTaskLabelSelectionHandler.getSelectedTask() == null) {
                    return null;
                }
                return userTaskLabelSelectionHandler.getSelectedTask().getUserTaskMo();
            }
        }, dateProvider, this, moPanelContext);
        // Both the action and the button start disabled; only updateStateResultAndReviewButtons
        // enables the button, once a label is selected.
        viewDependenciesAction.setEnabled(false);
        // Reassigned on each rebuild, and updateStateResultAndReviewButtons uses this field, so it
        // always acts on the current toolbar's button.
        this.viewDependenciesButton = new JButton(viewDependenciesAction);
        viewDependenciesButton.setName("viewDependenciesButton");
        viewDependenciesButton.setEnabled(false);
        return viewDependenciesButton;
    }

    private JButton createHelpButton() {
        JButton helpButton = new JButton(IconsResource.getImageIcon("help.icon"));
        helpButton.setName("helpButton");
        helpButton.setToolTipText(ATRResource.getString("Help") + "...");
        helpButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // A new help panel is built on each click.
                JPanel helpPanel = new HelpPanel(true);
                JOptionPane optionPane = new JOptionPane(helpPanel);
                // createDialog returns a modal dialog placed relative to this panel, titled with
                // the help text.
                JDialog dialog = optionPane.createDialog(ProductionsPanel.this, ATRResource.getString("Help"));
                dialog.pack();
                // Because the dialog is modal, setVisible returns only after the user closes it.
                dialog.setVisible(true);
            }
        });
        return helpButton;
    }

    private JButton createRefreshButton() {
        final JButton refreshButton = new JButton(IconsResource.getImageIcon("refresh.icon"));
        refreshButton.setName("refreshButton");
        refreshButton.setToolTipText(ATRResource.getString("button.refresh"));
        refreshButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Clears the set the field holds now, which is the one the context returned after
                // the previous load.
                remainingProcessExecIds.clear();
                refresh();
            }
        });
        return refreshButton;
    }

    private class OpenPortfolioAction extends CustomAbstractAction {
        OpenPortfolioAction(EntityType entityType) {
            // The entity type picks the label and default icon: portfolio for PORTFOLIO, composite
            // for every other type.
            if (entityType == EntityType.PORTFOLIO) {
                putValue(CustomAbstractAction.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("view.portfolio"));
                putValue(CustomAbstractAction.NAME, ATRResource.getStringWithEllipse("view.portfolio"));
                putValue(CustomAbstractAction.SMALL_ICON, IconRepository.STANDARD_PORTFOLIO_ICON);
            } else {
                putValue(CustomAbstractAction.SHORT_DESCRIPTION, ATRResource.getStringWithEllipse("gips.composite"));
                putValue(CustomAbstractAction.NAME, ATRResource.getStringWithEllipse("gips.composite"));
                putValue(CustomAbstractAction.SMALL_ICON, IconRepository.GIPS_COMPOSITE_ICON);
            }
            // Stays disabled until the selection listener sees a selected line.
            setEnabled(false);
        }

        public void actionPerformed() {
            // The busy cursor is turned off in the finally block, even when opening the frame
            // throws.
            GUIUtils.busyOn(ProductionsPanel.this);
            try {
                ManagedObject portfMo = userTaskLabelSelectionHandler.getSelectedPortfMo();
                // Nothing opens when nothing is selected or the selected block has no portfolio
                // object, for example a portfolio missing from the set.
                if(portfMo != null) {
                    // The frame is identified by the portfolio id and its portfolio type.
                    ManagedObject frameMo = PortfolioFrameEditionType.frameMo(portfMo.get(PortfolioType.ID), portfMo.get(PortfolioType.PORTFOLIO_TYPE));
                    FrameManager.open(frameMo);
                }
            } finally {
                GUIUtils.busyOff(ProductionsPanel.this);
            }
        }

        void refreshIcon(ManagedObject portfMo) {
            ImageIcon portfIcon;
            // Aggregated is checked first, so a portfolio that is both aggregated and a composite
            // shows the aggregated icon.
            if (TPortfolioTypeType.isAggregated(portfMo)) {
                portfIcon = IconRepository.AGGREGATED_PORTFOLIO_ICON;
            } else if (TPortfolioTypeType.isGipsComposite(portfMo)) {
                portfIcon = IconRepository.GIPS_COMPOSITE_ICON;
            } else {
                portfIcon = IconRepository.STANDARD_PORTFOLIO_ICON;
            }
            putValue(CustomAbstractAction.SMALL_ICON, portfIcon);
        }
    }

    private class OpenUserTaskListAction extends AbstractAction {
        OpenUserTaskListAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("todo"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("production.line.open.task") + "...");
            putValue(NAME, ATRResource.getString("production.line.open.task") + "...");
        }

        /**
         * Assumes a task is selected; the action is only enabled after a task selection.
         */
        public void actionPerformed(ActionEvent event) {
            ManagedObject userTaskMo = userTaskLabelSelectionHandler.getSelectedTask().getUserTaskMo();
            // Opens the task list frame for the task exec linked to the selected user task.
            FrameManager.open(UserTaskListFrameType.frameMo(userTaskMo.get(UserTaskType.TASK_EXEC_ID)));
        }

        /**
         * Enabling is also gated by the user's right on the task list workflow, so passing true
         * may still leave it disabled.
         */
        @Override
        public void setEnabled(boolean newValue) {
            // The right is looked up on every setEnabled call, so each selection change checks it
            // again.
            Access access = AccessFactory.init(moPanelContext.getMoAccess(), moPanelContext.getMoAccess().getLocale()).accessible(TechUnitRightType.USER_TASK_LIST_WORKFLOW);
            super.setEnabled(newValue && access.isAllowed());
        }
    }

    private class OpenKpiAction extends AbstractAction {
        OpenKpiAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("charts"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("workflow.kpi") + "...");
            putValue(NAME, ATRResource.getString("workflow.kpi") + "...");
        }

        /**
         * Enabling is also gated by the KPI workflow right.
         */
        @Override
        public void setEnabled(boolean newValue) {
            Access access = AccessFactory.init(moPanelContext.getMoAccess(), moPanelContext.getMoAccess().getLocale()).accessible(TechUnitRightType.KPI_WORKFLOW);
            super.setEnabled(newValue && access.isAllowed());
        }

        public void actionPerformed(ActionEvent event) {
            ManagedObject userTaskMo = userTaskLabelSelectionHandler.getSelectedTask().getUserTaskMo();
            // The KPI frame is identified by the task id and the process exec id of the selected
            // user task.
            ManagedObject frameMo = KpiResultFrameType.frameMo(userTaskMo.get(UserTaskType.TASK_ID), userTaskMo.get(UserTaskType.PROCESS_EXEC_ID));
            FrameManager.open(frameMo);
        }
    }

    private class ExpandAllAction extends AbstractAction {
        ExpandAllAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("expandall"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("production.line.expand.all"));
            putValue(NAME, ATRResource.getString("production.line.expand.all"));
        }

        public void actionPerformed(ActionEvent e) {
            // Acts only on the blocks from the latest rebuild, as held in productionBlockPanels.
            for (ProductionBlockPanel productionPanel : productionBlockPanels) {
                productionPanel.setExpanded(true);
            }
        }
    }

    private class CollapseAllAction extends AbstractAction {
        CollapseAllAction() {
            putValue(SMALL_ICON, IconsResource.getImageIcon("collapseall"));
            putValue(SHORT_DESCRIPTION, ATRResource.getString("production.line.collapse.all"));
            putValue(NAME, ATRResource.getString("production.line.collapse.all"));
        }

        public void actionPerformed(ActionEvent e) {
            for (ProductionBlockPanel productionPanel : productionBlockPanels) {
                productionPanel.setExpanded(false);
            }
        }
    }

    private enum Export {
        /**
         * Each constant's label and icon are resolved once, when the enum is first loaded.
         */
        ALL(ATRResource.getString("export.all"), IconsResource.getImageIcon("export.all")),
        SELECTED_BLOCK(ATRResource.getString("export.block"), IconsResource.getImageIcon("export.block")),
        SELECTED_LINE(ATRResource.getString("export.line"), IconsResource.getImageIcon("export.line"));

        private final String name;
        private final ImageIcon icon;

        Export(String name, ImageIcon icon) {
            this.name = name;
            this.icon = icon;
        }

        public String getName() {
            return name;
        }

        public ImageIcon getIcon() {
            return icon;
        }
    }

    private class ExportAction extends AbstractAction {
        /**
         * Chooses which part of the panel actionPerformed exports.
         */
        private final Export export;

        ExportAction(Export export) {
            this.export = export;
            putValue(SMALL_ICON, export.getIcon());
            putValue(SHORT_DESCRIPTION, export.getName());
            putValue(NAME, export.getName());
        }

        public void actionPerformed(ActionEvent e) {
            // The text is built on the calling thread before it is put on the clipboard.
            String exportedContent = export(export);
            StringSelection stringSelection = new StringSelection(exportedContent);
            // Replaces the current clipboard content with the exported text.
            GUIUtils.setContentInClipboard(stringSelection);
        }

        /**
         * Builds tab-separated text: a header sized for the widest block, then one line per
         * production line. Block and line exports assume a block is selected; the line export
         * takes the column count from the selected block.
         */
        String export(Export export) {
            // With no blocks, or blocks without tasks, this stays 0 and the header has only the
            // two fixed columns.
            int maxColCount = 0;
            // Read before the switch; the block and line exports use it, while export all ignores
            // it.
            ProductionBlockPanel selectedProductionBlockPanel = userTaskLabelSelectionHandler.getSelectedProductionBlockPanel();
            StringBuilder builder = new StringBuilder();
            switch (export) {
                case ALL:
                    for (ProductionBlockPanel productionBlockPanel : productionBlockPanels) {
                        exportBlock(builder, productionBlockPanel);
                        // Keeps the largest task count over all blocks, e.g. blocks with 3 and 5
                        // tasks give 5 header groups.
                        maxColCount = maxColCount < productionBlockPanel.getMaxCountTasks() ? productionBlockPanel.getMaxCountTasks() : maxColCount;
                    }
                    break;
                case SELECTED_BLOCK:
                    exportBlock(builder, selectedProductionBlockPanel);
                    maxColCount = selectedProductionBlockPanel.getMaxCountTasks();
                    break;
                case SELECTED_LINE:
                    maxColCount = selectedProductionBlockPanel.getMaxCountTasks();
                    ProductionLine selectedProductionLine = userTaskLabelSelectionHandler.getSelectedProductionLine();
                    exportLine(builder, selectedProductionLine);
                    break;
            }

            StringBuilder headerBuilder = createHeader(maxColCount);
            // The result is the header, a newline, and then the exported lines, each ending with
            // its own newline.
            return headerBuilder.append("\n").append(builder.toString()).toString();
        }

        /**
         * Two fixed columns, then per task an empty column plus nine named columns, matching the
         * layout of each exported line.
         */
        private StringBuilder createHeader(int maxColCount) {
            // Column names come from the description handler, except status and execution status,
            // which come from resources.
            MoDescriptionHandler descriptionHandler = moPanelContext.getDescriptionHandler();
            StringBuilder headerBuilder = new StringBuilder();
            headerBuilder.append(descriptionHandler.getName(PortfolioType.INSTANCE)).append("\t");
            headerBuilder.append(descriptionHandler.getName(WFProcessExecType.PRODUCTION_DATE)).append("\t");
            // Each task takes 10 columns, so a maxColCount of 2 gives 2 + 2 × 10 = 22 columns,
            // each followed by a tab.
            for (int i = 0; i < maxColCount; i++) {
                headerBuilder.append("\t"); // empty column before each task's columns
                headerBuilder.append(descriptionHandler.getName(WFTaskType.INSTANCE)).append("\t");
                headerBuilder.append(ATRResource.getString("status")).append("\t");
                headerBuilder.append(descriptionHandler.getName(UserTaskType.DUE_DATE)).append("\t");
                headerBuilder.append(descriptionHandler.getName(UserTaskType.PRIORITY)).append("\t");
                headerBuilder.append(descriptionHandler.getName(TechUserType.INSTANCE)).append("\t");
                headerBuilder.append(descriptionHandler.getName(TreatmentDefinitionType.INSTANCE)).append("\t");
                headerBuilder.append(ATRResource.getString("execution.status")).append("\t");
                headerBuilder.append(descriptionHandler.getName(UserTaskType.NOTE_TYPE_ID)).append("\t");
                headerBuilder.append(descriptionHandler.getName(WFTaskExecType.FREE_NOTE)).append("\t");
            }
            return headerBuilder;
        }

        private void exportBlock(StringBuilder builder, ProductionBlockPanel selectedProductionBlockPanel) {
            // Lines are written in the order the block returns them.
            Collection<ProductionLine> productionLines = selectedProductionBlockPanel.getProductionLines();
            for (ProductionLine productionLine : productionLines) {
                exportLine(builder, productionLine);
            }
        }

        private void exportLine(StringBuilder builder, ProductionLine productionLine) {
            List<ExportFunctor> exportFunctors = productionLine.getLine();
            for (ExportFunctor exportFunctor : exportFunctors) {
                // Each functor gives one cell and a tab follows every cell, including the last
                // one.
                builder.append(exportFunctor.export()).append("\t");
            }
            builder.append("\n");
        }
    }

    /**
     * Passes mouse events from the block panels to the shared popup menu and to the selection
     * handler.
     */
    static class PopupMenuMouseAdapter {
        private final JPopupMenu popupMenu;
        private final LabelsSelectionHandlerImpl userTaskLabelSelectionHandler;

        /**
         * The constructor is private, so only the enclosing panel creates adapters, one per
         * rebuild.
         */
        private PopupMenuMouseAdapter(JPopupMenu popupMenu, LabelsSelectionHandlerImpl userTaskLabelSelectionHandler) {
            this.popupMenu = popupMenu;
            this.userTaskLabelSelectionHandler = userTaskLabelSelectionHandler;
        }

        void showPopup(MouseEvent event) {
            // The popup opens at the click position, in the clicked component's coordinates.
            popupMenu.show(event.getComponent(), event.getX(), event.getY());
        }
        /**
         * A right click on an already selected label keeps the selection, so the popup acts on it
         * instead of toggling it off.
         */
        void clicked(ProductionBlockPanel productionBlockPanel, UserTaskLabel userTaskLabel, boolean isRightClick) {
            if(userTaskLabel.isSelected() && isRightClick) {
                return;
            }
            ProductionLine productionLine = userTaskLabel.getProductionLine();
            userTaskLabelSelectionHandler.userTaskClicked(userTaskLabel, productionLine, productionBlockPanel);
        }
        /**
         * Same rule as for tasks: a right click on the selected line keeps the selection for the
         * popup.
         */
        void clicked(ProductionBlockPanel productionBlockPanel, ProductionLine productionLine, boolean isRightClick) {
            if(productionLine.isSelected() && isRightClick) {
                return;
            }
            userTaskLabelSelectionHandler.lineClicked(productionBlockPanel, productionLine);
        }
    }

    /**
     * Keeps at most one selected task, line and block. Selecting a task also selects its line;
     * clicking the selected task again or the selected line again clears everything.
     */
    private static class LabelsSelectionHandlerImpl implements UserTaskLabelSelectionHandler {
        /**
         * Whenever selectedTaskLabel is set, selectedProductionLine is set as well, because a task
         * is only ever selected together with its line.
         */
        private ProductionBlockPanel selectedProductionBlockPanel;
        private UserTaskLabel selectedTaskLabel;
        private ProductionLine selectedProductionLine;
        /**
         * Receives the select and unselect calls of the labels and lines; the panel registers one
         * listener.
         */
        private final List<Listener> listeners = new ArrayList<>();

        public void userTaskClicked(UserTaskLabel clickedUserTaskLabel, ProductionLine clickedProductionLine, ProductionBlockPanel clickedProductionBlockPanel) {
            // A click with any part missing is ignored, so the selection stays as it was.
            if(clickedUserTaskLabel == null || clickedProductionLine == null || clickedProductionBlockPanel == null) {
                return;
            }
            // Nothing selected yet: select the task and its line together.
            if(selectedTaskLabel == null && selectedProductionLine == null && selectedProductionBlockPanel == null) {
                selectedTaskLabel = clickedUserTaskLabel;
                selectedProductionLine = clickedProductionLine;
                selectedProductionBlockPanel = clickedProductionBlockPanel;
                selectedTaskLabel.select(listeners);
                selectedProductionLine.select(listeners);
                return;
            }
            // clickedUserTaskLabel is non-null here, so this matches only when a task is selected;
            // its line is then selected too, so both unselect calls are safe to make.
            if(Objects.equals(selectedTaskLabel, clickedUserTaskLabel)) {
                selectedTaskLabel.unselect(listeners);
                selectedProductionLine.unselect(listeners);
                clearSelection();
                return;
            }
            // Same line, other task: only the task changes, the line stays selected.
            if(Objects.equals(selectedProductionLine, clickedProductionLine)) {
                // The line may be selected with no task, after a plain line click.
                if(selectedTaskLabel != null){
                    selectedTaskLabel.unselect(listeners);
                }
                clickedUserTaskLabel.select(listeners);
                selectedTaskLabel = clickedUserTaskLabel;
                // The block is updated as well, though a line stays in the same block.
                selectedProductionBlockPanel = clickedProductionBlockPanel;
                return;
            }
            // Different line: drop the old task and line before selecting the new ones.
            if(selectedProductionLine != null){
                selectedProductionLine.unselect(listeners);
            }
            if(selectedTaskLabel != null){
                selectedTaskLabel.unselect(listeners);
            }
            clickedUserTaskLabel.select(listeners);
            clickedProductionLine.select(listeners);
            selectedTaskLabel = clickedUserTaskLabel;
            selectedProductionLine = clickedProductionLine;
            selectedProductionBlockPanel = clickedProductionBlockPanel;
        }

        public void lineClicked(ProductionBlockPanel clickedProductionBlockPanel, ProductionLine clickedProductionLine) {
            // First line selection; no task is selected along with it.
            if (selectedProductionLine == null) {
                selectedProductionLine = clickedProductionLine;
                selectedProductionLine.select(listeners);
                selectedProductionBlockPanel = clickedProductionBlockPanel;
                return;
            }
            // Clicking the selected line again clears the line, any task on it and the block.
            if(Objects.equals(selectedProductionLine, clickedProductionLine)) {
                selectedProductionLine.unselect(listeners);
                if(selectedTaskLabel != null){
                    selectedTaskLabel.unselect(listeners);
                }
                clearSelection();
                return;
            }
            // Switching lines drops any selected task, as it belongs to the old line.
            if(selectedTaskLabel != null){
                selectedTaskLabel.unselect(listeners);
            }
            // The old task is dropped, so no task stays selected on the new line.
            selectedTaskLabel = null;
            selectedProductionLine.unselect(listeners);
            clickedProductionLine.select(listeners);
            selectedProductionLine = clickedProductionLine;
            selectedProductionBlockPanel = clickedProductionBlockPanel;
        }

        public ProductionBlockPanel getSelectedProductionBlockPanel() {
            return selectedProductionBlockPanel;
        }

        public ProductionLine getSelectedProductionLine() {
            return selectedProductionLine;
        }

        public UserTaskLabel getSelectedTask() {
            return selectedTaskLabel;
        }

        /**
         * Null when no block is selected; otherwise the portfolio object the block was built with,
         * which may itself be null.
         */
        public ManagedObject getSelectedPortfMo() {
            if(selectedProductionBlockPanel != null) {
                return selectedProductionBlockPanel.getPortfMo();
            }
            return null;
        }

        /**
         * Only forgets the references; it does not unselect the labels or notify listeners.
         */
        public void clearSelection() {
            // Called by refresh before the old labels are discarded, so nothing points at labels
            // that are no longer shown.
            selectedTaskLabel = null;
            selectedProductionLine = null;
            selectedProductionBlockPanel = null;
        }

        void addSelectionListener(Listener listener) {
            // Listeners are kept in the order added and are never removed.
            listeners.add(listener);
        }
    }
}
