/*
 * Maps the backfill treatment type to the portfolio-data workflow type through the parameterless
 * task functor interface, and exposes one shared INSTANCE.
 */
package com.brabetor.treatments.taskFunctor.integration;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.BackfillTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class BackfillTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    public static final TaskFunctor INSTANCE = new BackfillTaskFunctor();

    @Override
    public ObjectType getTreatmentType() {
        return BackfillTreatmentType.INSTANCE;
    }

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // Collections.singletonList gives an immutable one-entry list, so callers cannot add
        // further workflow types to it.
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

}
