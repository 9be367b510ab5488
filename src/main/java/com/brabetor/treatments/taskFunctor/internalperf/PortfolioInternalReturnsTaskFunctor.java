/*
 * Declares the portfolio internal returns treatment for portfolio-data workflows with one boolean
 * prompt, id 1, which remakeCalculation reads back. It extends the prompt base class but registers
 * no prompt in a constructor. Instead it overrides doesTaskRequestParameters to report true.
 */
package com.brabetor.treatments.taskFunctor.internalperf;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.internalperf.PortfolioInternalReturnsTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.PromptMosUtils;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class PortfolioInternalReturnsTaskFunctor extends AbstractTaskFunctorWithPrompt {

    public static final TaskFunctor INSTANCE = new PortfolioInternalReturnsTaskFunctor();

    @Override
    public ObjectType getTreatmentType() {
        return PortfolioInternalReturnsTreatmentType.INSTANCE;
    }

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    @Override
    public boolean doesTaskRequestParameters() {
        // there's always the boolean for force remake
        return true;
    }

    public static final int PROMPT_REMAKE_CALCULATION_ID = 1;

    public static boolean remakeCalculation(List<ManagedObject> promptMos) {
        // Reads prompt id 1 as a boolean and passes true as the last argument to
        // PromptMosUtils.getBooleanPromptValue.
        return PromptMosUtils.getBooleanPromptValue(promptMos, PROMPT_REMAKE_CALCULATION_ID, true);
    }

}
