/*
 * Pairs the double counting treatment with composite and firm workflows, for tasks that take no
 * parameters. Callers reach the pairing through the shared INSTANCE.
 */
package com.brabetor.treatments.taskFunctor.precalculation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.DoubleCountingTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithoutParameters;

import java.util.Arrays;
import java.util.List;

/**
 * Task functor for the treatment DoubleCountingTreatment
 */
public class DoubleCountingTaskFunctor implements TaskFunctorWithoutParameters {

	/**
	 * One stateless object serves every caller, because the class keeps no fields.
	 */
	public static final TaskFunctor INSTANCE = new DoubleCountingTaskFunctor();

	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		// Two workflow types are accepted, composite then firm. The list has a fixed size, so
		// callers cannot add or remove entries.
		return Arrays.asList(TProcessTemplateTypeType.MO_COMPOSITE, TProcessTemplateTypeType.MO_FIRM);
	}

	@Override
	public ObjectType getTreatmentType() {
		return DoubleCountingTreatmentType.INSTANCE;
	}

}
