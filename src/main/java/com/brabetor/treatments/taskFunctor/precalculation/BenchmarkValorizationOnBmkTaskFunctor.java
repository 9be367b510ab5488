/*
 * Pairs the benchmark valorization treatment with reference-data workflows, for tasks that take no
 * parameters. Workflow code reads the pairing through the shared INSTANCE.
 */
package com.brabetor.treatments.taskFunctor.precalculation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.BenchmarkValorizationTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithoutParameters;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for the treatment BenchmarkValorizationTreatment
 */
public class BenchmarkValorizationOnBmkTaskFunctor implements TaskFunctorWithoutParameters {

	/**
	 * One stateless object serves every caller, because the class keeps no fields.
	 */
	public static final TaskFunctor INSTANCE = new BenchmarkValorizationOnBmkTaskFunctor();

	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		// This variant runs under reference data. BenchmarkValorizationTaskFunctor runs the
		// from-portfolio treatment under portfolio-data workflows instead.
		return Collections.singletonList(TProcessTemplateTypeType.MO_REFERENCE_DATA);
	}

	@Override
	public ObjectType getTreatmentType() {
		return BenchmarkValorizationTreatmentType.INSTANCE;
	}

}
