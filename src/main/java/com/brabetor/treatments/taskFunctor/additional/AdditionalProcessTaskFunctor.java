/*
 * Task functor for additional treatments. It applies to every process template type and targets
 * the additional treatments type. It resolves its prompt ids through TreatmentParameterType via
 * the ADDITIONAL_ID link of WFTaskParamType, and it requests parameters through the inherited
 * default.
 */
package com.brabetor.treatments.taskFunctor.additional;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.functions.treatment.TreatmentParameterType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.treatments.repository.AdditionalTreatmentsTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.List;

public class AdditionalProcessTaskFunctor implements TaskFunctor.TaskFunctorWithParameterIdInWfTaskParamType {

	public static final int PROMPT_IS_CHECK_ID=-10000;

	/**
	 * The class holds no fields, so this one shared instance can serve all callers.
	 */
	public static final TaskFunctor INSTANCE = new AdditionalProcessTaskFunctor();

	@Override
	public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
		return TProcessTemplateTypeType.getAllProcessTemplatesType();
	}

	@Override
	public ObjectType getTreatmentType() {
		return AdditionalTreatmentsTreatmentType.INSTANCE;
	}

	@Override
	public ObjectType getTargetTypeForPromptId() {
		return TreatmentParameterType.INSTANCE;
	}

	@Override
	public LinkField getWfTaskParamTypeLinkId() {
		return WFTaskParamType.ADDITIONAL_ID;
	}
}
