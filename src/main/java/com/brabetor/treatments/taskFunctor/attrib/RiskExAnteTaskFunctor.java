/*
 * Defines the task functor for the ex-ante risk treatment in portfolio-data workflows. Its single
 * instance registers one portfolio-configuration prompt. The static getter, which the multi-factor
 * variant also calls, reads that prompt's answer back as an Integer id with -1 as the fallback.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.risk.RiskExAnteTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class RiskExAnteTaskFunctor extends AbstractTaskFunctorWithPrompt
{
    public static final TaskFunctor INSTANCE;

    public static final int PROMPT_CONFIG_ID = 1;

    static
    {
        INSTANCE = new RiskExAnteTaskFunctor();
    }

    private RiskExAnteTaskFunctor()
    {
        registerPrompt(PROMPT_CONFIG_ID, TPortfConfigType.INSTANCE);
    }

    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes()
    {
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    public ObjectType getTreatmentType()
    {
        return RiskExAnteTreatmentType.INSTANCE;
    }

    /**
     * Only the first entry with prompt id 1 (PROMPT_CONFIG_ID) is read. The method returns -1 when
     * that entry is missing or when IntegerUtils.getInteger gives null for its value, so the
     * result is never null.
     */
    public static Integer getPortfConfigId(List<ManagedObject> promptMos)
    {
        MoList configMos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, 1);
        ManagedObject configMo = configMos.getFirstOrNull();
        if(configMo == null)
        {
            return -1;
        }
        Integer configId = IntegerUtils.getInteger(configMo.get(WFTaskPromptType.VALUE));
        if(configId == null)
        {
            return -1;
        }
        return configId;
    }
}
