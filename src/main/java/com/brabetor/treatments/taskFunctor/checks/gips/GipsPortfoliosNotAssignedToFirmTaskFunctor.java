/*
 * Links a parameterless workflow task to the portfolios-not-assigned-to-firm treatment and limits
 * it to portfolio-data workflows.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.checks.gips.GipsPortfoliosNotAssignedToFirmTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Arrays;
import java.util.List;

public class GipsPortfoliosNotAssignedToFirmTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {
	/**
	 * The class holds no fields, so this single shared instance can serve every lookup.
	 */
	public static final TaskFunctor INSTANCE = new GipsPortfoliosNotAssignedToFirmTaskFunctor();

	@Override
	public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
		// Arrays.asList gives a fixed-size list, built anew on each call.
		return Arrays.asList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
	}

	@Override
	public ObjectType getTreatmentType() {
		return GipsPortfoliosNotAssignedToFirmTreatmentType.INSTANCE;
	}
}
