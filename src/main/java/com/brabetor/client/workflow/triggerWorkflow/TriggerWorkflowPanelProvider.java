/*
 * Supplies the panel and the commit check for workflow-trigger tasks. The panel is the process
 * selection tree alone. On commit, an error is reported when the task's parameter has no process
 * chosen. INSTANCE is the shared object that ProcessWorkflowTasks registers.
 */
package com.brabetor.client.workflow.triggerWorkflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.repository.TriggerWorkflowTreatmentType;

import javax.swing.JPanel;

public class TriggerWorkflowPanelProvider implements TaskPanelProvider {

    public static final TaskPanelProvider INSTANCE = new TriggerWorkflowPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return TriggerWorkflowTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(
        final ManagedObject taskMo,
        final MoSet moSet,
        final MoAccess moAccess,
        final MoSelectionHandler selectionHandler,
        final boolean rightReadOnly) {
        // The selectionHandler argument is not passed on; ProcessSelectionPanelBuilder creates its
        // own handler.
        return ProcessSelectionPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }

    @Override
    public void checkOnCommit(
        final ManagedObject taskMoToCheck,
        final ManagedObject processTemplateMo,
        final MoSet moSet,
        final MoReport report) {
        // The parameter object is reached through the task's TASK_PARAM_ID link.
        final ManagedObject paramMo = MoLinkUtils
            .findTargetMo(taskMoToCheck, WFTaskType.TASK_PARAM_ID, moSet);
        final Integer processId = paramMo.get(WFTaskParamType.PROCESS_ID);

        // A null PROCESS_ID produces one error on the task's key, naming the template and the task
        // through the TEMPLATE_NAME and TASK_NAME message entities.
        if (processId == null) {
            report.addMessage(
                taskMoToCheck.getKey(),
                null,
                Message.error("workflow.process.task.not.set")
                    .setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey())
                    .setLgEntity("TASK_NAME", taskMoToCheck.getKey()));
        }
    }

}
