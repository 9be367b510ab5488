/*
 * Declares the exchange rates check for portfolio data workflows. It uses the task functor variant
 * without static prompt id parameters and never calls registerPrompt, so its whole behaviour is
 * naming its treatment type and its one workflow type through the shared INSTANCE.
 */
package com.brabetor.treatments.taskFunctor.checks.exantemultifactor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.checks.exantemultifactor.ExchangeRatesCheckTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for ex check exchange rates (factor)
 *
 */
public class ExchangeRatesCheckTaskFunctor implements TaskFunctor.TaskFunctorWithoutStaticPromptIdParameters {

    public static final TaskFunctor INSTANCE = new ExchangeRatesCheckTaskFunctor();

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        // Collections.singletonList returns an immutable one-element list, so callers cannot add
        // further workflow types to it.
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return ExchangeRatesCheckTreatmentType.INSTANCE;
    }
}
