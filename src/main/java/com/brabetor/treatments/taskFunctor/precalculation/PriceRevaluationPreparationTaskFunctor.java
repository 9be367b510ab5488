/*
 * Pairs the price revaluation preparation treatment with generic workflows, for tasks that take no
 * parameters. Callers reach the pairing through the shared INSTANCE.
 */
package com.brabetor.treatments.taskFunctor.precalculation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.PriceRevaluationPreparationTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithoutParameters;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for the treatment PriceRevaluationPreparationTreatment.
 */
public class PriceRevaluationPreparationTaskFunctor implements TaskFunctorWithoutParameters {

	/**
	 * One stateless object serves every caller, because the class keeps no fields.
	 */
	public static final TaskFunctor INSTANCE = new PriceRevaluationPreparationTaskFunctor();

	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		// Generic workflows are the only accepted type here, and the returned single-element list
		// cannot be modified.
		return Collections.singletonList(TProcessTemplateTypeType.MO_GENERIC);
	}

	@Override
	public ObjectType getTreatmentType() {
		return PriceRevaluationPreparationTreatmentType.INSTANCE;
	}
}
