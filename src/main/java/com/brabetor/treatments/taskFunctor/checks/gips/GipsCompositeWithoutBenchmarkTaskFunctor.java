/*
 * Declares the GIPS composite-without-benchmark check, which is offered in composite and firm
 * workflows. Its single prompt, a configuration reference type under id 1, is registered when
 * INSTANCE is built. getReferenceId reads the chosen reference back from a task execution's prompt
 * objects.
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
import com.brabetor.treatments.repository.checks.gips.GipsCompositeWithoutBenchmarkTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Arrays;
import java.util.List;

public class GipsCompositeWithoutBenchmarkTaskFunctor extends AbstractTaskFunctorWithPrompt {

    public static final TaskFunctor INSTANCE = new GipsCompositeWithoutBenchmarkTaskFunctor();

    /**
     * This is a compile-time constant, so it already holds 1 when INSTANCE's initializer, declared
     * above it, runs the constructor.
     */
    public static final int PROMPT_REFERENCE = 1;

    private GipsCompositeWithoutBenchmarkTaskFunctor() {
        registerPrompt(PROMPT_REFERENCE, TConfigReferenceTypeType.INSTANCE);
    }

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        return Arrays.asList(TProcessTemplateTypeType.MO_COMPOSITE, TProcessTemplateTypeType.MO_FIRM);
    }

    @Override
    public ObjectType getTreatmentType() {
        return GipsCompositeWithoutBenchmarkTreatmentType.INSTANCE;
    }

    /**
     * @param promptMos the task execution prompt mos
     * @return the reference id or -10 if null
     */
    public static int getReferenceId(List<ManagedObject> promptMos) {
        // Example: if the first prompt with PROMPT_ID 1 has a VALUE that converts to 3, the result
        // is 3. With no such prompt, or with a VALUE converting to null, the result is -10, not
        // the -1 used by the dispersion checks.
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
