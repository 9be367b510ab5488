/*
 * Provides a Swing editor for the phases and tasks of one process template. The left side shows a
 * tree of phases and their tasks; the right side shows a card with the detail editors for the
 * selected phase or task. Every edit is written straight into the shared moSet, and update and
 * deletion listeners keep the tree, tooltips and parameter panel in step. Task positions form one
 * sequence across the whole template, so moves, creations and deletions renumber or reassign
 * positions across phase boundaries. A new task is drafted in a separate local moSet inside a
 * modal dialog and copied into the shared set only once it is confirmed.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.panels.workflow.process.utils.PhaseAssocType;
import com.brabetor.attrib.client.panels.workflow.process.utils.SequenceRenderer;
import com.brabetor.attrib.client.panels.workflow.process.utils.SequenceRootType;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.components.lg.LgTableBuilder;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.client.workflow.WorkflowTaskPanelRespository;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.InterceptorMoSet;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.ManagedObjectBuilder;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSetBuilder;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.mo.comparators.MoFieldComparator;
import com.brabetor.core.mo.hierarchy.HierarchyManager;
import com.brabetor.core.mo.hierarchy.HierarchyManagerBuilder;
import com.brabetor.core.mo.listeners.MoDeletionListener;
import com.brabetor.core.mo.listeners.MoUpdateListener;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.gui.GUIGridPanelBuilder;
import com.brabetor.gui.GUISplitPanelBuilder;
import com.brabetor.gui.GuiTabbedPanelBuilder;
import com.brabetor.gui.action.CustomAbstractAction;
import com.brabetor.gui.label.AlertLabel;
import com.brabetor.gui.mo.JButtonBuilder;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoButtonBuilder;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.JMoLabel;
import com.brabetor.gui.mo.combo.JMoComboBox;
import com.brabetor.gui.mo.field.JMoTextField;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.JMoTreeBuilder;
import com.brabetor.gui.mo.jtree.JMoTreePanel;
import com.brabetor.gui.mo.jtree.JMoTreeState;
import com.brabetor.gui.mo.model.MoSelectionComboModel;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.gui.mo.model.SelectionChange;
import com.brabetor.gui.mo.panel.EditablePanel;
import com.brabetor.gui.mo.utils.JComponentUtils;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionInstances;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionLgType;
import com.brabetor.metamodel.functions.treatment.TreatmentDefinitionType;
import com.brabetor.metamodel.tech.TechUserType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TTaskCategoryType;
import com.brabetor.metamodel.workflow.WFPhaseLgType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskLgType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.metamodel.workflow.roles.WFRoleTypeType;
import com.brabetor.metamodel.workflow.utils.CategoryTreatmentDefLinkType;
import com.brabetor.resources.IconsResource;
import com.brabetor.treatments.taskFunctor.BrabetorTaskFunctorRepository;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.border.TitledBorder;
import javax.swing.tree.TreePath;

import org.jetbrains.annotations.NotNull;

/**
 * Implements EditablePanel, but isModified and commit cover only the message acknowledgment tab;
 * every other edit in this panel is applied to moSet as it happens.
 */
class SequenceEditionPanel extends JPanel implements EditablePanel
{
    /**
     * Shared width and height for the task name, code and treatment label, so these three editors
     * line up in the task information grid.
     */
    private static final Dimension TEXT_BOX_DIMENSION = new Dimension(330, 20);

    /**
     * Card names for detailPanel. EMPTY is shown at start-up and whenever the phase or task
     * selection is cleared.
     */
    private static final String PHASE = "PHASE";
    private static final String TASK = "TASK";
    private static final String EMPTY = "EMPTY";

    /**
     * The template being edited. Its ID selects which phases belong to this editor, and its
     * TEMPLATE_TYPE_ID decides which portfolio-only fields appear and which task functors apply.
     */
    private final ManagedObject processTemplateMo;

    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final MoDescriptionHandler descriptionHandler;

    /**
     * When true, the editors are built read-only and the create and delete actions stay disabled
     * whatever enable state they are given.
     */
    private final boolean rightReadOnly;
    private final MoAccess moAccess;

    /**
     * Synthetic root object put into moSet by createSequenceTreePanel; each phase of the template
     * is attached to it through a PhaseAssocType association.
     */
    private ManagedObject rootMo;
    /**
     * Builds the root, phase and task hierarchy from moSet. It must be reset after phases or tasks
     * are added, removed or moved, which refreshTree does.
     */
    private HierarchyManager hierarchyManager;
    private JMoTree moTree;
    private JMoEditorFactory editorFactory;

    /**
     * cardLayout and detailPanel are created in createDetailPanel and switched by the selection
     * listeners.
     */
    private CardLayout cardLayout;
    private JPanel detailPanel;
    private JButton deleteButton;

    /**
     * Title border of the task information panel; translateTaskName sets it to the display string
     * of the selected task.
     */
    private TitledBorder titledTaskInfosBorder;
    private JPanel taskInfosPanel;

    /**
     * Holds the treatment-specific parameter editor of the selected task. It is emptied and
     * rebuilt on every task selection.
     */
    private JPanel parametersPanel;
    private CustomAbstractAction deleteTaskOrPhaseAction;
    /**
     * Wrapper handed to the current specialized parameter panel. Keeping it lets
     * updateParameterPanel remove every listener that panel added before a new one is built.
     */
    private InterceptorMoSet interceptorMoSet;
    /**
     * Bottom status line carrying a fixed informational message set in createLayout.
     */
    private final AlertLabel alertLabel = new AlertLabel();
    private TaskMessageLevelManagementPanel messageManagementPanel;

    SequenceEditionPanel(ManagedObject processTemplateMo, MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler, boolean rightReadOnly, MoAccess moAccess)
    {
        this.processTemplateMo = processTemplateMo;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.descriptionHandler = descriptionHandler;
        this.rightReadOnly = rightReadOnly;
        this.moAccess = moAccess;
        // The layout must be built first: the listeners registered next use cardLayout, moTree,
        // deleteButton and messageManagementPanel, which exist only after createLayout.
        createLayout();
        initListeners();
    }

    /**
     * Registers, in order, the selection listeners that switch detail cards, the deletion
     * listeners that rebuild the tree, the position listeners that re-sort the whole tree, and the
     * name listeners that redraw a single node. WFTaskType updates reach three listeners.
     */
    private void initListeners()
    {
        selectionHandler.addListener(WFPhaseType.INSTANCE, createPhaseMoSingleSelectionListener());
        selectionHandler.addListener(WFTaskType.INSTANCE, createTaskMoSingleSelectionListener());

        // Each deletion of a phase or task, including one made outside this panel, triggers a full
        // refreshTree.
        moSet.addPostDeletionChangeListener(WFPhaseType.INSTANCE, new DeletionListener());
        moSet.addPostDeletionChangeListener(WFTaskType.INSTANCE, new DeletionListener());
        // A change to a position field can reorder siblings, so these listeners refresh from the
        // root rather than from the changed node.
        moSet.addUpdateChangeListener(WFPhaseType.INSTANCE, new UpdateGlobalTreeListener(new Field[] { WFPhaseType.PHASE_POSITION }));
        moSet.addUpdateChangeListener(WFTaskType.INSTANCE, new UpdateGlobalTreeListener(new Field[] { WFTaskType.TASK_POSITION }));

        // Keeps the backup user and backup role consistent with the primary user and role.
        moSet.addUpdateChangeListener(WFTaskType.INSTANCE, createTaskMoUpdateListener());
        // A name change only alters how one node is labelled, so these listeners redraw just that
        // node. The Lg types cover the translated names.
        moSet.addUpdateChangeListener(WFPhaseType.INSTANCE, new UpdateLocalTreeListener(new Field[] { WFPhaseType.NAME }));
        moSet.addUpdateChangeListener(WFPhaseLgType.INSTANCE, new UpdateLocalTreeListener(new Field[] { WFPhaseLgType.NAME }));
        moSet.addUpdateChangeListener(WFTaskType.INSTANCE, new UpdateLocalTreeListener(new Field[] { WFTaskType.NAME }));
        moSet.addUpdateChangeListener(WFTaskLgType.INSTANCE, new UpdateLocalTreeListener(new Field[] { WFTaskLgType.NAME }));
    }

