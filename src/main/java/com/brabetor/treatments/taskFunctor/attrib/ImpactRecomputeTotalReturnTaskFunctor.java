/*
 * Binds the total return recompute treatment to four workflow types: portfolio data, index data,
 * reference data and generic. It has no static prompt ids, so the single INSTANCE only reports
 * these workflow types and its treatment type.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.perf.ImpactRecomputeTRTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithoutStaticPromptIdParameters;

import java.util.Arrays;
import java.util.List;

public class ImpactRecomputeTotalReturnTaskFunctor implements TaskFunctorWithoutStaticPromptIdParameters {
	
	public final static TaskFunctor INSTANCE = new ImpactRecomputeTotalReturnTaskFunctor();
	
	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		// The widest workflow list among these recompute functors, with four entries in a
		// fixed-size list whose order follows the arguments.
		return Arrays.asList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA, TProcessTemplateTypeType.MO_INDEX_DATA, TProcessTemplateTypeType.MO_REFERENCE_DATA, TProcessTemplateTypeType.MO_GENERIC);
	}

	@Override
	public ObjectType getTreatmentType() {
		return ImpactRecomputeTRTreatmentType.INSTANCE;
	}
	
}
