/*
 * Provides the commit-time check shared by the GIPS dispersion task providers; subclasses supply
 * the treatment type and the panel. On commit it follows the task to its parameter record and
 * takes that parameter's first prompt. If the prompt's value is empty, it adds an error to the
 * report that names the process template and the task.
 */
package com.brabetor.client.checks.gips;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.message.Message;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

public abstract class AbstractCompositeCheckDispersionPanelProvider implements TaskPanelProvider { 
    
    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
        ManagedObject paramMo = MoLinkUtils.findTargetMo(taskMoToCheck, WFTaskType.TASK_PARAM_ID, moSet);
        // Takes the first prompt found for the parameter, whatever its prompt ID, so the check
        // assumes the setting lives in that first record.
        ManagedObject promptMo = moSet.find(WFTaskPromptType.INSTANCE, WFTaskPromptType.TASK_PARAM_ID, paramMo.get(WFTaskParamType.ID)).getFirstOrNull();
        String value = promptMo.get(WFTaskPromptType.VALUE);
        // An empty value means the user never picked a setting in the task panel.
        if(StringUtils.isEmptyString(value)){
            // The error is tied to the task's key and carries both the template and the task key
            // as entities for the message text.
            report.addMessage(taskMoToCheck.getKey(), null, Message.error("workflow.process.task.prompt.return.setting.not.set").setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey())
                    .setLgEntity("TASK_NAME", taskMoToCheck.getKey()));
        }
        
    }
    
}