    /**
     * The listener gets the updated object, the field and the new value. Only DEFAULT_USER_ID and
     * ROLE_ID changes touch data; every other update only repaints the tree.
     */
    @NotNull
    private MoUpdateListener createTaskMoUpdateListener()
    {
        return (mo, field, value) -> {
            if (field.equals(WFTaskType.DEFAULT_USER_ID)) {
                Integer currentBackupId = mo.get(WFTaskType.DEFAULT_BACKUP_ID);
                // The backup is cleared when the primary is removed or becomes the same as the
                // backup. For example, setting default user 7 while the backup is 7 sets the
                // backup to null.
                if (value == null || value.equals(currentBackupId)) {
                    moSet.update(mo.getKey(), WFTaskType.DEFAULT_BACKUP_ID, null);
                }
                // The users are reset to their own current content, so the data stay the same.
                // This follows every default-user change, and that field is the one
                // BackupCantBeTheSameUserFilter reads.
                moSet.reset(new ObjectType[] { TechUserType.INSTANCE }, moSet.getAll(TechUserType.INSTANCE));
            }
            if (field.equals(WFTaskType.ROLE_ID)) {
                Integer currentBackupId = mo.get(WFTaskType.BACKUP_ROLE_ID);
                if (value == null || value.equals(currentBackupId)) {
                    moSet.update(mo.getKey(), WFTaskType.BACKUP_ROLE_ID, null);
                }
                // Same pattern for roles: the role list is reset with its current content after
                // each ROLE_ID change, which BackupRoleCantBeTheSameRoleFilter reads.
                moSet.reset(new ObjectType[] { WFRoleTypeType.INSTANCE }, moSet.getAll(WFRoleTypeType.INSTANCE));
            }
            // moTree is null while createLayout is still running, so the repaint is skipped in
            // that window.
            if (moTree != null) {
                moTree.repaint();
            }
        };
    }

    /**
     * On task selection the parameter panel and message panel are rebuilt before the TASK card is
     * shown. The tooltip and border title then follow the new task's name.
     */
    @NotNull
    private MoSingleSelectionListener createTaskMoSingleSelectionListener()
    {
        return taskMo -> {
            if (taskMo == null) {
                cardLayout.show(detailPanel, EMPTY);
            } else {
                // Must run before the card is shown so the parameters tab already holds the editor
                // for this task.
                updateParameterPanel(taskMo);
                messageManagementPanel.updateSelection(taskMo);
                cardLayout.show(detailPanel, TASK);
                updateToolTips(taskMo.get(WFTaskType.NAME));
                translateTaskName();
            }
        };
    }

    /**
     * Phase selection only switches the card and the delete tooltip, because the phase editors are
     * bound through selectionHandler.
     */
    @NotNull
    private MoSingleSelectionListener createPhaseMoSingleSelectionListener()
    {
        return phaseMo -> {
            if (phaseMo == null) {
                cardLayout.show(detailPanel, EMPTY);
            } else {
                cardLayout.show(detailPanel, PHASE);
                updateToolTips(phaseMo.get(WFPhaseType.NAME));
            }
        };
    }

    /**
     * Lets other panels select a phase or task by key. It relies on the tree built during
     * construction.
     */
    void forceNodeSelection(Key moKey)
    {
        moTree.select(moKey);
    }

    /**
     * Shows the object name in both the delete button tooltip and the popup delete action, e.g.
     * "<Remove text> 'Phase 1'".
     */
    private void updateToolTips(String name)
    {
        String text = ATRResource.getString("button.Remove") + " '" + name + "'";
        deleteButton.setToolTipText(text);
        deleteTaskOrPhaseAction.putValue(Action.NAME, text);
        deleteTaskOrPhaseAction.putValue(Action.SHORT_DESCRIPTION, text);
    }

    /**
     * Builds a horizontal split with the sequence tree on the left and the detail cards on the
     * right, the divider starting at 300 pixels. editorFactory must exist first because both sides
     * use it.
     */
    private void createLayout()
    {
        editorFactory = new JMoEditorFactory(moSet, selectionHandler, descriptionHandler, rightReadOnly);
        // The alert label gets a fixed information message once; nothing in this class changes it
        // afterwards.
        alertLabel.info(ATRResource.getString("workflow.task.filtered"));

        JSplitPane splitPane = GUISplitPanelBuilder.initHorizontal()
            .setLeft(createSequenceTreePanel())
            .setRight(createDetailPanel())
            .setDividerLocation(300)
            .getSplitPane();

        setLayout(new BorderLayout());
        add(splitPane, BorderLayout.CENTER);
        add(alertLabel, BorderLayout.SOUTH);
    }

    /**
     * Three cards share one area: phase editors, task tabs, and a blank panel for no selection.
     */
    private JComponent createDetailPanel()
    {
        cardLayout = new CardLayout();
        detailPanel = new JPanel(cardLayout);
        detailPanel.add(createPhaseDetailPanel(), PHASE);
        detailPanel.add(createTaskDetailPanel(), TASK);
        detailPanel.add(new JPanel(), EMPTY);
        cardLayout.show(detailPanel, EMPTY);
        detailPanel.setBorder(BorderFactory.createTitledBorder(""));
        return detailPanel;
    }

    /**
     * The task card is a tabbed pane: information with the translations table, dependencies,
     * condition, parameters and message acknowledgment.
     */
    private Component createTaskDetailPanel()
    {
        JPanel lgTable = LgTableBuilder.init(WFTaskType.INSTANCE, moSet, selectionHandler, descriptionHandler, rightReadOnly).getWithShowHide(this);
        lgTable.setName("taskLgTable");
        final JPanel infoPanel = GUIGridPanelBuilder.init()
            .add(createTaskInfos()).newRow()
            .add(lgTable, 4, false).newRow()
            .getFilledPanel();

        return GuiTabbedPanelBuilder.initHorizontal()
            .add(ATRResource.getString("workflow.task.information"), new JScrollPane(infoPanel))
            .add(ATRResource.getString("check.dependencies"), createAcceptanceLevelPanel())
            .add(descriptionHandler.getName(WFTaskType.TASK_CONDITION), createConditionPanel())
            .add(ATRResource.getString("workflow.task.parameters"), createParametersPanel())
            .add(ATRResource.getString("message.acknowledgment"), createMessagesManagementPanel())
            .getPanel();
    }

