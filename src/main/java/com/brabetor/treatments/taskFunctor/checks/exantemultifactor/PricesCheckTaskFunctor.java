/*
 * Declares the prices check for portfolio data workflows. It uses the variant without static
 * prompt id parameters and registers no prompts, so it only reports which treatment type runs and
 * under which process template the task may appear.
 */
package com.brabetor.treatments.taskFunctor.checks.exantemultifactor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.checks.exantemultifactor.PricesCheckTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for ex check prices (factor)
 *
 */
public class PricesCheckTaskFunctor implements TaskFunctor.TaskFunctorWithoutStaticPromptIdParameters {

    public static final TaskFunctor INSTANCE = new PricesCheckTaskFunctor();

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        // The list is immutable and holds just the portfolio-data template, so the task is offered
        // nowhere else.
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return PricesCheckTreatmentType.INSTANCE;
    }
}
