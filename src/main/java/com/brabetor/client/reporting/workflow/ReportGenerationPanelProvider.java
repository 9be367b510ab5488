/*
 * Supplies the workflow panel and the commit-time checks for tasks of the report generator
 * treatment type. The panel is built by GenerationParametersPanelBuilder. checkOnCommit first
 * reports an error when the task's parameter object has no generation id. For tasks that
 * ToBeValidatedGenerationTaskFilter marks as needing validation, it then gathers the tasks whose
 * parameters point back to this task and splits them by treatment id into validation and delivery
 * groups. Missing, duplicated or misordered tasks in those groups are reported into the MoReport.
 */
package com.brabetor.client.reporting.workflow;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.client.workflow.ToBeValidatedGenerationTaskFilter;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.mo.utils.filter.MoFieldFilter;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.repository.reporting.ReportGeneratorTreatmentType;

import javax.swing.JPanel;

/**
 * Has no fields, so the single INSTANCE can serve every task.
 */
public class ReportGenerationPanelProvider implements TaskPanelProvider {

    /**
     * Instance singleton.
     */
    public final static TaskPanelProvider INSTANCE = new ReportGenerationPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return ReportGeneratorTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // The builder takes rightReadOnly before selectionHandler, which is the reverse of this
        // method's parameter order.
        return GenerationParametersPanelBuilder.createGenerationSelectionPanel(taskMo, moSet, moAccess, rightReadOnly, selectionHandler);
    }

    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
        // The generation id is stored on the parameter object reached through the task's
        // TASK_PARAM_ID link, not on the task itself.
        ManagedObject paramMo = MoLinkUtils.findTargetMo(taskMoToCheck, WFTaskType.TASK_PARAM_ID, moSet);
        Integer generationId = paramMo.get(WFTaskParamType.GENERATION_ID);
        // A missing generation id is only reported and does not end the check, so later errors can
        // appear in the same report.
        if (generationId == null) {
            report.addMessage(taskMoToCheck.getKey(), null, Message.error("workflow.reporting.task.not.set")
                    .setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey())
                    .setLgEntity("TASK_NAME", taskMoToCheck.getKey()));
        }
        // Tasks that need no validation skip all the validation and delivery checks below.
        if (!ToBeValidatedGenerationTaskFilter.hasToBeValidated(taskMoToCheck, moSet)) {
            return;
        }
        // find validation and delivery tasks
        MoList taskParamMos = moSet.getAll(WFTaskParamType.INSTANCE, new MoFieldFilter(WFTaskParamType.GENERATION_TASK_ID, taskMoToCheck.get(WFTaskType.ID)));
        MoList validationTaskParamMos = new MoList();
        MoList validationTaskMos = new MoList();
        MoList deliveryTaskParamMos = new MoList();
        MoList deliveryTaskMos = new MoList();
        // Each parameter and its task are added to their lists together, so every task list stays
        // the same size as its parameter list, and the ordering check relies on that.
        for (ManagedObject taskParamMo : taskParamMos) {
            MoList taskMos = moSet.find(WFTaskType.INSTANCE, WFTaskType.TASK_PARAM_ID, taskParamMo.get(WFTaskParamType.ID));
            ManagedObject taskMo = taskMos.getFirstOrNull();
            // treatment 2104 is the validation; every other treatment except 416 counts as delivery
            if (Integer.valueOf(2104).equals(taskMo.get(WFTaskType.TREATMENT_ID))) {
                validationTaskParamMos.add(taskParamMo);
                validationTaskMos.add(taskMo);

            } else if (!Integer.valueOf(416).equals(taskMo.get(WFTaskType.TREATMENT_ID))) {
                deliveryTaskParamMos.add(taskParamMo);
                deliveryTaskMos.add(taskMo);
            }
        }
        // Exactly one validation task is required: none gives the "no" error, while two or more
        // give the "many" error with the count.
        if (validationTaskParamMos.isEmpty()) {
            report.addMessage(taskMoToCheck.getKey(), null, Message.error("no.reporting.validation.task")
                    .setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey())
                    .setLgEntity("TASK_NAME", taskMoToCheck.getKey()));
        } else if (validationTaskParamMos.size() != 1) {
            report.addMessage(taskMoToCheck.getKey(), null, Message.error("many.reporting.validation.task")
                    .setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey())
                    .setLgEntity("TASK_NAME", taskMoToCheck.getKey())
                    .set("COUNT", validationTaskParamMos.size()));
        }
        // The delivery group follows the same rule: exactly one task, with the count reported when
        // there are several.
        if (deliveryTaskParamMos.isEmpty()) {
            report.addMessage(taskMoToCheck.getKey(), null, Message.error("no.reporting.delivery.task")
                    .setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey())
                    .setLgEntity("TASK_NAME", taskMoToCheck.getKey()));
        } else if (deliveryTaskParamMos.size() != 1) {
            report.addMessage(taskMoToCheck.getKey(), null, Message.error("many.reporting.delivery.task")
                    .setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey())
                    .setLgEntity("TASK_NAME", taskMoToCheck.getKey())
                    .set("COUNT", deliveryTaskParamMos.size()));
        }

        // Order is compared only when each group has exactly one task, since the count errors
        // above already cover the other cases.
        if (validationTaskMos.size() == 1 && deliveryTaskMos.size() == 1) {
            // control reporting validation task is before delivery task
            ManagedObject validationTaskMo = validationTaskMos.getFirstOrNull();
            Integer validationTaskPosition = validationTaskMo.get(WFTaskType.TASK_POSITION);
            ManagedObject deliveryTaskMo = deliveryTaskMos.getFirstOrNull();
            Integer deliveryTaskPosition = deliveryTaskMo.get(WFTaskType.TASK_POSITION);
            // A lower TASK_POSITION comes first. Validation at 5 and delivery at 3 raises the
            // error, while equal positions pass.
            if (validationTaskPosition > deliveryTaskPosition) {
                report.addMessage(taskMoToCheck.getKey(), null, Message.error("error.reporting.delivery.before.validation")
                    .setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey())
                    .setLgEntity("DELIVERY_TASK_NAME", deliveryTaskMo.getKey())
                    .setLgEntity("VALIDATION_TASK_NAME", validationTaskMo.getKey()));
            }
        }
    }

}
