/*
 * Links a workflow task to the portfolio-associations treatment and declares that it runs on
 * portfolio-data and firm workflows. The task takes one static prompt, whose id is
 * PROMPT_CHECK_NON_FEE_PAYING. checkNonFeePaying reads that prompt's value back from the prompt
 * objects a caller passes in and turns it into a plain boolean.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.checks.gips.GipsPortfoliosAssociationsTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Arrays;
import java.util.List;

public class GipsPortfoliosAssociationsTaskFunctor implements TaskFunctor.TaskFunctorWithStaticPromptIdParameters {
	public static final TaskFunctor INSTANCE = new GipsPortfoliosAssociationsTaskFunctor();
	/**
	 * Prompt id matched against WFTaskPromptType.PROMPT_ID in checkNonFeePaying; changing it
	 * breaks lookup of already stored prompts.
	 */
	public static final int PROMPT_CHECK_NON_FEE_PAYING = 1;

	@Override
	public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
		return Arrays.asList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA, TProcessTemplateTypeType.MO_FIRM);
	}

	@Override
	public ObjectType getTreatmentType() {
		return GipsPortfoliosAssociationsTreatmentType.INSTANCE;
	}
	
	
	/**
	 * Assumes the list holds at least one prompt with id 1; otherwise get(0) on the filtered list
	 * fails.
	 */
	public static boolean checkNonFeePaying(List<ManagedObject> promptMos) {
		@SuppressWarnings("unchecked")
		List<ManagedObject> mos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_CHECK_NON_FEE_PAYING);
		ManagedObject promptMo = mos.get(0);
		Boolean includeNoFeePaying = BooleanUtils.getBoolean(promptMo.get(WFTaskPromptType.VALUE));
		// A value that BooleanUtils cannot turn into a Boolean (null result) counts as false, so a
		// missing answer excludes non-fee-paying.
		return includeNoFeePaying == null ? false : includeNoFeePaying.booleanValue();
	}
}
