/*
 * Registers the missing currency FX rates treatment with the workflow task framework: its panel
 * comes from MissingFxRatesPanelBuilder, and commit is checked here. checkOnCommit finds the
 * task's parameter row, finds its prompt rows by parameter id, and reads prompt 1 (currency lot)
 * and prompt 2 (calendar). Each empty value adds its own error to the report, keyed by the task
 * and naming the template and the task.
 */
package com.brabetor.client.checks.currency;

import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.repository.checks.currency.MissingCurrencyFxRatesTreatmentType;

import javax.swing.JPanel;

public class MissingFxRatesPanelProvider implements TaskPanelProvider {

    /**
     * One shared instance, since the provider has no state.
     */
    public static final TaskPanelProvider INSTANCE = new MissingFxRatesPanelProvider();
    
    @Override
    public ObjectType getTreatmentType() {
        return MissingCurrencyFxRatesTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(ManagedObject taskMo, MoSet moSet, MoAccess moAccess, MoSelectionHandler selectionHandler, boolean rightReadOnly) {
        // The selection handler passed in is not forwarded, because the builder creates and uses
        // its own.
        return MissingFxRatesPanelBuilder.create(taskMo, moSet, moAccess, rightReadOnly);
    }

    @Override
    public void checkOnCommit(ManagedObject taskMoToCheck, ManagedObject processTemplateMo, MoSet moSet, MoReport report) {
        // Follows the task's TASK_PARAM_ID link to its parameter row. That row's ID is the key the
        // prompts point back to.
        ManagedObject paramMo = MoLinkUtils.findTargetMo(taskMoToCheck, WFTaskType.TASK_PARAM_ID, moSet);
        MoList promptMos = moSet.find(WFTaskPromptType.INSTANCE, WFTaskPromptType.TASK_PARAM_ID, paramMo.get(WFTaskParamType.ID));
        // getFirstOrNull returns null when a prompt row is missing, which is then treated as an
        // unset value.
        ManagedObject currencyPromptMo = promptMos.filter(WFTaskPromptType.PROMPT_ID, 1).getFirstOrNull();
        ManagedObject calendarPromptMo = promptMos.filter(WFTaskPromptType.PROMPT_ID, 2).getFirstOrNull();
        // Reads from the rows already in the MoSet, so unsaved edits made in the panel are what
        // gets checked.
        String currencyLot = currencyPromptMo == null ? null : currencyPromptMo.<String>get(WFTaskPromptType.VALUE);
        String calendarLot = calendarPromptMo == null ? null : calendarPromptMo.<String>get(WFTaskPromptType.VALUE);
        // Each prompt is checked on its own, so a task missing both values gets two error messages
        // from one commit.
        if (StringUtils.isEmptyString(currencyLot)) {
            report.addMessage(taskMoToCheck.getKey(), null,
                    Message.error("workflow.process.task.prompt.currency.lot.not.set")
                            .setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey())
                            .setLgEntity("TASK_NAME", taskMoToCheck.getKey())
            );
        }
        if (StringUtils.isEmptyString(calendarLot)) {
            report.addMessage(taskMoToCheck.getKey(), null,
                    Message.error("workflow.process.task.prompt.calendar.not.set")
                            .setLgEntity("TEMPLATE_NAME", processTemplateMo.getKey())
                            .setLgEntity("TASK_NAME", taskMoToCheck.getKey())
            );
        }

    }
}
