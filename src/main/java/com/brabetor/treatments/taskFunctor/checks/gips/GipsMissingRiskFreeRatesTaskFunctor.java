/*
 * Declares the GIPS missing risk-free rates check. It uses the no-parameter task functor variant,
 * registers no prompts, and only reports its treatment type and the firm workflow it belongs to.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.checks.gips.GipsMissingRiskFreeRatesTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Arrays;
import java.util.List;

public class GipsMissingRiskFreeRatesTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    public static final TaskFunctor INSTANCE = new GipsMissingRiskFreeRatesTaskFunctor();

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        // The result is a fixed-size one-element list, so the task is offered only in firm
        // workflows.
        return Arrays.asList(TProcessTemplateTypeType.MO_FIRM);
    }

    @Override
    public ObjectType getTreatmentType() {
        return GipsMissingRiskFreeRatesTreatmentType.INSTANCE;
    }

}
