/*
 * Binds the composite recompute treatment to composite and generic workflows. It declares no
 * static prompt ids, so the shared INSTANCE only answers which workflow types and which treatment
 * type apply.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.gips.ImpactRecomputeCompositeTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithoutStaticPromptIdParameters;

import java.util.Arrays;
import java.util.List;

public class ImpactRecomputeCompositeTaskFunctor implements TaskFunctorWithoutStaticPromptIdParameters {
	
	public final static TaskFunctor INSTANCE = new ImpactRecomputeCompositeTaskFunctor();

	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		// The fixed-size list keeps composite before generic. Adding to or removing from it
		// throws, though an element can be replaced.
		return Arrays.asList(TProcessTemplateTypeType.MO_COMPOSITE, TProcessTemplateTypeType.MO_GENERIC);
	}

	@Override
	public ObjectType getTreatmentType() {
		return ImpactRecomputeCompositeTreatmentType.INSTANCE;
	}
	
}
