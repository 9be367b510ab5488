/*
 * Builds the instrument versioning parameter panel for an integration workflow task. Its values
 * are read from and written back to prompt records of that task in the shared MoSet. At
 * construction one key per prompt is resolved from the task's TASK_PARAM_ID. Prompts 1, 2, 3 and 5
 * are flags, and prompt 4 holds mixed source ids. getPanel reads the current values, then gives
 * each widget a callback that stores its new value as text under the same key.
 * InstrumentIntegrationPanelProvider.checkOnCommit reads prompts 3, 4 and 5 again with the same
 * numbers.
 */
package com.brabetor.client.datamgt.workflow;

import com.brabetor.client.datamgt.integration.versioning.InstrumentVersioningParameterPanel;
import com.brabetor.client.workflow.PanelParameterUtils;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.metamodel.workflow.WFTaskType;

import org.jetbrains.annotations.NotNull;

/**
 * Instances are made only through create; the private constructor resolves all keys before
 * getPanel runs.
 */
class InstrumentIntegrationPanelBuilder {

    private final ManagedObject taskMo;
    private final MoSet moSet;
    private final MoAccess moAccess;

    /**
     * Filled by loadData during construction; null until then, which is why loadData is called in
     * the constructor.
     */
    private Key onlyCreationKey;
    private Key scopeModifiedOnlyKey;
    private Key processPrimarySourcesKey;
    private Key processAllMixedSourcesKey;
    private Key mixedSourceIdsKey;

    public static InstrumentVersioningParameterPanel create(final ManagedObject taskMo, final MoSet moSet,
                                                                                                final MoAccess moAccess) {
        final InstrumentIntegrationPanelBuilder builder = new InstrumentIntegrationPanelBuilder(taskMo, moSet, moAccess);
        return builder.getPanel();
    }

    private InstrumentIntegrationPanelBuilder(final ManagedObject taskMo, final MoSet moSet, final MoAccess moAccess) {
        this.taskMo = taskMo;
        this.moSet = moSet;
        this.moAccess = moAccess;
        // Has to precede getPanel, whose reads and callbacks all use these keys.
        this.loadData();
    }

    private void loadData() {
        final Integer taskParamId = taskMo.get(WFTaskType.TASK_PARAM_ID);
        this.onlyCreationKey = PanelParameterUtils.createPromptKey(taskParamId, 1, 6, moSet);
        this.scopeModifiedOnlyKey = PanelParameterUtils.createPromptKey(taskParamId, 2, 6, moSet);
        this.processPrimarySourcesKey = PanelParameterUtils.createPromptKey(taskParamId, 3, 6, moSet);
        // Prompt 5 is created before prompt 4, and prompt 4 passes 9 as the third argument where
        // the flag prompts pass 6. Prompt numbers must stay in step with the provider's commit
        // check.
        this.processAllMixedSourcesKey = PanelParameterUtils.createPromptKey(taskParamId, 5, 6,
                                                                                                                             moSet);
        this.mixedSourceIdsKey = PanelParameterUtils.createPromptKey(taskParamId, 4, 9, moSet);
    }

    private InstrumentVersioningParameterPanel getPanel() {
        // Only the creation-only flag passes false as the second argument; the other three flags
        // pass true.
        final boolean isCreationOnly = PanelParameterUtils.getBooleanPromptValue(onlyCreationKey, false, moSet);
        final boolean isScopeModifiedOnly = PanelParameterUtils.getBooleanPromptValue(scopeModifiedOnlyKey, true, moSet);
        final boolean processPrimarySources = PanelParameterUtils.getBooleanPromptValue(processPrimarySourcesKey, true,
                                                                                                                                  moSet);
        final boolean processAllMixedSources = PanelParameterUtils.getBooleanPromptValue(processAllMixedSourcesKey, true,
                                                                                                                                     moSet);

        // The mixed source ids are read as raw text straight from the prompt record, not through
        // PanelParameterUtils, so this relies on a record existing for mixedSourceIdsKey after
        // loadData.
        final String mixedSourceIds = moSet.getMo(mixedSourceIdsKey).get(WFTaskPromptType.VALUE);

        return new InstrumentVersioningParameterPanel(isCreationOnly, getOnSelectionFunctor(onlyCreationKey),
                                                                                          isScopeModifiedOnly, getOnSelectionFunctor(scopeModifiedOnlyKey), processPrimarySources,
                                                                                          getOnSelectionFunctor(processPrimarySourcesKey), processAllMixedSources,
                                                                                          getOnSelectionFunctor(processAllMixedSourcesKey), mixedSourceIds,
                                                                                          getOnSelectionFunctor(mixedSourceIdsKey), moAccess);
    }

    @NotNull
    private InstrumentVersioningParameterPanel.OnSelectionFunctor getOnSelectionFunctor(final Key key) {
        // Null is saved as "", and other values are saved as their string form, for example false
        // as "false" or a typed id list as the same text.
        return value -> moSet.update(key, WFTaskPromptType.VALUE, value == null ? "" : "" + value);
    }
}
