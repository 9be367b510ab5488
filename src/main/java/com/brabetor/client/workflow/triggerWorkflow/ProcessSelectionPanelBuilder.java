/*
 * Builds the process picker for a task. It finds the task's parameter object and its current
 * process, shows the process tree with that process preselected, and writes the ID of each newly
 * selected process into the parameter's PROCESS_ID. A fresh selection handler is shared between
 * the tree and the listener added here.
 */
package com.brabetor.client.workflow.triggerWorkflow;

import com.brabetor.client.workflow.panels.ProcessTreePanelBuilder;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.model.MoSingleSelectionListener;
import com.brabetor.metamodel.workflow.WFProcessType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskType;

import javax.swing.JPanel;

class ProcessSelectionPanelBuilder {

    private final ManagedObject taskMo;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final boolean rightReadOnly;
    private final MoDescriptionHandler descriptionHandler;

    public static JPanel create(
        final ManagedObject taskMo,
        final MoSet moSet,
        final MoAccess moAccess,
        final boolean rightReadOnly) {
        final ProcessSelectionPanelBuilder builder =
            new ProcessSelectionPanelBuilder(taskMo, moAccess, moSet, rightReadOnly);
        return builder.create();
    }

    private ProcessSelectionPanelBuilder(
        final ManagedObject taskMo,
        final MoAccess moAccess,
        final MoSet moSet,
        final boolean rightReadOnly) {
        this.taskMo = taskMo;
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.selectionHandler = new MoSelectionHandler();
        this.rightReadOnly = rightReadOnly;
        this.descriptionHandler = moAccess.getDescriptionHandler();
    }

    private JPanel create() {
        // The parameter is looked up with a single-field key built from the task's TASK_PARAM_ID.
        // The linked process is passed to the tree, which leaves nothing selected when it is null.
        final ManagedObject paramMo = moSet.findMo(KeyBuilder.createSingle(
            WFTaskParamType.INSTANCE, taskMo.get(WFTaskType.TASK_PARAM_ID)));
        final ManagedObject processMo = MoLinkUtils
            .findTargetMo(paramMo, WFTaskParamType.PROCESS_ID, moSet);
        final JPanel processTreePanel = ProcessTreePanelBuilder.create(
            moAccess, moSet, selectionHandler, descriptionHandler, rightReadOnly, processMo);
        // Both the task and its parameter are selected in the handler before the listener below is
        // added.
        selectionHandler.forceSelect(taskMo);
        selectionHandler.forceSelect(paramMo);
        // Rewrites IS_SYNCHRO and IS_GLOBAL as plain booleans, turning null into false; for
        // example, a task with IS_SYNCHRO unset gets false.
        moSet.update(taskMo.getKey(), WFTaskType.IS_SYNCHRO,
            Boolean.TRUE.equals(taskMo.get(WFTaskType.IS_SYNCHRO)));
        moSet.update(taskMo.getKey(), WFTaskType.IS_GLOBAL,
            Boolean.TRUE.equals(taskMo.get(WFTaskType.IS_GLOBAL)));
        selectionHandler.addListener(WFProcessType.INSTANCE,
            (MoSingleSelectionListener) mo -> {
                // A null selection is ignored, so clearing the tree selection keeps the last
                // chosen process. Selecting a template leaves PROCESS_ID unchanged, because only
                // WFProcessType selections are listened to.
                if (mo != null) {
                    moSet.update(paramMo.getKey(), WFTaskParamType.PROCESS_ID, mo.get(WFProcessType.ID));
                }
            });
        return processTreePanel;
    }
}
