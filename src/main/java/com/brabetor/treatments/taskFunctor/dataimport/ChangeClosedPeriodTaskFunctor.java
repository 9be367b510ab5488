/*
 * Binds the change-closed-period treatment to portfolio-data workflows as a task that takes no
 * parameters, exposed through one shared stateless instance.
 */
package com.brabetor.treatments.taskFunctor.dataimport;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.ChangeClosedPeriodTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class ChangeClosedPeriodTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    public static final TaskFunctor INSTANCE = new ChangeClosedPeriodTaskFunctor();

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // A one-element list, so the task is offered only for the portfolio-data template type.
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return ChangeClosedPeriodTreatmentType.INSTANCE;
    }
}
