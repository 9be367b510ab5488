/*
 * Defines the task functor for the total-return treatment and decodes the prompt answers that
 * steer it. The Option enum maps the stored option key to a resource-bundle label and two flags,
 * which decide whether the total return and the statistics are computed. A single instance, built
 * in the static block, registers the setting-group, period, period-lot, period-setting, indicator,
 * indicator-lot and frequency prompts. Static getters filter a task's prompt list by prompt id,
 * keep the first match and fall back to a default when the answer is missing or blank.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.param.IndicatorLotType;
import com.brabetor.metamodel.param.PeriodLotType;
import com.brabetor.metamodel.period.PeriodSettingType;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.typology.TIndicatorType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.perf.TotalReturnTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.ArrayList;
import java.util.List;

public class TotalReturnTaskFunctor extends AbstractTaskFunctorWithPrompt
{
    /**
     * Each constant pairs the key stored as the prompt value with the two launch flags. For
     * example, the key TR_ONLY gives launchTR true and launchStats false.
     */
    public static enum Option
    {
        TR_AND_STATS (TotalReturnTaskFunctor.TR_AND_STATS_ID, ATRResource.getString("task.totalreturn.and.statistics"), true, true),
        TOTAL_RETURN_ONLY (TotalReturnTaskFunctor.TR_ONLY_ID, ATRResource.getString("task.totalreturn.only"), true, false),
        STATISTICS_ONLY (TotalReturnTaskFunctor.STATS_ONLY_ID, ATRResource.getString("task.statistics.only"), false, true);

        private final String key;
        private final String label;
        private final boolean launchTR;
        private final boolean launchStats;

        Option(String optionId, String label, boolean launchTR, boolean launchStats)
        {
            this.key = optionId;
            this.label = label;
            this.launchTR = launchTR;
            this.launchStats = launchStats;
        }

        /**
         * Returns the localised label rather than the constant name, so the option shows its
         * resource text wherever it is rendered as a string.
         */
        public String toString()
        {
            return label;
        }

        public String getKey()
        {
            return key;
        }
    }

    public static final TaskFunctor INSTANCE;

    public static final String TR_AND_STATS_ID = "TR_AND_STATS";

    public static final String TR_ONLY_ID = "TR_ONLY";

    private static final String STATS_ONLY_ID = "STATS_ONLY";

    public static final int PROMPT_OPTION_ID = 1;

    public static final int PROMPT_SETTING_GROUP_ID = 2;

    public static final int PROMPT_PERIODS_ID = 3;

    public static final int PROMPT_PERIODS_LOT_ID = 4;

    public static final int PROMPT_PERIODS_SETTING_ID = 9;

    public static final int PROMPT_INDICATORS_ID = 5;

    public static final int PROMPT_INDICATORS_LOT_ID = 6;

    public static final int PROMPT_DATE_SELECTION_MODE_ID = 7;

    public static final int PROMPT_FREQUENCY_ID = 8;

    /**
     * These are the codes getDateSelectionMode returns, and 1 is also its result when the
     * date-selection prompt is absent or blank.
     */
    public static final int DATES_SELECTION_SELECTED_PERIODS = 1;

    public static final int DATES_SELECTION_MULTI_DATES = 2;

    public static final int DATES_SELECTION_LIFE_PERIODS = 5;

    static
    {
        INSTANCE = new TotalReturnTaskFunctor();
    }

    /**
     * Periods, period lots and indicators are registered as multi-valued prompts, and the rest as
     * single values. The option (1) and date-selection mode (7) ids are not registered and are
     * read back as raw text.
     */
    private TotalReturnTaskFunctor()
    {
        registerPrompt(PROMPT_FREQUENCY_ID, TFrequencyType.INSTANCE);
        registerPrompt(PROMPT_SETTING_GROUP_ID, SettingGroupType.INSTANCE);
        registerMultiPrompt(PROMPT_PERIODS_LOT_ID, PeriodLotType.INSTANCE);
        registerMultiPrompt(PROMPT_PERIODS_ID, TFrequencyType.INSTANCE);
        registerPrompt(PROMPT_PERIODS_SETTING_ID, PeriodSettingType.INSTANCE);

        registerMultiPrompt(PROMPT_INDICATORS_ID, TIndicatorType.INSTANCE);
        registerPrompt(PROMPT_INDICATORS_LOT_ID, IndicatorLotType.INSTANCE);
    }

    /**
     * Offers the treatment to portfolio, index and reference data workflows, and builds a new
     * mutable list on each call.
     */
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes()
    {
        List<TProcessTemplateTypeType.MoTProcessTemplateType> workflowTypes = new ArrayList<TProcessTemplateTypeType.MoTProcessTemplateType>();
        workflowTypes.add(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
        workflowTypes.add(TProcessTemplateTypeType.MO_INDEX_DATA);
        workflowTypes.add(TProcessTemplateTypeType.MO_REFERENCE_DATA);
        return workflowTypes;
    }

    public ObjectType getTreatmentType()
    {
        return TotalReturnTreatmentType.INSTANCE;
    }

    /**
     * Selects the first prompt with id 1 and delegates to the single-prompt overload, which also
     * handles the case where no such prompt exists.
     */
    private static Option getOption(List<ManagedObject> promptMos)
    {
        MoList optionMos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, TotalReturnTaskFunctor.PROMPT_OPTION_ID);
        ManagedObject optionMo = optionMos.getFirstOrNull();
        return getOption(optionMo);
    }

    /**
     * A null prompt, a null value and a key that matches no constant all fall back to
     * TR_AND_STATS, so both computations run by default. The comparison is exact and
     * case-sensitive, so "tr_only" also gives the default.
     */
    public static Option getOption(ManagedObject optionMo)
    {
        if(optionMo == null)
        {
            return Option.TR_AND_STATS;
        }
        String optionId = optionMo.get(WFTaskPromptType.VALUE);
        for(Option option: Option.values())
        {
            if(option.getKey().equals(optionId))
            {
                return option;
            }
        }
        return Option.TR_AND_STATS;
    }

    /**
     * Re-reads the option prompt on every call, and launchStats does the same, so each flag is
     * derived separately from the prompt list.
     */
    public static boolean launchTR(List<ManagedObject> promptMos)
    {
        Option option = getOption(promptMos);
        return option.launchTR;
    }

    public static boolean launchStats(List<ManagedObject> promptMos)
    {
        Option option = getOption(promptMos);
        return option.launchStats;
    }

    public static Integer getSettingGroupId(List<ManagedObject> promptMos)
    {
        // Returns null when the prompt is missing.
        List mos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_SETTING_GROUP_ID);
        if (mos.isEmpty())
        {
            return null;
        }
        else
        {
            // Only the first match is converted, and IntegerUtils.getInteger decides the result
            // for a non-numeric value.
            ManagedObject promptMo = (ManagedObject) mos.get(0);
            return IntegerUtils.getInteger(promptMo.get(WFTaskPromptType.VALUE));
        }
    }

    /**
     * An absent prompt, or a value that StringUtils.isEmptyString treats as empty, gives
     * DATES_SELECTION_SELECTED_PERIODS. Otherwise the converted number is returned without a check
     * that it is 1, 2 or 5.
     */
    public static int getDateSelectionMode(List<ManagedObject> promptMos)
    {
        MoList dateSelectionModeMos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_DATE_SELECTION_MODE_ID);
        if(dateSelectionModeMos.isEmpty())
        {
            return DATES_SELECTION_SELECTED_PERIODS;
        }
        ManagedObject dateSelectionModeMo = dateSelectionModeMos.getFirstOrNull();
        String value = dateSelectionModeMo.get(WFTaskPromptType.VALUE);
        if(StringUtils.isEmptyString(value))
        {
            return DATES_SELECTION_SELECTED_PERIODS;
        }
        return IntegerUtils.getInteger(value);
    }

    /**
     * Falls back to 3 when no prompt has id 8, while a present value such as "4" yields 4.
     */
    public static Integer getFrequencyId(List<ManagedObject> promptMos)
    {
        MoList promptFrequencyMos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_FREQUENCY_ID);
        if (promptFrequencyMos.isEmpty())
        {
            return 3; // TODO constante enumeration
        }
        else
        {
            ManagedObject promptFrequencyMo = promptFrequencyMos.get(0);
            // When a value is present but getInteger returns null for it, the default is used.
            Integer frequencyId = IntegerUtils.getInteger(promptFrequencyMo.get(WFTaskPromptType.VALUE));
            return frequencyId != null ? frequencyId.intValue() : 3;
        }
    }
}
