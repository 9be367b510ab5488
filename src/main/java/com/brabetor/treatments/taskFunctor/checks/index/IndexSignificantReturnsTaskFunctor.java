/*
 * Links one treatment type to the index-data workflow type; each getter returns a constant, so no
 * instance state exists.
 */
package com.brabetor.treatments.taskFunctor.checks.index;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.checks.index.IndexSignificantReturnsTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for the index significant returns check, offered in index-data workflows; it takes no prompt
 * parameters.
 */
public class IndexSignificantReturnsTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    /**
     * Stateless, so this single shared object can stand in for any new one.
     */
    public static final TaskFunctor INSTANCE = new IndexSignificantReturnsTaskFunctor();

    /**
     * A one-element list that cannot be modified; adding to it throws.
     */
    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        return Collections.singletonList(TProcessTemplateTypeType.MO_INDEX_DATA);
    }

    /**
     * Always hands back the same treatment type object.
     */
    @Override
    public ObjectType getTreatmentType() {
        return IndexSignificantReturnsTreatmentType.INSTANCE;
    }
}
