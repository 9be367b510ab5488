/*
 * Declares the yield curves check for portfolio data workflows. It registers no prompts and uses
 * the variant without static prompt id parameters, so the shared INSTANCE only answers which
 * treatment type runs and which single process template the task belongs to.
 */
package com.brabetor.treatments.taskFunctor.checks.exantemultifactor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.checks.exantemultifactor.YieldCurvesCheckTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for ex check yield curves (factor)
 *
 */
public class YieldCurvesCheckTaskFunctor implements TaskFunctor.TaskFunctorWithoutStaticPromptIdParameters {

    public static final TaskFunctor INSTANCE = new YieldCurvesCheckTaskFunctor();

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        // Collections.singletonList gives an immutable list, so callers cannot add workflow types
        // to the result.
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return YieldCurvesCheckTreatmentType.INSTANCE;
    }
}
