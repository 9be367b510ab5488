/*
 * Binds IntegrationFuturTreatmentType to the portfolio-data workflow type as a task that takes no
 * parameters, reached through the shared INSTANCE.
 */
package com.brabetor.treatments.taskFunctor.integration;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.integration.IntegrationFuturTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class DerivativeAdjustmentTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    /**
     * Typed as TaskFunctor rather than the concrete class, so callers see only the interface
     * methods.
     */
    public static final TaskFunctor INSTANCE = new DerivativeAdjustmentTaskFunctor();

    @Override
    public ObjectType getTreatmentType() {
        return IntegrationFuturTreatmentType.INSTANCE;
    }

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // The immutable single-entry list limits this task to portfolio-data workflows.
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

}
