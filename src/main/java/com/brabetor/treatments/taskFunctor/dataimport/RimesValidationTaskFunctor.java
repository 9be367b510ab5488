/*
 * Binds the Rimes validation treatment to index-data workflows as a task with no static prompt-id
 * parameters, exposed through one shared stateless instance.
 */
package com.brabetor.treatments.taskFunctor.dataimport;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.di.RimesValidationTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class RimesValidationTaskFunctor implements TaskFunctor.TaskFunctorWithoutStaticPromptIdParameters {

    public static final TaskFunctor INSTANCE = new RimesValidationTaskFunctor();

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // Only the index-data template type can run this task.
        return Collections.singletonList(TProcessTemplateTypeType.MO_INDEX_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return RimesValidationTreatmentType.INSTANCE;
    }
}
