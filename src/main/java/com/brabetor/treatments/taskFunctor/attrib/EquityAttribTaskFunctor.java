/*
 * Binds the equity attribution treatment to portfolio-data workflows and decodes ten prompt ids
 * from a task's prompt managed objects. The private constructor registers typed prompts on the
 * single shared INSTANCE, with periods as a multi-prompt. The static readers then filter the
 * prompt list by id and take the first match. Booleans and integers go through PromptMosUtils,
 * while this class parses periods and the elementary-results save type itself. The ids belong to
 * this class only: the fixed income functor gives the same prompts different numbers.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.attrib.EquityAttribTreatmentType;
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.PromptMosUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class EquityAttribTaskFunctor extends AbstractTaskFunctorWithPrompt {
	
	/**
	 * This is created before the ids below are declared. They are compile-time constants, so the
	 * constructor still reads their real values rather than zero.
	 */
	public final static TaskFunctor INSTANCE = new EquityAttribTaskFunctor();
	
	public final static int PROMPT_PERIODS_ID = 1;
    public final static int PROMPT_CONFIG_ID = 2;
    public final static int PROMPT_REMAKE_CALCULATION_ID = 3;
    public final static int PROMPT_ONLY_ELEMENTARY_PERIOD_ID = 4;
    public final static int PROMPT_REDO_PEER_GROUP_ID = 5;
    public final static int PROMPT_ELEMENTARY_RESULTS_SAVE_TYPE_ID = 6;
    public final static int PROMPT_USE_PERIODS_SETTING = 7;
    public final static int PROMPT_PERIODS_SETTING_ID = 8;
    public final static int PROMPT_PERIODS_GROUP_ID = 9;
    public final static int PROMPT_MD_FREQUENCY_ID = 10;
    

	private EquityAttribTaskFunctor() {
		registerPrompt(PROMPT_CONFIG_ID, TPortfConfigType.INSTANCE);
		registerPrompt(PROMPT_PERIODS_GROUP_ID, PeriodLotType.INSTANCE);
		registerPrompt(PROMPT_MD_FREQUENCY_ID, TFrequencyType.INSTANCE);
		// The periods prompt is registered as a multi-prompt, unlike the single-valued prompts
		// registered around it.
		registerMultiPrompt(PROMPT_PERIODS_ID, TFrequencyType.INSTANCE);
		registerPrompt(PROMPT_PERIODS_SETTING_ID, PeriodSettingType.INSTANCE);
	}

	@Override
	public List<MoTProcessTemplateType> getWorkflowTypes() {
		return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
	}

	@Override
	public ObjectType getTreatmentType() {
		return EquityAttribTreatmentType.INSTANCE;
	}

	/**
	 * Takes the first prompt whose id is 1 and hands its raw value to a new
	 * CalcOptionPeriodsParamTranslation on each call. With no such prompt the result is an empty
	 * array, not null, so callers can loop over it directly.
	 */
	public static int[] getPeriods(List<ManagedObject> promptMos) {
		ManagedObject promptMo = MoUtils
				.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_PERIODS_ID)
				.getFirstOrNull();
		if (promptMo == null) {
			return new int[0];
		}
		return CalcOptionPeriodsParamTranslation.initialise().readPeriods(
				promptMo.get(WFTaskPromptType.VALUE));
	}

	public static boolean onlyElementaryPeriod(List<ManagedObject> promptMos) {
		return PromptMosUtils.getBooleanPromptValue(promptMos, PROMPT_ONLY_ELEMENTARY_PERIOD_ID, false);
	}

    public static boolean usePeriodsSetting(List<ManagedObject> promptMos) {
        return PromptMosUtils.getBooleanPromptValue(promptMos, PROMPT_USE_PERIODS_SETTING, false);
    }

    public static Integer getPeriodsSettingId(List<ManagedObject> promptMos) {
        return PromptMosUtils.getIntegerValue(promptMos, PROMPT_PERIODS_SETTING_ID);
    }

    public static Integer getPeriodsGroupId(List<ManagedObject> promptMos) {
        return PromptMosUtils.getIntegerValue(promptMos, PROMPT_PERIODS_GROUP_ID);
    }

	/**
	 * Falls back to 2 in three cases: no prompt with id 6, an empty value, or a value that
	 * IntegerUtils does not turn into an Integer. For example, "3" gives 3, and "" or a missing
	 * prompt gives 2.
	 */
	public static int getElementaryResultsSaveType(List<ManagedObject> promptMos) {
		ManagedObject promptMo = MoUtils.filter(promptMos,
				WFTaskPromptType.PROMPT_ID, PROMPT_ELEMENTARY_RESULTS_SAVE_TYPE_ID)
				.getFirstOrNull();
		if (promptMo == null) {
			return 2;
		}
		String value = promptMo.get(WFTaskPromptType.VALUE);
		if (StringUtils.isEmptyString(value)) {
			return 2;
		}
		Integer id = IntegerUtils.getInteger(value);
		if (id == null) {
			return 2;
		}
		// id was checked for null just above, so unboxing it to the int return type cannot throw.
		return id;
	}

	/**
	 * Passes true as the third argument, where the fixed income and asset allocation remake
	 * readers pass false.
	 */
	public static boolean remakeCalculation(List<ManagedObject> promptMos) {
		return PromptMosUtils.getBooleanPromptValue(promptMos,PROMPT_REMAKE_CALCULATION_ID, true);
	}

	public static boolean redoPeerGroup(List<ManagedObject> promptMos) {
		return PromptMosUtils.getBooleanPromptValue(promptMos, PROMPT_REDO_PEER_GROUP_ID, false);
	}
	
    public static Integer getMultiDatesFrequency(List<ManagedObject> promptMos) {
    	return PromptMosUtils.getIntegerValue(promptMos,PROMPT_MD_FREQUENCY_ID);
    }
	
}
