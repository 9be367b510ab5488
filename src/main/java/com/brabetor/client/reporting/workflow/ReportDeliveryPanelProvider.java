/*
 * Provides the task panel and the commit check for report delivery workflow tasks.
 * getTreatmentType ties this provider to the delivery treatment, and getSpecializedPanel delegates
 * to DeliveryParametersPanelBuilder. checkOnCommit adds an error when the task's parameter row is
 * not linked to a generation task.
 */
package com.brabetor.client.reporting.workflow;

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
import com.brabetor.treatments.repository.reporting.ReportDeliveryTreatmentType;

import javax.swing.JPanel;

public class ReportDeliveryPanelProvider implements TaskPanelProvider {

    /**
     * Shared stateless instance; every method works only on its arguments.
     */
    public final static TaskPanelProvider INSTANCE = new ReportDeliveryPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return ReportDeliveryTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
                                      MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // The selection handler is not passed on, so the delivery panel does not react to
        // selections.
        return DeliveryParametersPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }

    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
        ManagedObject deliveryTaskParamMo = MoLinkUtils.findTargetMo(taskMoToCheck, WFTaskType.TASK_PARAM_ID, moSet);
        // An unset GENERATION_TASK_ID yields one error on the task. The process template and task
        // keys fill the TEMPLATE_NAME and TASK_NAME entities of the message.
        if (deliveryTaskParamMo.get(WFTaskParamType.GENERATION_TASK_ID) == null) {
            report.addMessage(taskMoToCheck.getKey(), null, Message.error("delivery.notlinked.generation.task")
                    .setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey())
                    .setLgEntity("TASK_NAME", taskMoToCheck.getKey()));
        }
    }
}
