/*
 * Binds the composite-results treatment to composite workflows as a task with no static prompt-id
 * parameters, exposed through one shared stateless instance.
 */
package com.brabetor.treatments.taskFunctor.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.gips.ComputeCompositeResultsTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class GipsComputeResultsTaskFunctor implements TaskFunctor.TaskFunctorWithoutStaticPromptIdParameters {

    public static final TaskFunctor INSTANCE = new GipsComputeResultsTaskFunctor();

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // Only the composite template type can run this task.
        return Collections.singletonList(TProcessTemplateTypeType.MO_COMPOSITE);
    }

    @Override
    public ObjectType getTreatmentType() {
        return ComputeCompositeResultsTreatmentType.INSTANCE;
    }
}
