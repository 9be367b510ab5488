/*
 * Declares the GIPS missing exchange rates check. It implements the no-parameter variant and
 * registers no prompts, so it only names its treatment type and restricts the task to firm
 * workflows.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.checks.gips.GipsMissingFxRatesTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Arrays;
import java.util.List;

public class GipsMissingFxRatesTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    public static final TaskFunctor INSTANCE = new GipsMissingFxRatesTaskFunctor();

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        // Arrays.asList with one element gives a fixed-size list that holds only the firm workflow
        // type.
        return Arrays.asList(TProcessTemplateTypeType.MO_FIRM);
    }

    @Override
    public ObjectType getTreatmentType() {
        return GipsMissingFxRatesTreatmentType.INSTANCE;
    }

}
