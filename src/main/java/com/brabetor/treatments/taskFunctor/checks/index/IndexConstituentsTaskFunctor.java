/*
 * Stateless task functor that ties the index constituents check treatment type to workflows. It is
 * offered only under the index-data process template type. Having no parameters, it exposes just
 * its workflow types and treatment type.
 */
package com.brabetor.treatments.taskFunctor.checks.index;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.checks.index.IndexConstituentsTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for the index constituents consistency check, offered in index-data workflows; it takes no prompt
 * parameters.
 */
public class IndexConstituentsTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    /**
     * Single shared instance, which is enough because the class holds no state.
     */
    public static final TaskFunctor INSTANCE = new IndexConstituentsTaskFunctor();

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // A one-element immutable list, so this check appears only in index-data templates.
        return Collections.singletonList(TProcessTemplateTypeType.MO_INDEX_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return IndexConstituentsTreatmentType.INSTANCE;
    }
}
