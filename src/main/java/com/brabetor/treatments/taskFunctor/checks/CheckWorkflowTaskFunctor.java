package com.brabetor.treatments.taskFunctor.checks;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.checks.CheckWorkflowTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.List;

/**
 * Task functor that checks for any workflow types the delay between starting workflows of that type.
 */
public class CheckWorkflowTaskFunctor implements TaskFunctor.TaskFunctorWithStaticPromptIdParameters {

    public static final TaskFunctor INSTANCE = new CheckWorkflowTaskFunctor();

    /** Prompt id of the maximal delay in seconds between starting a workflow */
    public static final int PROMPT_DELAY_MAX = 1;

    /**
     * Delay in seconds for callers to use when the prompt is not set, since getDelayMaxInSeconds
     * then returns null rather than this value.
     */
    public static final int DEFAULT_DELAY = 180;


    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // Unlike the other checks, this applies to every workflow type rather than a single one.
        return TProcessTemplateTypeType.getAllProcessTemplatesType();
    }

    @Override
    public ObjectType getTreatmentType() {
        return CheckWorkflowTreatmentType.INSTANCE;
    }

    /**
     * Returns the delay in seconds between workflow executions read from the given prompts
     *
     * @param promptMos the provided prompt for a task to access
     * @return the delay in seconds between workflow executions from the workflow prompt; a <code>null</code>
     * value if the prompt is not set
     */
    public static Integer getDelayMaxInSeconds(final MoList promptMos) {
        // Only the first prompt with this id is read; any further ones are ignored.
        MoList mos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_DELAY_MAX);
        final ManagedObject promptMo = mos.getFirstOrNull();
        if (promptMo == null) {
            return null;
        }
        // The prompt value is stored as a string; the result depends on how IntegerUtils handles
        // text that is not a number.
        return IntegerUtils.getInteger(promptMo.get(WFTaskPromptType.VALUE));
    }
}
