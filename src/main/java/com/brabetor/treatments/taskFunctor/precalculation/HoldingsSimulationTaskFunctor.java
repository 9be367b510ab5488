/*
 * Pairs the holdings simulation treatment with portfolio-data workflows, for tasks that take no
 * parameters. Callers reach the pairing through the shared INSTANCE.
 */
package com.brabetor.treatments.taskFunctor.precalculation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.HoldingsSimulationTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithoutParameters;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for the treatment HoldingsSimulationTreatment
 */
public class HoldingsSimulationTaskFunctor implements TaskFunctorWithoutParameters {

	/**
	 * One stateless object serves every caller, because the class keeps no fields.
	 */
	public static final TaskFunctor INSTANCE = new HoldingsSimulationTaskFunctor();

	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		// Portfolio data is the only accepted workflow type, and the returned list cannot be
		// modified.
		return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
	}

	@Override
	public ObjectType getTreatmentType() {
		return HoldingsSimulationTreatmentType.INSTANCE;
	}

}
