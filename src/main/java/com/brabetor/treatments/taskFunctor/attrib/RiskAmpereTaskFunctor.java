/*
 * Defines the task functor for the Ampere risk treatment in portfolio-data workflows and decodes
 * two of its prompt answers. Only the portfolio-configuration prompt is registered against an
 * object type, while the calculation-method prompt is read as raw text. Both getters filter the
 * task's prompt list by id and keep the first match. A missing or blank answer is replaced by a
 * fixed fallback: -1 for the configuration id and "ALL" for the method.
 */
package com.brabetor.treatments.taskFunctor.attrib;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.risk.RiskAmpereTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class RiskAmpereTaskFunctor extends AbstractTaskFunctorWithPrompt
{
    public static final TaskFunctor INSTANCE;

    public static final int PROMPT_CONFIG_ID = 1;

	public static final int PROMPT_CALCUL_METHOD = 3;

    static
    {
        INSTANCE = new RiskAmpereTaskFunctor();
    }

    private RiskAmpereTaskFunctor()
    {
        registerPrompt(PROMPT_CONFIG_ID, TPortfConfigType.INSTANCE);
    }

    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes()
    {
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    public ObjectType getTreatmentType()
    {
        return RiskAmpereTreatmentType.INSTANCE;
    }

    /**
     * The literal 1 matches PROMPT_CONFIG_ID. The method returns -1 rather than null, both when no
     * prompt has that id and when IntegerUtils.getInteger yields null for its value, so callers
     * test for -1.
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

	/**
	 * An absent prompt, or a value that StringUtils.isEmptyString treats as empty, yields "ALL".
	 * Any other text is returned unchanged, without being checked against known methods.
	 */
	public static String getCalculMethod(List<ManagedObject> promptMos)
	{
		MoList calculationMethodMos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_CALCUL_METHOD);
		ManagedObject calculationMethodMo = calculationMethodMos.getFirstOrNull();
		if (calculationMethodMo == null)
		{
			return "ALL";
		}
		String calculationMethod = calculationMethodMo.get(WFTaskPromptType.VALUE);
		if (StringUtils.isEmptyString(calculationMethod))
		{
			return "ALL";
		}
		return calculationMethod;
	}
}
