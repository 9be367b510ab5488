/*
 * Builds the delete button and popup-menu delete actions for workflow processes and process
 * templates in the process tree, and registers cascading deletion listeners on the shared MoSet.
 * The constructor caches collaborators from the panel context. create() assigns the deletion
 * functor and the button, so it must run before the popup-action methods and updateTooltips. When
 * invoked on a selected MO, the functor refuses if the MO has children, process executions or
 * historic KPI results; otherwise it asks for confirmation, deletes the MO from the MoSet and then
 * updates the tree. The listeners then remove dependent records type by type, and a deleted
 * template may hand its code and name back to its latest deactivated release.
 */
package com.brabetor.attrib.client.panels.workflow.process;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoFunctor;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.MoSorter;
import com.brabetor.core.mo.SortingType;
import com.brabetor.core.mo.hierarchy.DefaultHierarchyManager;
import com.brabetor.core.mo.listeners.triggers.MoDeletionTrigger;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.filter.AndFilter;
import com.brabetor.core.mo.utils.filter.LikeMoFilter;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.sql.constraints.Constraints;
import com.brabetor.gui.mo.JMoButton;
import com.brabetor.gui.mo.JMoEditorFactory;
import com.brabetor.gui.mo.jtree.DefaultMoTreeModel;
import com.brabetor.gui.mo.jtree.JMoPopupMenu;
import com.brabetor.gui.mo.jtree.JMoTree;
import com.brabetor.gui.mo.jtree.TreeDeleteMoFunctor;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.workflow.WFPhaseLgType;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFProcessEntityAssocType;
import com.brabetor.metamodel.workflow.WFProcessExecType;
import com.brabetor.metamodel.workflow.WFProcessTemplateLgType;
import com.brabetor.metamodel.workflow.WFProcessTemplateType;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskAcceptanceLinkType;
import com.brabetor.metamodel.workflow.WFTaskLgType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.metamodel.workflow.kpi.WFKpiHistoricResultHeaderType;
import com.brabetor.resources.IconsResource;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * Builder for delete process button.
 */
class DeleteProcessButtonBuilder {

    /**
     * One icon shared by the toolbar button and both popup actions.
     */
    private static final ImageIcon DELETE_PROCESS_ICON = IconsResource.getImageIcon("button-delete");

    private final MoSet moSet;

    private final DefaultHierarchyManager hierarchyManager;

    private final DefaultMoTreeModel defaultMoTreeModel;

    private final ProcessManagementPanel processManagementPanel;

    private final JMoTree moTree;

    private final MoSelectionHandler selectionHandler;

    private final MoAccess moAccess;

    /**
     * Copied from the panel context; when true, updateFunctor keeps the button disabled.
     */
    private final boolean isRightReadOnly;

    private final JMoEditorFactory editorFactory;

    private final MoDescriptionHandler descriptionHandler;

    /**
     * Assigned in create() and shared by the button and every popup action built afterwards.
     */
    private MoFunctor deleteElementsInTreeFunctor;

    /**
     * Assigned in create(); updateTooltips dereferences it, so create() must have run first.
     */
    private JMoButton deleteElementsInTreeButton;

    /**
     * Creates DeleteProcessButtonBuilder.
     *
     * @param panelContext Panel context
     * @param hierarchyManager Manager of the hierarchy of the managed objects.
     * @param defaultMoTreeModel Default tree model for managed objects.
     * @param processManagementPanel Panel to manage process MOs
     */
    DeleteProcessButtonBuilder(MoPanelContext panelContext, DefaultHierarchyManager hierarchyManager,
            DefaultMoTreeModel defaultMoTreeModel, ProcessManagementPanel processManagementPanel) {
        moSet = panelContext.getMoSet();
        this.hierarchyManager = hierarchyManager;
        this.defaultMoTreeModel = defaultMoTreeModel;
        moTree = processManagementPanel.getMoTree();
        this.processManagementPanel = processManagementPanel;

        selectionHandler = panelContext.getSelectionHandler();
        moAccess = panelContext.getMoAccess();
        isRightReadOnly = panelContext.isReadOnly();

        editorFactory = new JMoEditorFactory(panelContext);

        descriptionHandler = panelContext.getDescriptionHandler();
    }

