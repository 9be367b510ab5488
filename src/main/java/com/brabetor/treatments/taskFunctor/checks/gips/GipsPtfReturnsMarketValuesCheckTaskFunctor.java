/*
 * Links a parameterless workflow task to the portfolio returns market-values check treatment. It
 * declares that the task applies to portfolio-data, composite and firm workflows.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.checks.gips.GipsPtfReturnsMarketValuesCheckTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Arrays;
import java.util.List;

public class GipsPtfReturnsMarketValuesCheckTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {
	public static final TaskFunctor INSTANCE = new GipsPtfReturnsMarketValuesCheckTaskFunctor();

	@Override
	public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
		// Arrays.asList builds a new fixed-size list each call, so callers cannot grow it.
		return Arrays.asList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA, TProcessTemplateTypeType.MO_COMPOSITE, TProcessTemplateTypeType.MO_FIRM);
	}

	@Override
	public ObjectType getTreatmentType() {
		return GipsPtfReturnsMarketValuesCheckTreatmentType.INSTANCE;
	}
}
