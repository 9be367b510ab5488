/*
 * Provides the task panel and the commit check for workflow tasks that generate a report from a
 * template. getSpecializedPanel builds the template selection panel, passing the selection handler
 * so that the panel can react to selections. checkOnCommit rejects a task whose parameter row has
 * no template set.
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
import com.brabetor.treatments.repository.reporting.ReportFromTemplateTreatmentType;

import javax.swing.JPanel;

public class ReportFromTemplatePanelProvider implements TaskPanelProvider {

    /**
     * Shared stateless instance; every method works only on its arguments.
     */
    public final static TaskPanelProvider INSTANCE = new ReportFromTemplatePanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return ReportFromTemplateTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess,
                                      MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        return GenerationParametersPanelBuilder.createTemplateSelectionPanel(taskMo, moSet, moAccess, rightReadOnly, selectionHandler);
    }

    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
        ManagedObject paramMo = MoLinkUtils.findTargetMo(taskMoToCheck, WFTaskType.TASK_PARAM_ID, moSet);
        // The template is read from the task's linked parameter row, not from the task itself.
        Integer templateId = paramMo.get(WFTaskParamType.TEMPLATE_ID);
        if (templateId == null ) {
            // The error is attached to the task's key, and the process template and task keys are
            // given as message entities.
            report.addMessage(taskMoToCheck.getKey(), null, Message.error("workflow.template.task.not.set")
                    .setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey())
                    .setLgEntity("TASK_NAME", taskMoToCheck.getKey()));
        }
    }
}
