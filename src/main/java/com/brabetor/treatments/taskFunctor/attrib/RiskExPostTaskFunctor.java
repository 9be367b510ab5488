/*
 * Declares the single task functor that ties the ex-post risk treatment to portfolio data
 * workflows and reads its two prompts. The private constructor, run once from the static
 * initializer, registers prompt ids 1 and 2 as single-value frequency prompts. The static getters
 * filter a caller's prompt list by prompt id, take the first match and turn its stored value into
 * an int, falling back to a fixed sentinel.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.risk.RiskExPostTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for the ex-post risk treatment; both of its prompts hold frequency ids.
 */
public class RiskExPostTaskFunctor extends AbstractTaskFunctorWithPrompt
{
    public static final TaskFunctor INSTANCE;

    public static final int PROMPT_CALCULATION_STEP_ID = 1;

    public static final int PROMPT_FREQUENCY_ID = 2;

    static
    {
        // Built once when the class is initialised; the constructor is private, so prompts are
        // registered only here.
        INSTANCE = new RiskExPostTaskFunctor();
    }

    private RiskExPostTaskFunctor()
    {
        // Both ids use registerPrompt rather than registerMultiPrompt, so each holds one value and
        // the getters read only the first matching prompt.
        registerPrompt(PROMPT_CALCULATION_STEP_ID, TFrequencyType.INSTANCE);
        registerPrompt(PROMPT_FREQUENCY_ID, TFrequencyType.INSTANCE);
    }

    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes()
    {
        // Collections.singletonList returns an immutable list, so callers cannot add further
        // workflow types to it.
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    public ObjectType getTreatmentType()
    {
        return RiskExPostTreatmentType.INSTANCE;
    }

    /**
     * The calculation step defaults to -1 when it is missing or does not parse.
     */
    public static int getCalculationStepId(List<ManagedObject> promptMos)
    {
        MoList calculationStepMos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_CALCULATION_STEP_ID);
        ManagedObject calculationStepMo = calculationStepMos.getFirstOrNull();
        if(calculationStepMo == null)
        {
            return -1;
        }
        // A value for which getInteger returns null is treated like a missing prompt.
        Integer calculationStepId = IntegerUtils.getInteger(calculationStepMo.get(WFTaskPromptType.VALUE));
        if(calculationStepId == null)
        {
            return -1;
        }
        // Unboxing to int is reached only after the null check, so it cannot throw.
        return calculationStepId;
    }

    /**
     * Uses a different sentinel from the calculation step: -3 when the frequency is missing or
     * does not parse, so callers can tell the two defaults apart.
     */
    public static int getPeriodId(List<ManagedObject> promptMos)
    {
        MoList taskPromptMos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_FREQUENCY_ID);
        ManagedObject taskPromptMo = taskPromptMos.getFirstOrNull();
        if (taskPromptMo == null)
        {
            return -3;
        }
        Integer frequencyId = IntegerUtils.getInteger(taskPromptMo.get(WFTaskPromptType.VALUE));
        if (frequencyId == null)
        {
            return -3;
        }
        // Same parse-then-unbox path as getCalculationStepId, differing only in prompt id and
        // sentinel.
        return frequencyId;
    }
}
