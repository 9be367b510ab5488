/*
 * Binds the portfolio returns recompute treatment to portfolio-data and generic workflows. It
 * declares no static prompt ids, so the shared INSTANCE serves only to report these workflow types
 * and its treatment type.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.gips.ImpactRecomputePortfolioReturnsTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithoutStaticPromptIdParameters;

import java.util.Arrays;
import java.util.List;

public class ImpactRecomputePortfolioReturnsTaskFunctor implements TaskFunctorWithoutStaticPromptIdParameters {
	
	public final static TaskFunctor INSTANCE = new ImpactRecomputePortfolioReturnsTaskFunctor();

	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		// Arrays.asList yields a fixed-size list in the order given, portfolio data then generic.
		// Callers that try to add or remove entries get an exception.
		return Arrays.asList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA, TProcessTemplateTypeType.MO_GENERIC);
	}

	@Override
	public ObjectType getTreatmentType() {
		return ImpactRecomputePortfolioReturnsTreatmentType.INSTANCE;
	}
	
}
