/*
 * Declares the treatment that updates a portfolio flag and limits it to portfolio-data workflows.
 * Its repository-account prompt is decoded separately by
 * UpdateFactsetPortfolioFlagTaskFunctorUtils in the same package.
 */
package com.brabetor.treatments.taskFunctor.plm;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.plm.UpdateFactsetPortfolioFlagTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithoutStaticPromptIdParameters;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for the treatment UpdateFactsetPortfolioFlagTreatment.
 */
public class UpdateFactsetPortfolioFlagTaskFunctor implements TaskFunctorWithoutStaticPromptIdParameters {

	/**
	 * One stateless object is shared, because the class holds no fields.
	 */
	public static final TaskFunctor INSTANCE = new UpdateFactsetPortfolioFlagTaskFunctor();

	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		// The single-element list cannot be modified, so callers cannot add further workflow types
		// to it.
		return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
	}

	@Override
	public ObjectType getTreatmentType() {
		return UpdateFactsetPortfolioFlagTreatmentType.INSTANCE;
	}
}
