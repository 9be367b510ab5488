/*
 * Declares the GIPS check for composites without a portfolio, available in composite and firm
 * workflows. It implements the no-parameter task functor variant and registers no prompts, so the
 * shared INSTANCE only names its treatment type and its two workflow types.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.checks.gips.GipsCompositesWithoutPortfolioTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Arrays;
import java.util.List;

public class GipsCompositesWithoutPortfolioTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    public static final TaskFunctor INSTANCE = new GipsCompositesWithoutPortfolioTaskFunctor();

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        return Arrays.asList(TProcessTemplateTypeType.MO_COMPOSITE, TProcessTemplateTypeType.MO_FIRM);
    }

    @Override
    public ObjectType getTreatmentType() {
        return GipsCompositesWithoutPortfolioTreatmentType.INSTANCE;
    }
}
