/*
 * Parameterless task that runs the classification changes treatment and is offered only for
 * portfolio-data workflows.
 */
package com.brabetor.treatments.taskFunctor.checks.classification;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.checks.classification.ClassificationChangesTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class ClassificationChangesTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    /**
     * The class holds no fields, so one shared object serves every task.
     */
    public static final TaskFunctor INSTANCE = new ClassificationChangesTaskFunctor();

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // Same single portfolio-data type as the portfolio classification check, in an immutable
        // one-element list.
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return ClassificationChangesTreatmentType.INSTANCE;
    }

}