    JMoButton create() {
        // Removes the node from the tree model after the MoSet deletion has been done.
        TreeDeleteMoFunctor treeDeleteMoFunctor = new TreeDeleteMoFunctor(moSet, hierarchyManager, defaultMoTreeModel,
                moTree, processManagementPanel);

        // A null MO, such as an empty selection, is ignored.
        deleteElementsInTreeFunctor = (ManagedObject mo) -> {
            if (mo == null) {
                return;
            }

            /* Check if mo is assign to any child and check if there is execution */
            boolean noChild = !processManagementPanel.hasChild(mo);

            // The KPI and execution lookups run only when there are no children, because a node
            // with children is refused anyway; each lookup is a query through moAccess.
            boolean hasHistoricKPI = false;
            boolean hasProcessExec = false;
            if (noChild) {
                hasHistoricKPI = hasHistoricKPI(mo);
                hasProcessExec = hasProcessExec(mo);
            }

            // Example: a process with no children but one WFProcessExec row gives hasProcessExec
            // true, so the warning names the process, appends the execution reason and nothing is
            // deleted.
            if (!noChild || hasHistoricKPI || hasProcessExec) {
                /* Msg to user */
                String message = ATRResource.getString("objectType.cannotBeDeleted") + " " + getProcessName(mo) + ".";
                if (hasHistoricKPI) {
                    message += "\n" + ATRResource.getString("process.has.historic.kpi");
                }
                if (hasProcessExec) {
                    message += "\n" + ATRResource.getString("process.has.process.exec");
                }
                JOptionPane.showMessageDialog(processManagementPanel, message, ATRResource.getString("Dialog.deletion"),
                        JOptionPane.WARNING_MESSAGE);
            } else {
                /* Confirm message */
                String message = ATRResource.getString("objectType.deletionConfirm") + " '" + getProcessName(mo) + "' ?";
                int ret = JOptionPane.showConfirmDialog(processManagementPanel, message,
                        ATRResource.getString("Dialog.deletion"), JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);

                // The MoSet deletion comes first, which fires the triggers registered in
                // addDeletionChangeListeners; only then is the tree node removed.
                if (ret == JOptionPane.YES_OPTION) {
                    delete(mo);
                    treeDeleteMoFunctor.accept(mo);
                }
            }
        };

        // Enablement checks only selection, children and read-only rights; executions and KPI
        // results are not checked here, so the button can be enabled and the functor can still
        // refuse.
        JMoButton.Functor updateFunctor = (ManagedObject mostSpecialMo) -> mostSpecialMo != null
                && !processManagementPanel.hasChild(mostSpecialMo) && !isRightReadOnly;

        // The button applies only to process and process-template MOs.
        deleteElementsInTreeButton = editorFactory.getJMoButton(DELETE_PROCESS_ICON,
                new ObjectType[] { WFProcessType.INSTANCE, WFProcessTemplateType.INSTANCE }, selectionHandler,
                deleteElementsInTreeFunctor, updateFunctor);
        deleteElementsInTreeButton.setName("deleteButton");
        deleteElementsInTreeButton.setToolTipText(ATRResource.getString("button.Remove"));

        return deleteElementsInTreeButton;
    }

    /**
     * Same functor as the button, so the same refusal and confirmation rules apply; the action is
     * disabled when the node has children.
     */
    void addDeleteProcessTemplateAction(ManagedObject mo, boolean hasChild, JMoPopupMenu popupMenu) {
        ProcessManagementPanel.ProcessMoAction deleteProcessAction = new ProcessManagementPanel.ProcessMoAction(mo,
                selectionHandler, deleteElementsInTreeFunctor, DELETE_PROCESS_ICON, moAccess);
        deleteProcessAction.setDisabled(hasChild);
        popupMenu.addAction(deleteProcessAction, ATRResource.getString("workflow.delete.process"));
    }

    /**
     * Identical to the template action except for the menu label.
     */
    void addDeleteProcessAction(ManagedObject mo, boolean hasChild, JMoPopupMenu popupMenu) {
        ProcessManagementPanel.ProcessMoAction deleteInstanceAction = new ProcessManagementPanel.ProcessMoAction(mo,
                selectionHandler, deleteElementsInTreeFunctor, DELETE_PROCESS_ICON, moAccess);
        deleteInstanceAction.setDisabled(hasChild);
        popupMenu.addAction(deleteInstanceAction, ATRResource.getString("workflow.delete.instance"));
    }

