/*
 * Maps the index-coefficient integration treatment type to a workflow type as a parameterless task
 * functor, with one shared INSTANCE.
 */
package com.brabetor.treatments.taskFunctor.integration;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.integration.IntegrationIndexCoefTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class IntegrationIndexCoefTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    public static final TaskFunctor INSTANCE = new IntegrationIndexCoefTaskFunctor();

    @Override
    public ObjectType getTreatmentType() {
        return IntegrationIndexCoefTreatmentType.INSTANCE;
    }

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // Index data rather than portfolio data, unlike the cash, derivative, backfill and OST
        // functors here, which all return MO_PORTFOLIO_DATA.
        return Collections.singletonList(TProcessTemplateTypeType.MO_INDEX_DATA);
    }

}
