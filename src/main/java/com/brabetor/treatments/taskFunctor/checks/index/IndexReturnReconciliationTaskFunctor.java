/*
 * Pairs one fixed treatment type with the index-data workflow type; both getters return constants,
 * so an instance keeps no state.
 */
package com.brabetor.treatments.taskFunctor.checks.index;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.checks.index.IndexReturnReconciliationTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for the index return reconciliation check, offered in index-data workflows; it takes no prompt
 * parameters.
 */
public class IndexReturnReconciliationTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    /**
     * Shared instance; with no fields, it can be reused freely.
     */
    public static final TaskFunctor INSTANCE = new IndexReturnReconciliationTaskFunctor();

    /**
     * singletonList gives one element and rejects changes, so callers wanting more types must copy
     * it.
     */
    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        return Collections.singletonList(TProcessTemplateTypeType.MO_INDEX_DATA);
    }

    /**
     * Same treatment object on every call.
     */
    @Override
    public ObjectType getTreatmentType() {
        return IndexReturnReconciliationTreatmentType.INSTANCE;
    }
}
