/*
 * Parameterless task that runs the benchmark consistency treatment and is offered only for
 * reference-data workflows; it registers no prompts, so only the two getters matter.
 */
package com.brabetor.treatments.taskFunctor.checks.benchmark;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.checks.benchmark.BenchmarkConsistencyTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class BenchmarkConsistencyTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    public static final TaskFunctor INSTANCE = new BenchmarkConsistencyTaskFunctor();

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // A one-element immutable list, so this task attaches to reference-data workflows alone.
        return Collections.singletonList(TProcessTemplateTypeType.MO_REFERENCE_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return BenchmarkConsistencyTreatmentType.INSTANCE;
    }
}
