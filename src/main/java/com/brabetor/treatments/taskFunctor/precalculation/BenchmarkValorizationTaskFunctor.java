/*
 * Pairs the benchmark valorization-from-portfolio treatment with portfolio-data workflows, for
 * tasks that take no parameters. Callers reach the pairing through the shared INSTANCE.
 */
package com.brabetor.treatments.taskFunctor.precalculation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.BenchmarkValorizationFromPtfTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithoutParameters;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for the treatment BenchmarkValorizationFromPtfTreatment
 */
public class BenchmarkValorizationTaskFunctor implements TaskFunctorWithoutParameters {

	/**
	 * One stateless object serves every caller, because the class keeps no fields.
	 */
	public static final TaskFunctor INSTANCE = new BenchmarkValorizationTaskFunctor();

	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		// This variant runs under portfolio data. BenchmarkValorizationOnBmkTaskFunctor runs the
		// other benchmark treatment under reference-data workflows.
		return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
	}

	@Override
	public ObjectType getTreatmentType() {
		return BenchmarkValorizationFromPtfTreatmentType.INSTANCE;
	}

}