    /**
     * Resets to the base text first so repeated calls do not keep appending type names; a null
     * type leaves just the base text.
     */
    void updateTooltips(ObjectType deleteObjectType) {
        deleteElementsInTreeButton.setToolTipText(ATRResource.getString("button.Remove"));

        if (deleteObjectType != null) {
            deleteElementsInTreeButton.setToolTipText(deleteElementsInTreeButton.getToolTipText() + " "
                    + descriptionHandler.getName(deleteObjectType));
        }
    }

    /**
     * The triggers chain: deleting a template deletes its processes and phases, which fire their
     * own triggers; phases delete their tasks, and tasks delete their params, prompts, acceptance
     * links and localized rows.
     */
    void addDeletionChangeListeners() {
        moSet.addDeletionChangeListener(WFProcessType.INSTANCE, new MoDeletionTrigger() {

            @Override
            public void moDeleted(Key processKey) {
                // Entity associations point at the process through PROCESS_ID.
                deleteAll(moSet.find(WFProcessEntityAssocType.INSTANCE, WFProcessEntityAssocType.PROCESS_ID,
                        processKey.getValue(WFProcessType.ID)));
            }
        });

        moSet.addDeletionChangeListener(WFProcessTemplateType.INSTANCE, new MoDeletionTrigger() {

            @Override
            public void moDeleted(Key templateKey) {
                // Localized template rows share the template's ID.
                deleteAll(moSet.find(WFProcessTemplateLgType.INSTANCE, WFProcessTemplateLgType.ID,
                        templateKey.getValue(WFProcessTemplateType.ID)));
                deleteAll(moSet.find(WFProcessType.INSTANCE, WFProcessType.TEMPLATE_ID,
                        templateKey.getValue(WFProcessTemplateType.ID)));
                deleteAll(moSet.find(WFPhaseType.INSTANCE, WFPhaseType.TEMPLATE_ID,
                        templateKey.getValue(WFProcessTemplateType.ID)));

                // Runs after the dependent deletions and reads the template back from the MoSet;
                // it returns early if the key is no longer contained.
                activateLastDeactivatedRelease(templateKey);
            }
        });

        moSet.addDeletionChangeListener(WFPhaseType.INSTANCE, new MoDeletionTrigger() {

            @Override
            public void moDeleted(Key phaseKey) {
                // Localized phase rows share the phase's ID.
                deleteAll(moSet.find(WFPhaseLgType.INSTANCE, WFPhaseLgType.ID,
                        phaseKey.getValue(WFPhaseType.ID)));
                deleteAll(moSet.find(WFTaskType.INSTANCE, WFTaskType.PHASE_ID,
                        phaseKey.getValue(WFPhaseType.ID)));
            }
        });

        moSet.addDeletionChangeListener(WFTaskType.INSTANCE, new MoDeletionTrigger() {

            @Override
            public void moDeleted(Key taskKey) {
                // Params go first because deleteParams reads TASK_PARAM_ID from the task through
                // findMo.
                deleteParams(taskKey);
                // Only links whose FROM_ID is this task are removed.
                deleteAll(moSet.find(WFTaskAcceptanceLinkType.INSTANCE, WFTaskAcceptanceLinkType.FROM_ID,
                        taskKey.getValue(WFTaskType.ID)));
                deleteAll(moSet.find(WFTaskLgType.INSTANCE, WFTaskLgType.ID,
                        taskKey.getValue(WFTaskType.ID)));
            }
        });
    }

    /**
     * Only WFProcessType MOs are checked; templates always return false.
     */
    private boolean hasProcessExec(ManagedObject wfProcessMo) {
        if (wfProcessMo == null) {
            return false;
        }
        ObjectType objectType = wfProcessMo.getObjectType();
        /* If the selected MO is not WF_PROCESS_TYPE. */
        if (!objectType.equals(WFProcessType.INSTANCE)) {
            return false;
        }

        // Any WFProcessExec row whose PROCESS_INSTANCE_ID equals the process ID makes this true
        // and blocks deletion.
        return moAccess.startQuery(WFProcessExecType.INSTANCE,
                Constraints.equal(WFProcessExecType.PROCESS_INSTANCE_ID, wfProcessMo.get(WFProcessType.ID)))
                .execute().isNotEmpty();
    }

