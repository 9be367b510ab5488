/*
 * Connects the calendar generation treatment type to its task panel and to a check that runs on
 * commit. The panel request builds a MoPanelContext from the given access, MoSet, selection
 * handler and read-only flag, then hands the context to CalendarGenerationPanelBuilder. The commit
 * check reads the begin and end date prompts (numbers 4 and 5) from the MoSet. It adds at most one
 * error to the report, because each failed date check returns or is the last step.
 */
package com.brabetor.client.datamgt.workflow;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.client.utils.panel.MoPanelContext;
import com.brabetor.client.utils.panel.MoPanelContextBuilder;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.util.DateUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.repository.datamgt.CalendarGenerationTreatmentType;

import java.util.Date;

import javax.swing.JPanel;

public class CalendarGenerationPanelProvider implements TaskPanelProvider {

    /**
     * The provider holds no instance state, so a single shared instance serves every task.
     */
    public static final TaskPanelProvider INSTANCE = new CalendarGenerationPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return CalendarGenerationTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(final ManagedObject taskMo, final MoSet moSet, final MoAccess moAccess,
                                                                      final MoSelectionHandler mainPanelSelectionHandler, final boolean rightReadOnly) {
        // The read-only flag and the main panel's selection handler reach the panel only through
        // this context.
        final MoPanelContext panelContext = MoPanelContextBuilder.init(moAccess, moSet)
                                                                                                                         .withMoSelectionHandler(mainPanelSelectionHandler)
                                                                                                                         .withReadOnly(rightReadOnly)
                                                                                                                         .getPanelContext();
        return CalendarGenerationPanelBuilder.create(taskMo, panelContext);
    }

    @Override
    public void checkOnCommit(final ManagedObject taskMoToCheck, final ManagedObject processTemplateMo,
                                                          final MoSet moSet, final MoReport report) {
        final Integer taskParamId = taskMoToCheck.get(WFTaskType.TASK_PARAM_ID);
        // Prompt numbers 4 and 5 must match the begin and end date keys that
        // CalendarGenerationPanelBuilder creates.
        final Key beginDateKey = PanelParameterUtils.getPromptKey(taskParamId, 4);
        final Key endDateKey = PanelParameterUtils.getPromptKey(taskParamId, 5);

        final Date beginDate = DateUtils.parse(PanelParameterUtils.findPromptValue(beginDateKey, moSet));
        final Date endDate = DateUtils.parse(PanelParameterUtils.findPromptValue(endDateKey, moSet));

        // Returning early keeps a missing begin date from also producing an end date or range
        // message.
        if (beginDate == null) {
            report.addMessage(taskMoToCheck.getKey(), null, Message.error(ATRResource.getString("Message.UnknownBeginDate")));

            return;
        }

        if (endDate == null) {
            report.addMessage(taskMoToCheck.getKey(), null, Message.error(ATRResource.getString("Message.UnknownEndDate")));

            return;
        }

        // The range error is added when DateUtils.compare returns a negative number for the begin
        // and end dates, in that order.
        if (DateUtils.compare(beginDate, endDate) < 0) {
            report.addMessage(taskMoToCheck.getKey(), null, Message.error(ATRResource.getString("Message.InvalidBeginOrEndDate")));
        }
    }
}
