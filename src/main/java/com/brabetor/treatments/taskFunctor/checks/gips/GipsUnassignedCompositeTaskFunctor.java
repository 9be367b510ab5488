/*
 * Links a parameterless workflow task to the unassigned-composite treatment and limits it to
 * composite workflows.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.checks.gips.GipsUnassignedCompositeTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class GipsUnassignedCompositeTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {
	/**
	 * Stateless, so one shared instance is enough.
	 */
	public static final TaskFunctor INSTANCE = new GipsUnassignedCompositeTaskFunctor();

	@Override
	public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
		// Collections.singletonList is immutable; any attempt to modify it throws
		// UnsupportedOperationException.
		return Collections.singletonList(TProcessTemplateTypeType.MO_COMPOSITE);
	}

	@Override
	public ObjectType getTreatmentType() {
		return GipsUnassignedCompositeTreatmentType.INSTANCE;
	}
}