    private boolean hasHistoricKPI(ManagedObject wfProcessMo) {
        if (wfProcessMo == null) {
            return false;
        }
        ObjectType objectType = wfProcessMo.getObjectType();
        /* If the selected MO is not WF_PROCESS_TYPE. */
        if (!objectType.equals(WFProcessType.INSTANCE)) {
            return false;
        }

        // Any historic KPI header whose PROCESS_ID equals the process ID makes this true and
        // blocks deletion.
        return moAccess.startQuery(WFKpiHistoricResultHeaderType.INSTANCE,
                Constraints.equal(WFKpiHistoricResultHeaderType.PROCESS_ID,
                        wfProcessMo.get(WFProcessType.ID))).execute().isNotEmpty();
    }

    /**
     * Deletes by key through the MoSet, which triggers the registered cascade.
     */
    private void delete(ManagedObject mo) {
        moSet.delete(mo.getKey());
    }

    /**
     * The displayed name comes from whichever field TypeStringifiers marks as naming for the MO's
     * type.
     */
    private String getProcessName(ManagedObject mo) {
        return mo.get(TypeStringifiers.getNamingField(mo.getObjectType()));
    }

    /**
     * Looks for the newest inactive release of the deleted template and moves the template's
     * active flag, code and name onto it.
     */
    private void activateLastDeactivatedRelease(Key templateKey) {
        if (!moSet.contains(templateKey)) {
            return;
        }
        // Without a code no release can be matched, so nothing is reactivated.
        String deletedTemplateCode = moSet.getMo(templateKey).get(WFProcessTemplateType.CODE);
        if (deletedTemplateCode == null) {
            return;
        }

        // Candidates are inactive templates whose code starts with the deleted code plus a space,
        // sorted by ID descending so the newest release is checked first.
        MoList deactivatedTemplateMos = moSet.getAll(WFProcessTemplateType.INSTANCE, new AndFilter(
                new MoFilter[]{new MoFieldFilter(WFProcessTemplateType.IS_ACTIVE, false),
                        new LikeMoFilter(WFProcessTemplateType.CODE, deletedTemplateCode + " %")}))
                .sort(MoSorter.initWithField(WFProcessTemplateType.ID).withSortingType(SortingType.DESCENDING));
        ManagedObject lastDeactivatedReleaseMo = null;
        for (ManagedObject deactivatedTemplateMo : deactivatedTemplateMos) {
            String deactivatedTemplateCode = deactivatedTemplateMo.get(WFProcessTemplateType.CODE);
            Integer deactivatedTemplateId = deactivatedTemplateMo
                    .get(WFProcessTemplateType.ID);
            // Example: for deleted code "ONB", a candidate with ID 12 and code "ONB [12]" matches,
            // while ID 9 with "ONB [7]" does not; the first match in descending order has the
            // highest ID.
            if (deactivatedTemplateCode.equals(deletedTemplateCode + " [" + deactivatedTemplateId + "]")) {
                lastDeactivatedReleaseMo = deactivatedTemplateMo;
                break;
            }
        }
        if (lastDeactivatedReleaseMo == null) {
            return;
        }
        /* Reactivating last deactivated release */
        Key deactivatedReleaseMoKey = lastDeactivatedReleaseMo.getKey();
        // The release becomes active and takes over the deleted template's code and name.
        moSet.update(deactivatedReleaseMoKey, WFProcessTemplateType.IS_ACTIVE, true);
        moSet.update(deactivatedReleaseMoKey, WFProcessTemplateType.CODE, deletedTemplateCode);
        moSet.update(deactivatedReleaseMoKey, WFProcessTemplateType.NAME,
                moSet.getMo(templateKey).get(WFProcessTemplateType.NAME));
    }

    private void deleteParams(Key taskKey) {
        // A null TASK_PARAM_ID means the task has no param to remove.
        Integer paramId = moSet.findMo(taskKey).get(WFTaskType.TASK_PARAM_ID);
        if (paramId == null) {
            return;
        }

        /* Task param deletion */
        ManagedObject paramMo = moSet.findMo(KeyBuilder.createSingle(WFTaskParamType.INSTANCE, paramId));

        // Prompts referencing the param are deleted before the param itself.
        MoList promptMos = moSet.find(WFTaskPromptType.INSTANCE, WFTaskPromptType.TASK_PARAM_ID, paramId);
        for (ManagedObject promptMo : promptMos) {
            moSet.delete(promptMo.getKey());
        }
        moSet.delete(paramMo.getKey());
    }

    /**
     * Each MO is deleted by key, so each deletion can fire its own type's trigger in turn.
     */
    private void deleteAll(List<ManagedObject> mos) {
        for (ManagedObject mo : mos) {
            moSet.delete(mo.getKey());
        }
    }
}
