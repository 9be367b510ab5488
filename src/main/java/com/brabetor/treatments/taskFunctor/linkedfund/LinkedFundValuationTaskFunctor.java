/*
 * Binds the linked fund valuation treatment to the workflow template types that may run it, for
 * tasks that take no parameters. Workflow code reads both halves of that pairing through the
 * shared INSTANCE.
 */
package com.brabetor.treatments.taskFunctor.linkedfund;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.LinkedFundValuationTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithoutParameters;

import java.util.Collections;
import java.util.List;

public class LinkedFundValuationTaskFunctor implements TaskFunctorWithoutParameters {

	/**
	 * One stateless object serves every caller, because the class keeps no fields.
	 */
	public static final TaskFunctor INSTANCE = new LinkedFundValuationTaskFunctor();

	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		// Only portfolio-data workflows accept this task, and the returned single-element list
		// cannot be modified.
		return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
	}

	@Override
	public ObjectType getTreatmentType() {
		return LinkedFundValuationTreatmentType.INSTANCE;
	}
}
