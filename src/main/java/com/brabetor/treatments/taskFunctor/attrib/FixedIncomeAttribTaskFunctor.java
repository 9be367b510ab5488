/*
 * Binds the fixed income attribution treatment to portfolio-data workflows and decodes its prompt
 * ids from a task's prompt managed objects. The shape is the same as the equity functor: the
 * private constructor registers typed prompts on the shared INSTANCE, and static readers filter
 * prompts by id and take the first match. The numbering differs, though (configuration is 4 and
 * periods is 2), so each functor's prompts must be read only with that functor's readers.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.attrib.FIAttribTreatmentType;
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.PromptMosUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class FixedIncomeAttribTaskFunctor extends AbstractTaskFunctorWithPrompt {

    /**
     * The ids below are compile-time constants, so the constructor sees their values even though
     * INSTANCE is initialised first.
     */
    public final static TaskFunctor INSTANCE = new FixedIncomeAttribTaskFunctor();
    
    /**
     * The ids are declared out of numeric order. Ids 2 to 9 are each used once, and no id 1 is
     * defined here.
     */
    public final static int PROMPT_CONFIG_ID = 4;
    public final static int PROMPT_PERIODS_ID = 2;
    public final static int PROMPT_REMAKE_CALCULATION_ID = 3;
    public final static int PROMPT_ONLY_ELEMENTARY_PERIOD_ID = 5;
    public final static int PROMPT_USE_PERIODS_SETTING = 6;
    public final static int PROMPT_PERIODS_SETTING_ID = 7;
    public final static int PROMPT_PERIODS_GROUP_ID = 8;
    public final static int PROMPT_MD_FREQUENCY_ID = 9;

    
    private FixedIncomeAttribTaskFunctor(){
    	registerPrompt(PROMPT_CONFIG_ID, TPortfConfigType.INSTANCE);
        registerPrompt(PROMPT_PERIODS_GROUP_ID, PeriodLotType.INSTANCE);
        registerPrompt(PROMPT_MD_FREQUENCY_ID, TFrequencyType.INSTANCE);


		// The periods prompt is registered as a multi-prompt of frequencies, while the others are
		// single-valued.
		registerMultiPrompt(PROMPT_PERIODS_ID, TFrequencyType.INSTANCE);
		registerPrompt(PROMPT_PERIODS_SETTING_ID, PeriodSettingType.INSTANCE);
    }

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return FIAttribTreatmentType.INSTANCE;
    }

    /**
     * Reads the first prompt with id 2, not id 1 as in the equity functor. It returns an empty
     * array when that prompt is absent.
     */
    public static int[] getPeriods(List<ManagedObject> promptMos) {
        ManagedObject periodMo = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID,
                PROMPT_PERIODS_ID).getFirstOrNull();
        if (periodMo == null) {
            return new int[0];
        }
        return CalcOptionPeriodsParamTranslation.initialise().readPeriods(periodMo.get(WFTaskPromptType.VALUE));
    }

    public static boolean onlyElementaryPeriod(List<ManagedObject> promptMos) {
    	return PromptMosUtils.getBooleanPromptValue(promptMos, PROMPT_ONLY_ELEMENTARY_PERIOD_ID, false);
    }

    /**
     * Passes false as the third argument, whereas the equity remakeCalculation passes true.
     */
    public static boolean remakeCalculation(List<ManagedObject> promptMos) {
    	return PromptMosUtils.getBooleanPromptValue(promptMos, PROMPT_REMAKE_CALCULATION_ID, false);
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
     * Does the same lookup as the equity getMultiDatesFrequency but under a different method name,
     * so code shared between the two functors cannot call one name for both.
     */
    public static Integer multiDatesFrequencyId(List<ManagedObject> promptMos) {
    	return PromptMosUtils.getIntegerValue(promptMos,PROMPT_MD_FREQUENCY_ID);
    }

}
