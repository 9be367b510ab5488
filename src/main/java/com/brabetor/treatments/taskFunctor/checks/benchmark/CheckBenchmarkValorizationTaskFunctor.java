/*
 * Parameterless task that runs the benchmark valorization data check and is available only to
 * reference-data workflows, with no prompts to read.
 */
package com.brabetor.treatments.taskFunctor.checks.benchmark;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.checks.benchmark.CheckDataBenchmarkValorizationTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for checking the valorization of benchmarks.
 *
 */
public class CheckBenchmarkValorizationTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    public static final TaskFunctor INSTANCE = new CheckBenchmarkValorizationTaskFunctor();


    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        // Same workflow type as the benchmark consistency task; callers cannot alter the immutable
        // singleton list.
        return Collections.singletonList(TProcessTemplateTypeType.MO_REFERENCE_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return CheckDataBenchmarkValorizationTreatmentType.INSTANCE;
    }
}
