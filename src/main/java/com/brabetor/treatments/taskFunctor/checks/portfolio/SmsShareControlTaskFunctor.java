/*
 * Links SmsShareControlTreatmentType to the portfolio-data workflow type; the getters return
 * constants, so an instance holds nothing.
 */
package com.brabetor.treatments.taskFunctor.checks.portfolio;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.checks.portfolio.SmsShareControlTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for the SMS share control, offered in portfolio-data workflows; it takes no prompt
 * parameters.
 */
public class SmsShareControlTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    /**
     * No fields, so this instance can be shared.
     */
    public static final TaskFunctor INSTANCE = new SmsShareControlTaskFunctor();

    /**
     * Unmodifiable single-element list; adding to it throws.
     */
    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    /**
     * Returns the same treatment object each time.
     */
    @Override
    public ObjectType getTreatmentType() {
        return SmsShareControlTreatmentType.INSTANCE;
    }
}
