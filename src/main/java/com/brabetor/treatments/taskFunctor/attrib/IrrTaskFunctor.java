/*
 * Defines the task functor for the IRR treatment in portfolio-data workflows and reads back its
 * prompt answers. A single instance is built in the static block through a private constructor,
 * which binds prompt ids to object types in the inherited prompt registry. Static getters take a
 * task's list of prompt managed objects, select entries by prompt id and convert the stored value.
 * When a prompt is absent, they return an empty array, the false default or whatever the shared
 * prompt helper gives.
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
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.attrib.IrrTreatmentType;
import com.brabetor.treatments.repository.utils.CalcOptionPeriodsParamTranslation;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.PromptMosUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class IrrTaskFunctor extends AbstractTaskFunctorWithPrompt
{
    public static final TaskFunctor INSTANCE;

    public static final int PROMPT_PERIODS_ID = 1;

    public static final int PROMPT_CONFIG_ID = 2;

    public static final int PROMPT_VINTAGE_ID = 3;

    public static final int PROMPT_USE_PERIODS_SETTING = 4;

    public static final int PROMPT_PERIODS_SETTING_ID = 5;

    public static final int PROMPT_PERIODS_GROUP_ID = 6;

    public static final int PROMPT_MD_FREQUENCY_ID = 7;

    static
    {
        INSTANCE = new IrrTaskFunctor();
    }

    /**
     * Binds five of the seven prompt ids to object types, and periods (1) is the only multi-valued
     * prompt. The vintage (3) and use-periods-setting (4) ids are not registered here and are only
     * read back as boolean flags.
     */
    private IrrTaskFunctor()
    {
        registerPrompt(PROMPT_CONFIG_ID, TPortfConfigType.INSTANCE);
        registerPrompt(PROMPT_PERIODS_GROUP_ID, PeriodLotType.INSTANCE);
        registerPrompt(PROMPT_MD_FREQUENCY_ID, TFrequencyType.INSTANCE);
        registerMultiPrompt(PROMPT_PERIODS_ID, TFrequencyType.INSTANCE);
        registerPrompt(PROMPT_PERIODS_SETTING_ID, PeriodSettingType.INSTANCE);
    }

    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes()
    {
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    public ObjectType getTreatmentType()
    {
        return IrrTreatmentType.INSTANCE;
    }

    /**
     * Only the first prompt entry with id 1 is used, and its stored value is handed to a freshly
     * initialised period translation that turns it into an int array. With no such entry the
     * result is an empty array, never null.
     */
    public static int[] getPeriods(List<ManagedObject> promptMos)
    {
        ManagedObject promptMo = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_PERIODS_ID).getFirstOrNull();
        if(promptMo == null)
        {
            return new int[0];
        }
        return CalcOptionPeriodsParamTranslation.initialise().readPeriods(promptMo.get(WFTaskPromptType.VALUE));
    }

    public static Boolean isVintage(List<ManagedObject> promptMos)
    {
        return getBooleanPromptValue(promptMos, PROMPT_VINTAGE_ID);
    }

    /**
     * Both boolean getters go through here, so each passes false as the default value to the
     * shared helper and both share that fallback.
     */
    private static boolean getBooleanPromptValue(List<ManagedObject> promptMos, int promptId)
    {
        return PromptMosUtils.getBooleanPromptValue(promptMos, promptId, false);
    }

    public static boolean usePeriodsSetting(List<ManagedObject> promptMos)
    {
        return getBooleanPromptValue(promptMos, PROMPT_USE_PERIODS_SETTING);
    }

    public static Integer getPeriodsSettingId(List<ManagedObject> promptMos)
    {
        return PromptMosUtils.getIntegerValue(promptMos, PROMPT_PERIODS_SETTING_ID);
    }

    public static Integer getPeriodsGroupId(List<ManagedObject> promptMos)
    {
        return PromptMosUtils.getIntegerValue(promptMos, PROMPT_PERIODS_GROUP_ID);
    }

    public static Integer getMultiDatesFrequency(List<ManagedObject> promptMos)
    {
        return PromptMosUtils.getIntegerValue(promptMos, PROMPT_MD_FREQUENCY_ID);
    }
}
