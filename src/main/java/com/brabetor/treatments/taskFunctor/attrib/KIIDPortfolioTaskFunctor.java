/*
 * Defines the task functor for the KIID treatment, which is run only in portfolio-data workflows.
 * A private constructor, called once from the static block, registers a frequency prompt and a
 * setting-group prompt with the inherited registry. The single static getter then reads the
 * setting-group answer back from a task's prompt list.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.portfolio.SettingGroupType;
import com.brabetor.metamodel.typology.TFrequencyType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.perf.KIIDTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class KIIDPortfolioTaskFunctor extends AbstractTaskFunctorWithPrompt
{
    public static final TaskFunctor INSTANCE;

    public static final int PROMPT_SETTING_GROUP_ID = 1;

    private static final int PROMPT_FREQUENCY_ID = 8;

    static
    {
        INSTANCE = new KIIDPortfolioTaskFunctor();
    }

    private KIIDPortfolioTaskFunctor()
    {
        registerPrompt(PROMPT_FREQUENCY_ID, TFrequencyType.INSTANCE);
        registerPrompt(PROMPT_SETTING_GROUP_ID, SettingGroupType.INSTANCE);
    }

    /**
     * Restricts this treatment to the portfolio-data workflow type, so the returned list holds
     * that single entry.
     */
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes()
    {
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    public ObjectType getTreatmentType()
    {
        return KIIDTreatmentType.INSTANCE;
    }

    /**
     * Filters the prompts by id 1 and converts only the first match with IntegerUtils.getInteger.
     * It returns null when no prompt has that id, so callers must handle a missing setting group.
     */
    public static Integer getSettingGroupId(List<ManagedObject> promptMos)
    {
        List mos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_SETTING_GROUP_ID);
        if (mos.isEmpty())
        {
            return null;
        }
        else
        {
            ManagedObject promptMo = (ManagedObject) mos.get(0);
            return IntegerUtils.getInteger(promptMo.get(WFTaskPromptType.VALUE));
        }
    }
}
