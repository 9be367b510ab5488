/*
 * Binds the dependency purger treatment to generic workflows only. It takes no prompt parameters,
 * so the single INSTANCE just reports its workflow type and treatment type.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.impact.ImpactAnalysisDependencyPurgerTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithoutParameters;

import java.util.Collections;
import java.util.List;

public class ImpactAnalysisDependencyPurgerTaskFunctor implements TaskFunctorWithoutParameters {
	public final static TaskFunctor INSTANCE = new ImpactAnalysisDependencyPurgerTaskFunctor();
	
	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		// The returned list holds exactly one element and is immutable, so it cannot be extended
		// in place.
		return Collections.singletonList(TProcessTemplateTypeType.MO_GENERIC);
	}

	@Override
	public ObjectType getTreatmentType() {
		return ImpactAnalysisDependencyPurgerTreatmentType.INSTANCE;
	}
}
