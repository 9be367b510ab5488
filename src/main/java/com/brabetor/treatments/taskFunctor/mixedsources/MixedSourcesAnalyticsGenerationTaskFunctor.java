/*
 * Declares a treatment for generic workflows whose task prompts select indicator kinds and a
 * multi-date mode, and decodes those prompts for it. Callers pass the task's prompt objects.
 * getEntityTypeIds and isMultiDates both find each prompt by its id through getBoolean, which
 * reads the prompt's value as a boolean.
 */
package com.brabetor.treatments.taskFunctor.mixedsources;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.BooleanUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.mixedsource.MixedSourcesAnalyticsGenerationTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;
import com.brabetor.treatments.taskFunctor.TaskFunctor.TaskFunctorWithStaticPromptIdParameters;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MixedSourcesAnalyticsGenerationTaskFunctor implements TaskFunctorWithStaticPromptIdParameters {

	public static final TaskFunctor INSTANCE = new MixedSourcesAnalyticsGenerationTaskFunctor();

	/**
	 * These ids are matched against each prompt object's PROMPT_ID. Ids 1 to 4 select indicator
	 * kinds and id 5 selects the multi-date mode.
	 */
	public static final int PROMPT_USER_DEFINED_INDICATOR_ID = 1;

	public static final int PROMPT_QUOTE_ID = 2;

	public static final int PROMPT_KEY_RATE_ID = 3;

	public static final int PROMPT_INDICATOR_ID = 4;

	public static final int PROMPT_IS_MULTI_DATES_ID = 5;

	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		return Collections.singletonList(TProcessTemplateTypeType.MO_GENERIC);
	}

	@Override
	public ObjectType getTreatmentType() {
		return MixedSourcesAnalyticsGenerationTreatmentType.INSTANCE;
	}

	/**
	 * Collects an id for each selected kind in the fixed order user-defined, key rate, quote,
	 * indicator, not in prompt-id order. The array is empty when nothing is selected. For example,
	 * prompts 2 and 3 set to true give {38, 34}.
	 */
	public static int[] getEntityTypeIds(List<ManagedObject> promptMos) {
		List<Integer> selectedIndicatorEntityTypeIds = new ArrayList<Integer>();

		// entity type ids of the selected indicator kinds
		if (getBoolean(promptMos, PROMPT_USER_DEFINED_INDICATOR_ID)) {
			selectedIndicatorEntityTypeIds.add(68);
		}

		if (getBoolean(promptMos, PROMPT_KEY_RATE_ID)) {
			selectedIndicatorEntityTypeIds.add(38);
		}

		if (getBoolean(promptMos, PROMPT_QUOTE_ID)) {
			selectedIndicatorEntityTypeIds.add(34);
		}

		if (getBoolean(promptMos, PROMPT_INDICATOR_ID)) {
			selectedIndicatorEntityTypeIds.add(35);
		}
		return IntegerUtils.convert(selectedIndicatorEntityTypeIds);
	}

	public static boolean isMultiDates(List<ManagedObject> promptMos) {
		return getBoolean(promptMos, PROMPT_IS_MULTI_DATES_ID);
	}

	/**
	 * A missing prompt counts as false. A present prompt passes true as the default to
	 * BooleanUtils, and Boolean.TRUE.equals turns a null result into false. Only the first prompt
	 * with the id is read.
	 */
	private static boolean getBoolean(List<ManagedObject> promptMos, int promptId) {
		ManagedObject promptMo = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, promptId).getFirstOrNull();
		if (promptMo == null) {
			return false;
		}
		return Boolean.TRUE
				.equals(BooleanUtils.getBooleanValue(promptMo.get(WFTaskPromptType.VALUE), /* default */true));
	}
}
