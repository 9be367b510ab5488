/*
 * Binds the portfolio-returns treatment to portfolio-data workflows as a task with no static
 * prompt-id parameters, exposed through one shared stateless instance.
 */
package com.brabetor.treatments.taskFunctor.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.gips.PortfolioReturnsTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class GipsComputeInputsTaskFunctor implements TaskFunctor.TaskFunctorWithoutStaticPromptIdParameters {

    public static final TaskFunctor INSTANCE = new GipsComputeInputsTaskFunctor();

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // Only the portfolio-data template type can run this task.
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return PortfolioReturnsTreatmentType.INSTANCE;
    }
}
