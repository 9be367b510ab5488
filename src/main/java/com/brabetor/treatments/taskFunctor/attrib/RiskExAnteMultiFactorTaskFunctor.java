/*
 * Defines the task functor for the multi-factor ex-ante risk treatment in portfolio-data
 * workflows. It registers no prompts of its own and implements the task functor interface
 * directly. It reuses the ex-ante functor's reader for the portfolio configuration id.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.risk.RiskExAnteMultiFactorTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class RiskExAnteMultiFactorTaskFunctor implements TaskFunctor.TaskFunctorWithoutStaticPromptIdParameters
{
    public static final TaskFunctor INSTANCE;

    static
    {
        INSTANCE = new RiskExAnteMultiFactorTaskFunctor();
    }

    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes()
    {
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    public ObjectType getTreatmentType()
    {
        return RiskExAnteMultiFactorTreatmentType.INSTANCE;
    }

    /**
     * Reads prompt id 1 by the same rules as RiskExAnteTaskFunctor, so a missing answer or one
     * that does not convert to an Integer gives -1.
     */
    public static Integer getPortfConfigId(List<ManagedObject> promptMos)
    {
        return RiskExAnteTaskFunctor.getPortfConfigId(promptMos);
    }
}
