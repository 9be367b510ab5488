/*
 * Connects the instrument integration treatment type to its task panel and a commit check. The
 * panel request passes the task, the MoSet and the access to InstrumentIntegrationPanelBuilder.
 * The commit check reads prompts 3, 4 and 5 of the task and reports an error when none of the
 * source choices is made.
 */
package com.brabetor.client.datamgt.workflow;

import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.client.workflow.TaskPanelProvider;
import com.brabetor.core.message.Message;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.checks.MoReport;
import com.brabetor.core.util.StringUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.metamodel.workflow.WFTaskType;
import com.brabetor.treatments.repository.integration.instrument.IntegrationInfoCentreTreatmentType;

import javax.swing.JPanel;

public class InstrumentIntegrationPanelProvider implements TaskPanelProvider {

    /**
     * The provider keeps no per-instance state, so one shared instance serves all tasks.
     */
    public static final TaskPanelProvider INSTANCE = new InstrumentIntegrationPanelProvider();

    @Override
    public ObjectType getTreatmentType() {
        return IntegrationInfoCentreTreatmentType.INSTANCE;
    }

    @Override
    public JPanel getSpecializedPanel(final ManagedObject taskMo, final MoSet moSet, final MoAccess moAccess,
                                                                      final MoSelectionHandler mainPanelSelectionHandler, final boolean rightReadOnly) {
        // Only the task, the MoSet and the access are forwarded; the selection handler and
        // read-only flag are not passed to the builder.
        return InstrumentIntegrationPanelBuilder.create(taskMo, moSet, moAccess);
    }

    @Override
    public void checkOnCommit(final ManagedObject taskMoToCheck, final ManagedObject processTemplateMo,
                                                          final MoSet moSet, final MoReport report) {
        final Integer taskParamId = taskMoToCheck.get(WFTaskType.TASK_PARAM_ID);
        // Numbers 3, 5 and 4 refer to the same primary-sources, all-mixed-sources and
        // mixed-source-ids prompts that InstrumentIntegrationPanelBuilder binds.
        final Key processPrimarySourcesKey = PanelParameterUtils.getPromptKey(taskParamId, 3);
        final Key processAllMixedSourcesKey = PanelParameterUtils.getPromptKey(taskParamId, 5);
        final Key mixedSourceIdsKey = PanelParameterUtils.getPromptKey(taskParamId, 4);

        final boolean processPrimarySources = PanelParameterUtils.findBooleanPromptValue(processPrimarySourcesKey, true, moSet);
        final boolean processAllMixedSources = PanelParameterUtils.findBooleanPromptValue(processAllMixedSourcesKey, true,
                                                                                                                                  moSet);
        final String mixedSourceIds = PanelParameterUtils.findPromptValue(mixedSourceIdsKey, moSet);

        // The error needs all three conditions. With both flags false and ids "" it is reported,
        // but with both flags false and ids "7" it is not, nor when either flag is true.
        if (!processPrimarySources && !processAllMixedSources && StringUtils.isEmptyString(mixedSourceIds)) {
            report.addMessage(taskMoToCheck.getKey(), null, Message.error("please.select.sources"));
        }
    }
}
