/*
 * Binds the guise indicators treatment to portfolio-data workflows. As a
 * TaskFunctorWithoutParameters it declares no prompt ids or prompt readers, so the shared INSTANCE
 * only answers which workflow types and which treatment type apply.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.GuiseIndicatorsOnPortfolioTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithoutParameters;

import java.util.Collections;
import java.util.List;

public class GuiseIndicatorsTaskFunctor implements TaskFunctorWithoutParameters {

	public static final TaskFunctor INSTANCE = new GuiseIndicatorsTaskFunctor();

	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		// singletonList returns an immutable one-element list, so callers cannot add workflow
		// types to it.
		return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
	}

	@Override
	public ObjectType getTreatmentType() {
		return GuiseIndicatorsOnPortfolioTreatmentType.INSTANCE;
	}
}
