/*
 * Pairs IntegrationOSTVLBase100TreatmentType with the portfolio-data workflow type as a
 * parameterless task functor, available through one shared INSTANCE.
 */
package com.brabetor.treatments.taskFunctor.integration;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.IntegrationOSTVLBase100TreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Implements the no-parameter variant of TaskFunctor and declares no prompt ids.
 */
public class IntegrationOSTTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    public static final TaskFunctor INSTANCE = new IntegrationOSTTaskFunctor();

    @Override
    public ObjectType getTreatmentType() {
        return IntegrationOSTVLBase100TreatmentType.INSTANCE;
    }

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // The returned list is immutable and holds exactly one entry.
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

}