    /**
     * Starts empty; its content is supplied per task by updateParameterPanel.
     */
    private JPanel createParametersPanel()
    {
        parametersPanel = new JPanel(new BorderLayout());
        parametersPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("workflow.task.parameters")));
        return parametersPanel;
    }

    /**
     * The message panel is kept in a field because isModified, commit and the task selection
     * listener delegate to it.
     */
    private JPanel createMessagesManagementPanel()
    {
        final MoPanelContext panelContext = MoPanelContextBuilder.init(moAccess, moSet)
            .withMoSelectionHandler(selectionHandler)
            .withReadOnly(rightReadOnly)
            .getPanelContext();
        messageManagementPanel = new TaskMessageLevelManagementPanel(panelContext);
        return messageManagementPanel;
    }

    /**
     * Lays out the task fields. Role, backup role, deadline and priority ID appear only for
     * portfolio templates. Both backup combos are built either way, but the role combo is placed
     * only in the portfolio case.
     */
    private JPanel createTaskInfos()
    {
        final JMoTextField nameField = (JMoTextField)editorFactory.getEditor(WFTaskType.NAME);
        final JMoTextField codeField = (JMoTextField)editorFactory.getEditor(WFTaskType.CODE);
        final JMoLabel functionNameLabel = editorFactory.getJMoLabel(WFTaskType.TREATMENT_ID);

        GUIGridPanelBuilder builder = GUIGridPanelBuilder.init()
            .add(descriptionHandler.getName(WFTaskType.NAME), nameField, 5)
            .newRow()
            .add(descriptionHandler.getName(WFTaskType.CODE), codeField, 5)
            .newRow()
            .add(editorFactory.getLabel(WFTaskType.DESCRIPTION))
            .add(createDescriptionTxt(WFTaskType.DESCRIPTION), 5)
            .newRow()
            .add(descriptionHandler.getName(WFTaskType.TREATMENT_ID), functionNameLabel, 4)
            .insertSeparator(ATRResource.getString("workflow.task.info"), 20)
            .add(editorFactory, WFTaskType.DEFAULT_USER_ID);
        if (isPortfolioTemplate()) {
            builder.add(editorFactory, WFTaskType.ROLE_ID);
        }
        // Each backup combo gets a filter that leaves out the primary user or role of the selected
        // task, so a task cannot pick the same one twice.
        final JMoComboBox defaultBackupUser = (JMoComboBox)editorFactory.getEditor(WFTaskType.DEFAULT_BACKUP_ID, true, new BackupCantBeTheSameUserFilter(), true);
        final JMoComboBox defaultBackupRole = (JMoComboBox)editorFactory.getEditor(WFTaskType.BACKUP_ROLE_ID, true, new BackupRoleCantBeTheSameRoleFilter(), true);
        builder.newRow()
            .add(editorFactory.getLabel(WFTaskType.DEFAULT_BACKUP_ID))
            .add(defaultBackupUser);
        if (isPortfolioTemplate()) {
            builder.add(editorFactory.getLabel(WFTaskType.BACKUP_ROLE_ID)).add(defaultBackupRole);
        }
        builder.newRow()
            .add(editorFactory, WFTaskType.DEFAULT_EXEC_DURATION);

        if (isPortfolioTemplate()) {
            builder.add(editorFactory, WFTaskType.DEADLINE_ID);
        }

        builder.newRow()
            .add(editorFactory, WFTaskType.DEFAULT_PRIORITY);
        if (isPortfolioTemplate()) {
            builder.add(editorFactory, WFTaskType.PRIORITY_ID);
        }

        builder.newRow()
            .add(editorFactory, WFTaskType.ALLOW_USER_DEADLINE_UPDATE)
            .newRow()
            .add(editorFactory, WFTaskType.START_DELAY)
            .insertSeparator(ATRResource.getString("workflow.task.others"), 20)
            .add(editorFactory, WFTaskType.DEFAULT_NOTE_TYPE_ID)
            .newRow()
            .add(editorFactory, WFTaskType.GENERATE_KPI)
            .newRow()
            .add(editorFactory, WFTaskType.RETRY_LEVEL_ID, false);

        taskInfosPanel = builder.getFilledPanel();

        // Sizes are set after getFilledPanel and match TEXT_BOX_DIMENSION for all three fields.
        nameField.setMinimumSize(TEXT_BOX_DIMENSION);
        nameField.setPreferredSize(TEXT_BOX_DIMENSION);

        codeField.setMinimumSize(TEXT_BOX_DIMENSION);
        codeField.setPreferredSize(TEXT_BOX_DIMENSION);

        functionNameLabel.setMinimumSize(TEXT_BOX_DIMENSION);
        functionNameLabel.setPreferredSize(TEXT_BOX_DIMENSION);

        // The border starts untitled; translateTaskName fills in the title once a task is
        // selected.
        titledTaskInfosBorder = BorderFactory.createTitledBorder("");
        taskInfosPanel.setBorder(titledTaskInfosBorder);
        taskInfosPanel.setName("taskInfosPanel");

        return taskInfosPanel;
    }

    /**
     * The condition editor is scrollable because its content size depends on the template.
     */
    private JScrollPane createConditionPanel()
    {
        return new JScrollPane(new TaskConditionPanel(processTemplateMo, moAccess, moSet, selectionHandler, rightReadOnly));
    }

    private boolean isPortfolioTemplate()
    {
        // equals on the boxed constant keeps this null-safe: a template with no type id is not
        // treated as a portfolio template.
        return Integer.valueOf(TProcessTemplateTypeType.PORTFOLIO_DATA).equals(processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID));
    }

    /**
     * Sets the task panel border to the display string of the last selected task, or to an empty
     * title when none is selected. It also runs from the update listeners after every field
     * change.
     */
    private void translateTaskName()
    {
        String nameTranslated = "";
        final MoStringifier stringifier = descriptionHandler.getStringifier(WFTaskType.INSTANCE);
        final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(WFTaskType.INSTANCE);
        if (lastSelectedMo != null) {
            nameTranslated = stringifier.toString(lastSelectedMo, moSet);
        }
        titledTaskInfosBorder.setTitle(nameTranslated);
        // updateUI makes the panel redraw with the new border title.
        taskInfosPanel.updateUI();
    }

    /**
     * The dependencies tab is built by AcceptanceHelper, which this panel also calls after every
     * move, create and delete to keep acceptance links in line with positions.
     */
    private JPanel createAcceptanceLevelPanel()
    {
        return AcceptanceHelper.createPanel(moSet, descriptionHandler, selectionHandler, rightReadOnly, this, processTemplateMo);
    }

    /**
     * Phase card: name and description editors above the translations table.
     */
    private Component createPhaseDetailPanel()
    {
        JPanel lgTable = LgTableBuilder.init(WFPhaseType.INSTANCE, moSet, selectionHandler, descriptionHandler, rightReadOnly).getWithShowHide(this);
        lgTable.setName("phaseLgTable");
        final JPanel characPanel = GUIGridPanelBuilder.init()
            .add(editorFactory, WFPhaseType.NAME)
            .newRow()
            .add(editorFactory.getLabel(WFPhaseType.DESCRIPTION))
            .add(createDescriptionTxt(WFPhaseType.DESCRIPTION), 3)
            .getFilledPanel();
        characPanel.setBorder(BorderFactory.createTitledBorder(ATRResource.getString("characteristics.label")));

        return GUIGridPanelBuilder.init()
            .add(characPanel).newRow()
            .add(lgTable, 4, false)
            .getFilledPanel();
    }

    /**
     * Description editors are fixed at 150 by 50 pixels by setting the minimum, maximum and
     * preferred size alike.
     */
    private JComponent createDescriptionTxt(StringField fieldDesc)
    {
        final JComponent descriptionTxt = editorFactory.getEditor(fieldDesc);
        descriptionTxt.setMinimumSize(new Dimension(150, 50));
        descriptionTxt.setMaximumSize(new Dimension(150, 50));
        descriptionTxt.setPreferredSize(new Dimension(150, 50));
        return descriptionTxt;
    }

    /**
     * Builds the tree and its toolbar. The hierarchy goes from root to phases through the
     * association type and from phase to tasks through PHASE_ID, with children sorted by
     * PHASE_POSITION and TASK_POSITION.
     */
    private JPanel createSequenceTreePanel()
    {
        // The root object carries the display name of the template type and is the only
        // SequenceRootType object kept in moSet.
        rootMo = SequenceRootType.createRoot(descriptionHandler.getName(WFProcessTemplateType.INSTANCE));

        moSet.reset(new ObjectType[] { SequenceRootType.INSTANCE }, Collections.singletonList(rootMo));

        // Associations must exist before the hierarchy is built, otherwise the root would have no
        // phase children.
        createAssociations();
        hierarchyManager = HierarchyManagerBuilder.init(moSet)
            .declare(SequenceRootType.ID, WFPhaseType.ID, PhaseAssocType.ROOT_ID, PhaseAssocType.ASSOCIATION_ID)
            .declare(WFPhaseType.ID, WFTaskType.PHASE_ID)
            .registerSorter(SequenceRootType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(WFPhaseType.PHASE_POSITION))
            .registerSorter(WFPhaseType.INSTANCE, new HierarchyManagerBuilder.SimpleFieldSorter(WFTaskType.TASK_POSITION))
            .get(rootMo);

        final DefaultMoTreeModel defaultMoTreeModel = new DefaultMoTreeModel(hierarchyManager);
        final JMoTreeBuilder jMoTreeBuilder = JMoTreeBuilder.init(defaultMoTreeModel, moSet, selectionHandler, descriptionHandler, rightReadOnly);
        final SequenceRenderer renderer = new SequenceRenderer(processTemplateMo);
        jMoTreeBuilder.useObjectTypeRenderer(WFPhaseType.INSTANCE, renderer);
        jMoTreeBuilder.useObjectTypeRenderer(WFTaskType.INSTANCE, renderer);

        JMoTreePanel treePanel = jMoTreeBuilder.getTreePanel();
        treePanel.setName("sequenceTreePanel");
        moTree = treePanel.getTree();

        // The synthetic root is hidden, so phases appear as top-level nodes with their own expand
        // handles.
        moTree.setRootVisible(false);
        moTree.setShowsRootHandles(true);
        moTree.setName("sequenceTree");

        // Tells the model the whole tree changed so it reads the hierarchy that was just built.
        defaultMoTreeModel.allTreeChanged();

        treePanel.addButton(createNewPhaseButton());
        treePanel.addButton(createNewTaskButton());
        treePanel.addButton(createDeleteButton());
        treePanel.addButton(createMoveTaskUpButton());
        treePanel.addButton(createMoveTaskDownButton());
        treePanel.addSeparator();
        // Buttons are added before expandAll; after this, every phase initially shows its tasks.
        treePanel.expandAll();

        final JMoPopupMenu popupMenu = moTree.getPopupMenu();
        addActions(popupMenu);
        return treePanel;
    }

    /**
     * The popup menu gets create and delete actions. The setEnabled calls pass false, but the
     * overrides enable them whenever the panel is not read-only.
     */
    private void addActions(JMoPopupMenu popupMenu)
    {
        CreateTaskAction createTaskAction = new CreateTaskAction();
        popupMenu.addAction(createTaskAction);
        createTaskAction.setEnabled(false);
        deleteTaskOrPhaseAction = new DeleteTaskOrPhaseAction();
        popupMenu.addAction(deleteTaskOrPhaseAction);
        deleteTaskOrPhaseAction.setEnabled(false);
    }

    /**
     * Moves the selected task one step later in the global order, either within its phase or into
     * the next phase.
     */
    private JButton createMoveTaskDownButton()
    {
        return editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(new ObjectType[] { WFTaskType.INSTANCE })
            .withSelectionHandler(selectionHandler)
            .withActionFunctor(selectedMo -> SequenceEditionPanel.this.moveDown(selectedMo))
            .withIcon(IconsResource.getImageIcon("down.icon"))
            .withName("moveDown")
            .withTooltip(ATRResource.getString("workflow.task.move.down")));
    }

    private JButton createMoveTaskUpButton()
    {
        return editorFactory.getJMoButton(JMoButtonBuilder.initWithObjectType(new ObjectType[] { WFTaskType.INSTANCE })
            .withSelectionHandler(selectionHandler)
            .withActionFunctor(selectedMo -> SequenceEditionPanel.this.moveUp(selectedMo))
            .withIcon(IconsResource.getImageIcon("up.icon"))
            .withName("moveUp")
            .withTooltip(ATRResource.getString("workflow.task.move.up")));
    }

    /**
     * Positions are global across the template. For example, with A holding tasks 0 and 1 and B
     * holding task 2, moving task 1 down first just moves it into B at position 1; a second move
     * down swaps it with task 2.
     */
    private void moveDown(ManagedObject taskMo)
    {
        final Integer currentPosition = taskMo.get(WFTaskType.TASK_POSITION);
        final List<ManagedObject> taskMos = getTasksOfCurrentTemplate(moSet, processTemplateMo);
        // The last task has position size - 1 when positions are contiguous from zero, as
        // recomputePositions keeps them.
        if (currentPosition == (taskMos.size() - 1)) {
            // cannot move down more
            return;
        }
        final int nextPosition = currentPosition + 1;
        // Exactly one task must hold the next position; zero or several matches leave everything
        // unchanged.
        final List<ManagedObject> nextMos = MoUtils.filter(taskMos, new MoFieldFilter(WFTaskType.TASK_POSITION, nextPosition));
        if (nextMos.size() != 1) {
            return;
        }
        final ManagedObject nextTaskMo = nextMos.get(0);
        Integer nextPhaseId = nextTaskMo.get(WFTaskType.PHASE_ID);
        Integer phaseId = taskMo.get(WFTaskType.PHASE_ID);
        // The same phase means a plain swap of the two positions. A different phase means only the
        // phase changes, keeping the position, so the task becomes the first task of the next
        // phase.
        if (nextPhaseId.equals(phaseId)) {
            moSet.update(taskMo.getKey(), WFTaskType.TASK_POSITION, nextPosition);
            moSet.update(nextTaskMo.getKey(), WFTaskType.TASK_POSITION, currentPosition);
        } else {
            moSet.update(taskMo.getKey(), WFTaskType.PHASE_ID, nextPhaseId);
        }

        // Acceptance links are updated with the list read before the move.
        AcceptanceHelper.updateAcceptanceLinkAfterMoveDown(moSet, taskMo, taskMos);

        refreshTree();
    }

    /**
     * Mirror of moveDown: it swaps with the previous task inside a phase or, across a phase
     * boundary, moves the task into the previous phase as its last task.
     */
    private void moveUp(ManagedObject taskMo)
    {
        final Integer currentPosition = taskMo.get(WFTaskType.TASK_POSITION);
        // Position 0 is the first task of the whole template, so there is nothing earlier to move
        // to.
        if (currentPosition == 0) {
            // cannot move up more
            return;
        }
        final int previousPosition = currentPosition - 1;
        final List<ManagedObject> taskMos = getTasksOfCurrentTemplate(moSet, processTemplateMo);
        final List<ManagedObject> previousMos = MoUtils.filter(taskMos, new MoFieldFilter(WFTaskType.TASK_POSITION, previousPosition));
        if (previousMos.size() != 1) {
            return;
        }
        final ManagedObject previousTaskMo = previousMos.get(0);
        Integer previousPhaseId = previousTaskMo.get(WFTaskType.PHASE_ID);
        Integer phaseId = taskMo.get(WFTaskType.PHASE_ID);
        if (previousPhaseId.equals(phaseId)) {
            moSet.update(taskMo.getKey(), WFTaskType.TASK_POSITION, previousPosition);
            moSet.update(previousTaskMo.getKey(), WFTaskType.TASK_POSITION, currentPosition);
        } else {
            moSet.update(taskMo.getKey(), WFTaskType.PHASE_ID, previousPhaseId);
        }

        AcceptanceHelper.updateAcceptanceLinkAfterMoveUp(moSet, taskMo, taskMos);

        refreshTree();
    }

    /**
     * Collects every task of the template by first gathering the IDs of its phases, then keeping
     * the tasks whose PHASE_ID is one of them. The order of the result comes from moSet, not from
     * positions.
     */
    static List<ManagedObject> getTasksOfCurrentTemplate(MoSet moSet, ManagedObject templateMo)
    {
        final List<ManagedObject> phaseMos = moSet.getAll(WFPhaseType.INSTANCE, new MoFieldFilter(WFPhaseType.TEMPLATE_ID, templateMo.get(WFProcessTemplateType.ID)));
        final List<Integer> phaseIds = MoUtils.getValues(phaseMos, WFPhaseType.ID);
        return moSet.getAll(WFTaskType.INSTANCE, mo -> phaseIds.contains(mo.get(WFTaskType.PHASE_ID)));
    }

    /**
     * Enabled for a selected phase or task; with a task selected, the new task goes into that
     * task's phase.
     */
    private JButton createNewTaskButton()
    {
        final JButton addTaskButton = editorFactory.getJMoButton(IconsResource.getImageIcon("button-new"), new ObjectType[] { WFPhaseType.INSTANCE, WFTaskType.INSTANCE },
            selectionHandler,
            selectedMo -> SequenceEditionPanel.this.createTask(selectedMo), JMoButton.Functor.NULL);
        addTaskButton.setName("addTask");
        addTaskButton.setToolTipText(ATRResource.getString("workflow.task.add") + "...");
        return addTaskButton;
    }

    /**
     * Gets the target phase from the selected object, runs the creation dialog, and selects the
     * new task in the tree on success.
     */
    private void createTask(ManagedObject mo)
    {
        // mo = task || phase
        Integer phaseId;
        if (mo.getObjectType().equals(WFTaskType.INSTANCE)) {
            phaseId = mo.get(WFTaskType.PHASE_ID);
        } else {
            // phase mo
            phaseId = mo.get(WFPhaseType.ID);
        }

        final ManagedObject taskMo = addTaskInPhase(phaseId);

        // A null result means the dialog was cancelled, so the selection is forced back to the
        // object the user started from.
        if (taskMo == null) {
            selectionHandler.forceSelect(mo);
        } else {
            refreshTree();
            // The tree is refreshed first so the new task's node exists before its path is looked
            // up and selected.
            final TreePath selectedPath = moTree.getModel().getSwingPath(taskMo.getKey());
            moTree.setSelectionPath(selectedPath);
            selectionHandler.forceSelect(taskMo);
        }
    }

    /**
     * Drafts a task in a separate moSet so nothing reaches the shared set until the dialog is
     * confirmed with all mandatory fields set. It returns the created task, or null on cancel or
     * close.
     */
    private ManagedObject addTaskInPhase(Integer phaseId)
    {
        // Uses a separate selection handler so the dialog's editors do not change the main panel's
        // selection.
        final MoSelectionHandler localSelectionHanlder = new MoSelectionHandler();
        Integer id = moAccess.getNextId(WFTaskType.INSTANCE, 1);
        final Key key = KeyBuilder.createSingle(WFTaskType.INSTANCE, id);
        final List<ManagedObject> tasksOfCurrentTemplate = getTasksOfCurrentTemplate(moSet, processTemplateMo);
        // The draft gets the highest position plus one, or 0 in an empty template, so it sorts
        // last within its phase until recomputePositions renumbers.
        Integer lastPosition = MoUtils.getMax(tasksOfCurrentTemplate, WFTaskType.TASK_POSITION);
        Integer newPosition = 0;
        if (lastPosition != null) {
            newPosition = lastPosition + 1;
        }

        // The local set holds only what the dialog needs: treatment definitions, their
        // translations, task categories and category-treatment links.
        final MoSet localMoSet = MoSetBuilder.init(moSet.getCurrentLocale())
            .addAll(moSet.getAll(TreatmentDefinitionType.INSTANCE))
            .addAll(moSet.getAll(TreatmentDefinitionLgType.INSTANCE))
            .addAll(TTaskCategoryType.INSTANCE.getInitialMos())
            .addAll(moSet.getAll(CategoryTreatmentDefLinkType.INSTANCE))
            .getMoSet();

        ManagedObject taskMo = createTaskMo(phaseId, key, newPosition, localMoSet);

        final JPanel panel = createTaskPanel(localSelectionHanlder, localMoSet, taskMo);

        String title = descriptionHandler.getName(WFTaskType.INSTANCE);

        // The dialog reopens until the user confirms with every mandatory field set, or cancels.
        while (true) {
            localSelectionHanlder.forceSelect(taskMo);
            final JOptionPane opt = new JOptionPane(panel, JOptionPane.PLAIN_MESSAGE, JOptionPane.OK_CANCEL_OPTION);
            JDialog dialog = opt.createDialog(this, title);
            opt.selectInitialValue();
            dialog.setVisible(true);
            dialog.dispose();

            // Checked before the cancel test, but the result is used only when OK was pressed.
            final boolean checkMandatoryFields = checkMandatoryFields(taskMo);

            // Only OK_CANCEL_OPTION's OK result equals 0; Cancel or closing the window gives
            // another value, and the draft is discarded.
            if (!Integer.valueOf(0).equals(opt.getValue())) {
                return null;
            }

            // Example: A holds tasks 0 and 1, B holds task 2; a draft in A gets position 3, and
            // renumbering orders A's tasks as 0, 1, 2 and moves B's task to 3.
            if (checkMandatoryFields) {
                final ManagedObject realTaskMo = copyInRealMoSet(taskMo);
                // Renumbering must happen after the copy so the new task is included in it.
                recomputePositions(null);
                createTaskParam(realTaskMo);

                AcceptanceHelper.updateAcceptanceLinksAfterCreate(moSet, realTaskMo, tasksOfCurrentTemplate);

                return realTaskMo;
            } else {
                // The draft and its values stay in the local set, so the dialog reopens with what
                // was already entered.
                JOptionPane.showMessageDialog(this, ATRResource.getString("mandatory.field.missing"), ATRResource.getString("MessageDialog.Title.Message"), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    /**
     * Dialog content: name, code, category and treatment. Choosing a category refills the
     * treatment combo through SelectionFunctor.
     */
    private JPanel createTaskPanel(MoSelectionHandler localSelectionHanlder, MoSet localMoSet, ManagedObject taskMo)
    {
        final JMoEditorFactory localFactory = new JMoEditorFactory(localMoSet, localSelectionHanlder, descriptionHandler, rightReadOnly);
        final JMoComboBox treatmentCombo = createTreatmentCombo(taskMo.getKey(), localFactory, localMoSet);
        JMoTextField nameTxt = (JMoTextField)localFactory.getEditor(WFTaskType.NAME);
        JMoTextField codeTxt = (JMoTextField)localFactory.getEditor(WFTaskType.CODE);
        final JPanel panel = GUIGridPanelBuilder.init()
            .add(descriptionHandler.getName(WFTaskType.NAME), nameTxt)
            .newRow()
            .add(descriptionHandler.getName(WFTaskType.CODE), codeTxt)
            .newRow()
            .add(descriptionHandler.getName(TTaskCategoryType.INSTANCE), createCategoryCombo(localFactory, localMoSet, treatmentCombo))
            .newRow()
            .add(descriptionHandler.getName(WFTaskType.TREATMENT_ID), treatmentCombo)
            .getFilledPanel();

        JComponentUtils.resizeComponent(nameTxt, new Dimension(300, 20));
        JComponentUtils.resizeComponent(codeTxt, new Dimension(300, 20));
        JComponentUtils.resizeComponent(treatmentCombo, new Dimension(350, 20));

        return panel;
    }

    /**
     * Creates the draft in the local set with its phase, position and generated name and code.
     * Unique names are generated against the shared moSet, not the local one.
     */
    private ManagedObject createTaskMo(Integer phaseId, Key key, Integer newPosition, MoSet localMoSet)
    {
        ManagedObject taskMo = localMoSet.create(key);
        localMoSet.update(key, WFTaskType.PHASE_ID, phaseId);
        localMoSet.update(key, WFTaskType.TASK_POSITION, newPosition);
        localMoSet.update(key, WFTaskType.NAME, ProcessManagementPanel.generateNewName(WFTaskType.NAME, moSet));
        localMoSet.update(key, WFTaskType.CODE, ProcessManagementPanel.generateNewName(WFTaskType.CODE, moSet));
        return taskMo;
    }

    /**
     * checkMandatoryFields has already confirmed these values are non-null. Nullable fields, even
     * if set in the draft, are not carried over.
     */
    private ManagedObject copyInRealMoSet(ManagedObject taskMo)
    {
        ManagedObject realTaskMo = moSet.create(taskMo.getKey());
        // only the mandatory fields are copied
        for (Field field : WFTaskType.INSTANCE.getFields()) {
            if (!field.isNullAllowed()) {
                moSet.update(taskMo.getKey(), field, taskMo.get(field));
            }
        }
        return realTaskMo;
    }

    /**
     * Only treatments whose functor asks for parameters get a parameter object. An unknown or
     * incompatible treatment leaves the task without one.
     */
    private void createTaskParam(ManagedObject taskMo)
    {
        Integer treatmentDefId = taskMo.get(WFTaskType.TREATMENT_ID);
        Integer templateTypeId = processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
        final TaskFunctor taskFunctor = BrabetorTaskFunctorRepository.getTreatmentTypeCompliant(treatmentDefId, templateTypeId);
        if (taskFunctor == null) {
            return;
        }
        if (taskFunctor.doesTaskRequestParameters()) {
            // create in real moset WFTaskParam
            createTaskParamMo(taskMo);
        }
    }

    /**
     * Creates an empty parameter object with a fresh ID and links it to the task through
     * TASK_PARAM_ID.
     */
    private void createTaskParamMo(ManagedObject taskMo)
    {
        final Integer paramId = moAccess.getNextId(WFTaskParamType.INSTANCE, 1);
        final Key taskParamKey = KeyBuilder.createSingle(WFTaskParamType.INSTANCE, paramId);
        moSet.create(taskParamKey);
        moSet.update(taskMo.getKey(), WFTaskType.TASK_PARAM_ID, paramId);
    }

    /**
     * Returns false at the first non-nullable field whose value is null; an object type with no
     * such field always passes.
     */
    private boolean checkMandatoryFields(ManagedObject mo)
    {
        for (Field field : mo.getObjectType().getFields()) {
            if (!field.isNullAllowed()) {
                final Object value = mo.get(field);
                if (value == null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Renumbers the template's tasks from 0 in phase order and then task order, so positions stay
     * unique and contiguous. A task given as toBeDeletedKey gets Integer.MAX_VALUE and takes no
     * number; with a null key every task is numbered.
     */
    private void recomputePositions(Key toBeDeletedKey)
    {
        List<ManagedObject> phaseMos = moSet.getAll(WFPhaseType.INSTANCE, new MoFieldFilter(WFPhaseType.TEMPLATE_ID, processTemplateMo.get(WFProcessTemplateType.ID)));
        phaseMos.sort(new MoFieldComparator(WFPhaseType.PHASE_POSITION));
        int count = 0;
        for (ManagedObject phaseMo : phaseMos) {
            List<ManagedObject> taskMos = moSet.getAll(WFTaskType.INSTANCE, new MoFieldFilter(WFTaskType.PHASE_ID, phaseMo.get(WFPhaseType.ID)));
            taskMos.sort(new MoFieldComparator(WFTaskType.TASK_POSITION));
            for (ManagedObject taskMo : taskMos) {
                // Example: tasks 0, 1, 2 with task 1 being deleted become 0, MAX_VALUE, 1.
                if (taskMo.getKey().equals(toBeDeletedKey)) {
                    moSet.update(taskMo.getKey(), WFTaskType.TASK_POSITION, Integer.MAX_VALUE);
                    continue;
                }
                moSet.update(taskMo.getKey(), WFTaskType.TASK_POSITION, count++);
            }
        }
    }

    /**
     * Only categories with at least one treatment type for this template type are offered.
     * Selecting one hands the choice to SelectionFunctor.
     */
    private JMoComboBox createCategoryCombo(JMoEditorFactory localFactory, MoSet localMoSet, JMoComboBox treatmentCombo)
    {
        return localFactory.getSelectionComboBox(TTaskCategoryType.EXT_CODE,
            categoryMo -> {
                List<TreatmentDefinitionInstances.MoTreatmentDefinitionType> treatmentDefMos = BrabetorTaskFunctorRepository.getTreatmentTypes(processTemplateMo
                    .get(WFProcessTemplateType.TEMPLATE_TYPE_ID), categoryMo.get(TTaskCategoryType.ID));
                return !treatmentDefMos.isEmpty();
            },
            false, new SelectionFunctor(localMoSet, treatmentCombo));
    }

    /**
     * Lists the treatment definitions from the category links in the local set and copies the
     * chosen ID into the draft's TREATMENT_ID, or null when the selection is cleared.
     */
    private JMoComboBox createTreatmentCombo(Key taskKey, JMoEditorFactory editorFactory, MoSet localMoSet)
    {
        return editorFactory.getSelectionComboBox(CategoryTreatmentDefLinkType.TREATMENT_DEF_ID, MoFilter.ALL, false, mo -> {
            if (mo == null) {
                localMoSet.update(taskKey, WFTaskType.TREATMENT_ID, null);
            } else {
                localMoSet.update(taskKey, WFTaskType.TREATMENT_ID, mo.get(CategoryTreatmentDefLinkType.TREATMENT_DEF_ID));
            }
        });
    }

    /**
     * Kept in a field so updateToolTips can retitle it for the current selection.
     */
    private JButton createDeleteButton()
    {
        deleteButton = editorFactory.getJMoButton(IconsResource.getImageIcon("button-delete"), new ObjectType[] { WFPhaseType.INSTANCE, WFTaskType.INSTANCE }, selectionHandler,
            selectedMo -> SequenceEditionPanel.this.deleteTaskOrPhase(selectedMo), JMoButton.Functor.NULL);
        deleteButton.setName("remove");
        return deleteButton;
    }

    /**
     * Asks for confirmation, naming the object by the naming field of its type; only YES deletes.
     */
    private void deleteTaskOrPhase(ManagedObject mo)
    {
        final String name = mo.get(TypeStringifiers.getNamingField(mo.getObjectType()));
        final String message = ATRResource.getString("objectType.deletionConfirm") + " '" + name + "' ?";
        int ret = JOptionPane.showConfirmDialog(this, message, ATRResource.getString("Dialog.deletion"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (ret == JOptionPane.YES_OPTION) {
            delete(mo);
        }
    }

    /**
     * Deleting a phase removes all its tasks first, each through deleteTask, so acceptance links
     * and positions are fixed for each one before the phase itself goes.
     */
    private void delete(ManagedObject mo)
    {
        if (WFPhaseType.INSTANCE.equals(mo.getObjectType())) {
            deleteAllTasks(mo);
            moSet.delete(mo.getKey());
        } else {
            deleteTask(mo);
        }
        refreshTree();
    }

    /**
     * Collects the phase's tasks by PHASE_ID, then deletes them one at a time.
     */
    private void deleteAllTasks(ManagedObject phaseMo)
    {
        final MoList taskMos = moSet.find(WFTaskType.INSTANCE, WFTaskType.PHASE_ID, phaseMo.get(WFPhaseType.ID));
        for (ManagedObject taskMo : taskMos) {
            deleteTask(taskMo);
        }
    }

    /**
     * The order matters: acceptance links are fixed while the task still exists, positions are
     * renumbered with the task pushed to MAX_VALUE, then the task is deleted and the associations
     * and tree rebuilt.
     */
    private void deleteTask(ManagedObject taskMo)
    {
        AcceptanceHelper.updateAcceptanceLinksBeforeDelete(moSet, taskMo);
        recomputePositions(taskMo.getKey());
        moSet.delete(taskMo.getKey());
        createAssociations();
        refreshTree();

    }

    /**
     * Rebuilds the associations, then resets the hierarchy while keeping the tree's view state. It
     * is called after every structural change and by the deletion listener.
     */
    private void refreshTree()
    {
        createAssociations();

        // TODO reset : hierachyManager.refresh ??
        final JMoTreeState currentState = moTree.getCurrentState();

        // The state is captured before the reset and restored after it, so the view state from
        // before the rebuild is applied again.
        hierarchyManager.reset();

        currentState.restore();

        moTree.updateUI(); // TODO Check: pourquoi en plus du restore ?
    }

    /**
     * Adds a phase at the end of the template. Its default name and position both use the current
     * phase count: with two phases, the new one is named "<phase name> 2" and gets position 2.
     */
    private JButton createNewPhaseButton()
    {
        final CustomAbstractAction newAction = new CustomAbstractAction()
        {
            public void actionPerformed()
            {
                final MoList phaseMos = moSet.find(WFPhaseType.INSTANCE, WFPhaseType.TEMPLATE_ID, processTemplateMo.get(WFProcessTemplateType.ID));
                Integer phaseId = moAccess.getNextId(WFPhaseType.INSTANCE, 1);
                final Key key = KeyBuilder.createSingle(WFPhaseType.INSTANCE, phaseId);
                moSet.create(key);
                // The count is read before the new phase is created, so the new phase does not
                // count itself.
                moSet.update(key, WFPhaseType.NAME, descriptionHandler.getName(WFPhaseType.INSTANCE) + " " + phaseMos.size());
                moSet.update(key, WFPhaseType.TEMPLATE_ID, processTemplateMo.get(WFProcessTemplateType.ID));
                moSet.update(key, WFPhaseType.PHASE_POSITION, phaseMos.size());
                refreshTree();
            }

            // The requested value is ignored; the action is enabled exactly when the panel is not
            // read-only.
            public void setEnabled(boolean newValue)
            {
                super.setEnabled(!rightReadOnly);
            }
        };
        JButton addPhaseButton = editorFactory.getJButton(JButtonBuilder.init()
            .withAbstractAction(newAction)
            .withLabel(null).withIcon(IconsResource.getImageIcon("add.package")));
        addPhaseButton.setName("addPhase");

        addPhaseButton.setToolTipText(ATRResource.getString("workflow.phase.add") + "...");

        return addPhaseButton;
    }

    /**
     * Replaces every root-to-phase association with one per phase currently in the template, so
     * the tree follows added and deleted phases.
     */
    private void createAssociations()
    {
        ArrayList<ManagedObject> moToAdd = new ArrayList<>();
        final List<ManagedObject> phaseMos = moSet.getAll(WFPhaseType.INSTANCE, new MoFieldFilter(WFPhaseType.TEMPLATE_ID, processTemplateMo.get(WFProcessTemplateType.ID)));
        for (ManagedObject phaseMo : phaseMos) {
            final Integer phaseId = phaseMo.get(WFPhaseType.ID);
            ManagedObject associationMo = PhaseAssocType.createAssociation(phaseId, rootMo);
            moToAdd.add(associationMo);
        }
        moSet.reset(new ObjectType[] { PhaseAssocType.ASSOCIATION_TYPE }, moToAdd);
    }

    /**
     * Rebuilds the parameters tab for the selected task. A task whose functor needs parameters but
     * has no parameter object gets one created here.
     */
    private void updateParameterPanel(ManagedObject taskMo)
    {
        // Listeners added by the previous specialized panel are removed first, so only the panel
        // for the current task reacts to changes.
        if (interceptorMoSet != null) {
            interceptorMoSet.removeAllAddedListeners();
            interceptorMoSet = null;
        }
        parametersPanel.removeAll();
        parametersPanel.updateUI();
        Integer treatmentDefId = taskMo.get(WFTaskType.TREATMENT_ID);
        Integer templateTypeId = processTemplateMo.get(WFProcessTemplateType.TEMPLATE_TYPE_ID);
        final TaskFunctor taskFunctor = BrabetorTaskFunctorRepository.getTreatmentTypeCompliant(treatmentDefId, templateTypeId);
        if (taskFunctor == null) {
            return;
        }
        if (taskFunctor.doesTaskRequestParameters()) {
            // An existing parameter object is reused; a missing one is created on first selection.
            final ManagedObject paramMo = MoLinkUtils.findTargetMo(taskMo, WFTaskType.TASK_PARAM_ID, moSet);
            if (paramMo == null) {
                createTaskParamMo(taskMo);
            }
        }
        final TaskPanelProvider panelProvider = WorkflowTaskPanelRespository.getPanelProvider(taskFunctor.getTreatmentType());
        if (panelProvider == null) {
            return;
        }
        // The specialized panel works through a new interceptor, so its listeners can be dropped
        // when another task is selected.
        interceptorMoSet = new InterceptorMoSet(moSet);
        final JPanel specializedPanel = panelProvider.getSpecializedPanel(taskMo, interceptorMoSet, moAccess, selectionHandler, rightReadOnly);
        if (specializedPanel != null) {
            specializedPanel.setName("paramPanel");
            parametersPanel.add(specializedPanel, BorderLayout.CENTER);
            parametersPanel.updateUI();
        }
    }

    public boolean isModified()
    {
        return messageManagementPanel.isModified();
    }

    public boolean commit()
    {
        return messageManagementPanel.commit();
    }

    /**
     * Reacts to position changes by refreshing from the root, because a new position can reorder
     * siblings anywhere under it.
     */
    private class UpdateGlobalTreeListener implements MoUpdateListener
    {
        private final Collection<Field> fields;

        private UpdateGlobalTreeListener(Field[] fields)
        {
            this.fields = Arrays.asList(fields);
        }

        public void moUpdated(ManagedObject mo, Field field, Object value)
        {
            translateTaskName();
            // Other fields skip the tree refresh, but the task border title is still recomputed
            // above.
            if (fields.contains(field)) {
                final JMoTreeState currentState = moTree.getCurrentState();
                // The tree state is captured before and restored after the root change so it
                // survives the re-sort.
                hierarchyManager.nodeChanged(hierarchyManager.getRoot().getKey(), false);
                currentState.restore();
                moTree.updateUI();
            }
        }
    }

    /**
     * Reacts to name changes by refreshing only the changed node.
     */
    private class UpdateLocalTreeListener implements MoUpdateListener
    {
        private final Collection<Field> fields;

        private UpdateLocalTreeListener(Field[] fields)
        {
            this.fields = Arrays.asList(fields);
        }

        public void moUpdated(ManagedObject mo, Field field, Object value)
        {
            translateTaskName();
            if (fields.contains(field)) {
                hierarchyManager.nodeChanged(mo.getKey(), false);
                moTree.updateUI();
            }
        }
    }

    /**
     * Any deletion of a watched type rebuilds the whole tree.
     */
    private class DeletionListener implements MoDeletionListener
    {
        public void moDeleted(Key moKey)
        {
            refreshTree();
        }
    }

    /**
     * Rebuilds the category-treatment links in the dialog's local set whenever the category
     * changes, then refreshes the treatment combo from them.
     */
    private class SelectionFunctor implements SelectionChange
    {
        private final MoSet localMoSet;
        private final JMoComboBox treatmentCombo;

        private SelectionFunctor(MoSet localMoSet, JMoComboBox treatmentCombo)
        {
            this.localMoSet = localMoSet;
            this.treatmentCombo = treatmentCombo;
        }

        public void selected(ManagedObject categoryMo)
        {
            // Clearing the category empties the links, which leaves the treatment combo with
            // nothing to list.
            if (categoryMo == null) {
                localMoSet.reset(new ObjectType[] { CategoryTreatmentDefLinkType.INSTANCE }, Collections.<ManagedObject>emptyList());
                return;
            }
            List<TreatmentDefinitionInstances.MoTreatmentDefinitionType> treatmentDefMos = BrabetorTaskFunctorRepository.getTreatmentTypes(processTemplateMo
                .get(WFProcessTemplateType.TEMPLATE_TYPE_ID), categoryMo.get(TTaskCategoryType.ID));

            List<ManagedObject> linkMos = new ArrayList<>();
            for (TreatmentDefinitionInstances.MoTreatmentDefinitionType treatmentDef : treatmentDefMos) {
                // Only treatment definitions present in the local set get a link.
                if (localMoSet.contains(treatmentDef.getKey())) {
                    final ManagedObject linkMo = ManagedObjectBuilder.init(CategoryTreatmentDefLinkType.INSTANCE)
                        .set(CategoryTreatmentDefLinkType.CATEGORY_ID, categoryMo.get(TTaskCategoryType.ID))
                        .set(CategoryTreatmentDefLinkType.TREATMENT_DEF_ID, treatmentDef.get(TreatmentDefinitionType.ID))
                        .getMo();
                    linkMos.add(linkMo);
                }
            }
            // The new links replace all earlier ones, so only the current category's treatments
            // are listed.
            localMoSet.reset(new ObjectType[] { CategoryTreatmentDefLinkType.INSTANCE }, linkMos);
            ((MoSelectionComboModel)treatmentCombo.getModel()).update();
            JComponentUtils.resizeComponent(treatmentCombo, new Dimension(300, 20));
        }
    }

    /**
     * Popup action that creates a task, preferring the last selected phase over the last selected
     * task.
     */
    private class CreateTaskAction extends CustomAbstractAction
    {
        private CreateTaskAction()
        {
            putValue(SMALL_ICON, IconsResource.getImageIcon("button-new"));
            putValue(NAME, ATRResource.getString("workflow.task.add") + "...");
            putValue(SHORT_DESCRIPTION, ATRResource.getString("workflow.task.add"));
        }

        /**
         * When a phase has been selected, the task is created in that phase; otherwise it goes
         * into the selected task's phase.
         */
        public void actionPerformed()
        {
            final ManagedObject phaseMo = selectionHandler.getLastSelectedMo(WFPhaseType.INSTANCE);
            if (phaseMo != null) {
                createTask(phaseMo);
                return;
            }
            final ManagedObject taskMo = selectionHandler.getLastSelectedMo(WFTaskType.INSTANCE);
            if (taskMo != null) {
                createTask(taskMo);
            }
        }

        public void setEnabled(boolean newValue)
        {
            super.setEnabled(!rightReadOnly);
        }
    }

    /**
     * Popup action that deletes an object; unlike CreateTaskAction, it tries the last selected
     * task before the last selected phase.
     */
    private class DeleteTaskOrPhaseAction extends CustomAbstractAction
    {
        private DeleteTaskOrPhaseAction()
        {
            putValue(SMALL_ICON, IconsResource.getImageIcon("button-delete"));
            putValue(NAME, ATRResource.getString("button.Remove") + "...");
            putValue(SHORT_DESCRIPTION, ATRResource.getString("button.Remove"));
        }

        public void actionPerformed()
        {
            final ManagedObject taskMo = selectionHandler.getLastSelectedMo(WFTaskType.INSTANCE);
            if (taskMo != null) {
                deleteTaskOrPhase(taskMo);
                return;
            }
            final ManagedObject phaseMo = selectionHandler.getLastSelectedMo(WFPhaseType.INSTANCE);
            if (phaseMo != null) {
                deleteTaskOrPhase(phaseMo);
            }
        }

        public void setEnabled(boolean newValue)
        {
            super.setEnabled(!rightReadOnly);
        }
    }

    /**
     * Accepts a user as backup only when a task is selected, it has a default user, and the
     * candidate is not that user. Without a default user no backup can be chosen.
     */
    private class BackupCantBeTheSameUserFilter implements MoFilter
    {
        public boolean accept(ManagedObject backupUserMo)
        {
            final ManagedObject taskMo = selectionHandler.getLastSelectedMo(WFTaskType.INSTANCE);
            if (taskMo == null) {
                // no task selected
                return false;
            }
            final Integer userId = taskMo.get(WFTaskType.DEFAULT_USER_ID);
            return userId != null && !userId.equals(backupUserMo.get(TechUserType.ID));
        }
    }

    /**
     * Same rule for roles: a backup role requires a primary role and must differ from it.
     */
    private class BackupRoleCantBeTheSameRoleFilter implements MoFilter
    {
        public boolean accept(ManagedObject backupRoleMo)
        {
            final ManagedObject taskMo = selectionHandler.getLastSelectedMo(WFTaskType.INSTANCE);
            if (taskMo == null) {
                // no task selected
                return false;
            }
            final Integer roleId = taskMo.get(WFTaskType.ROLE_ID);
            return roleId != null && !roleId.equals(backupRoleMo.get(WFRoleTypeType.ID));
        }
    }
}
