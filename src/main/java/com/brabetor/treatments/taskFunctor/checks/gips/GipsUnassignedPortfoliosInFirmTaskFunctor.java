/*
 * Links a workflow task to the unassigned-portfolios-in-firm treatment and limits it to firm
 * workflows. The task takes one static prompt, whose id is PROMPT_INCLUDE_NO_FEE_PAYING_ID.
 * includeNoFeePaying reads that prompt's answer from the prompt objects a caller passes in and
 * returns it as a boolean.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.checks.gips.GipsUnassignedPortfoliosInFirmTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class GipsUnassignedPortfoliosInFirmTaskFunctor implements TaskFunctor.TaskFunctorWithStaticPromptIdParameters {
	public static final TaskFunctor INSTANCE = new GipsUnassignedPortfoliosInFirmTaskFunctor();
	/**
	 * Matched against each prompt's PROMPT_ID; it must stay equal to the id the prompt is stored
	 * under.
	 */
	public static final int PROMPT_INCLUDE_NO_FEE_PAYING_ID = 1;

	@Override
	public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
		return Collections.singletonList(TProcessTemplateTypeType.MO_FIRM);
	}

	@Override
	public ObjectType getTreatmentType() {
		return GipsUnassignedPortfoliosInFirmTreatmentType.INSTANCE;
	}

	/**
	 * Needs a prompt with id 1 in the list; with none, get(0) on the filtered result fails.
	 */
	public static boolean includeNoFeePaying(List<ManagedObject> promptMos) {
		@SuppressWarnings("unchecked")
		List<ManagedObject> mos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_INCLUDE_NO_FEE_PAYING_ID);
		ManagedObject promptMo = mos.get(0);
		Boolean includeNoFeePaying = BooleanUtils.getBoolean(promptMo.get(WFTaskPromptType.VALUE));
		// A null from BooleanUtils becomes false, so non-fee-paying portfolios are left out unless
		// the prompt says otherwise.
		return includeNoFeePaying == null ? false : includeNoFeePaying.booleanValue();
	}
}
