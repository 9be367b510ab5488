/*
 * Declares the info-centre integration treatment for generic workflows, along with five prompt ids
 * and a static reader for each. The readers pull boolean flags or an int array out of a list of
 * prompt managed objects. Only the mixed-source id is registered in the constructor, as a
 * multi-valued prompt backed by the data provider type, and getMixedSourceIds reads that same id
 * back.
 */
package com.brabetor.treatments.taskFunctor.integration;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.typology.TDataProviderType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.integration.instrument.IntegrationInfoCentreTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.PromptMosUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class IntegrationInfoCentreTaskFunctor extends AbstractTaskFunctorWithPrompt {

    public static final TaskFunctor INSTANCE = new IntegrationInfoCentreTaskFunctor();

    private IntegrationInfoCentreTaskFunctor() {
        // PROMPT_MIXED_SOURCE_IDS is a compile-time constant, so it is already 4 here, although it
        // is declared below INSTANCE, whose initialisation runs this constructor.
        registerMultiPrompt(PROMPT_MIXED_SOURCE_IDS, TDataProviderType.INSTANCE);
    }

    @Override
    public ObjectType getTreatmentType() {
        return IntegrationInfoCentreTreatmentType.INSTANCE;
    }

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        return Collections.singletonList(TProcessTemplateTypeType.MO_GENERIC);
    }

    public static final int PROMPT_CREATION_ONLY_ID = 1;
    public static final int PROMPT_SCOPE_MODIFIED_ONLY_ID = 2;

    public static final int PROMPT_PROCESS_PRIMARY_SOURCES = 3;
    public static final int PROMPT_MIXED_SOURCE_IDS = 4;
    public static final int PROMPT_PROCESS_ALL_MIXED_SOURCES = 5;

    public static boolean isCreationOnly(List<ManagedObject> promptMos) {
        // Passes false as the last argument, whereas the other three boolean readers pass true.
        return PromptMosUtils.getBooleanPromptValue(promptMos, PROMPT_CREATION_ONLY_ID, false);
    }

    public static boolean isScopeModifiedOnly(List<ManagedObject> promptMos) {
        return PromptMosUtils.getBooleanPromptValue(promptMos, PROMPT_SCOPE_MODIFIED_ONLY_ID, true);
    }

    public static boolean processPrimarySources(List<ManagedObject> promptMos) {
        return PromptMosUtils.getBooleanPromptValue(promptMos, PROMPT_PROCESS_PRIMARY_SOURCES, true);
    }

    public static boolean processAllMixedSources(List<ManagedObject> promptMos) {
        return PromptMosUtils.getBooleanPromptValue(promptMos, PROMPT_PROCESS_ALL_MIXED_SOURCES, true);
    }

    public static int[] getMixedSourceIds(List<ManagedObject> promptMos) {
        // Reads id 4, the id registered with registerMultiPrompt in the constructor, so changing
        // one without the other breaks the pairing.
        return PromptMosUtils.getIntegerArray(promptMos, PROMPT_MIXED_SOURCE_IDS);
    }
}
