/*
 * Declares the GIPS missing composite-benchmark valuations check for composite and firm workflows.
 * INSTANCE's constructor registers one prompt, a configuration reference type under id 1.
 * getReferenceId later recovers the selected reference from the prompt objects of a task
 * execution.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.gips.TConfigReferenceTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.checks.gips.GipsMissingCompositeBenchmarkValuationsTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Arrays;
import java.util.List;

public class GipsMissingCompositeBenchmarkValuationsTaskFunctor extends AbstractTaskFunctorWithPrompt {

    public static final TaskFunctor INSTANCE = new GipsMissingCompositeBenchmarkValuationsTaskFunctor();

    /**
     * Because this is a compile-time constant, the constructor invoked by INSTANCE, which is
     * declared first, still registers the prompt under 1.
     */
    public static final int PROMPT_REFERENCE = 1;

    private GipsMissingCompositeBenchmarkValuationsTaskFunctor() {
        registerPrompt(PROMPT_REFERENCE, TConfigReferenceTypeType.INSTANCE);
    }

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        return Arrays.asList(TProcessTemplateTypeType.MO_COMPOSITE, TProcessTemplateTypeType.MO_FIRM);
    }

    @Override
    public ObjectType getTreatmentType() {
        return GipsMissingCompositeBenchmarkValuationsTreatmentType.INSTANCE;
    }

    /**
     * @param promptMos the task execution prompt mos
     * @return the reference id or -10 if null
     */
    public static int getReferenceId(List<ManagedObject> promptMos) {
        // Only the first prompt whose PROMPT_ID is 1 is read. For example, a VALUE converting to 7
        // returns 7, while a missing prompt or a VALUE converting to null returns -10, the same
        // sentinel as the composite-without-benchmark check.
        MoList taskPromptMos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_REFERENCE);
        ManagedObject taskPromptMo = taskPromptMos.getFirstOrNull();
        if (taskPromptMo == null) {
            return -10;
        }

        Integer returnTypeId = IntegerUtils.getInteger(taskPromptMo.get(WFTaskPromptType.VALUE));
        if (returnTypeId == null) {
            return -10;
        }

        return returnTypeId;
    }
}
