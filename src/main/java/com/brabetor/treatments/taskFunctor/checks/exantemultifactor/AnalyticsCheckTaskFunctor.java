/*
 * Describes the analytics check for portfolio data workflows and reads its two inputs back out of
 * a task execution's prompt list. The private constructor runs once, through INSTANCE, and
 * registers the configuration prompt under id 1. configurationId and threshold then filter the
 * prompt objects by PROMPT_ID and convert the VALUE of the first match.
 */
package com.brabetor.treatments.taskFunctor.checks.exantemultifactor;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.checks.exantemultifactor.AnalyticsCheckTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for ex check Analytics (factor)
 *
 */
public class AnalyticsCheckTaskFunctor extends AbstractTaskFunctorWithPrompt {

    /**
     * These ids are matched against each prompt object's PROMPT_ID field, and the constructor
     * registers a type only for id 1.
     */
    public static final int PROMPT_CONFIG_ID = 1;
    public static final int PROMPT_THRESHOLD_ID = 2;

    public static final TaskFunctor INSTANCE = new AnalyticsCheckTaskFunctor();

    private AnalyticsCheckTaskFunctor() {
        registerPrompt(PROMPT_CONFIG_ID, TPortfConfigType.INSTANCE);
    }

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return AnalyticsCheckTreatmentType.INSTANCE;
    }

    /**
     * Gets the configuration id from the treatment execution prompts by iterating over prompts mos
     */
    public static Integer configurationId(List<ManagedObject> promptMos) {
        // Only the first match counts, so if two prompts carry id 1 the later one is ignored.
        MoList mos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_CONFIG_ID);
        ManagedObject promptMo = mos.getFirstOrNull();
        // The result is null, not a sentinel, when no prompt has id 1 or the value does not
        // convert, so callers must check for null.
        return (promptMo == null) ? null : IntegerUtils.getInteger(promptMo.get(WFTaskPromptType.VALUE));
    }

    public static Double threshold(List<ManagedObject> promptMos) {
        // This is the same lookup as configurationId but with id 2, and VALUE is converted to a
        // Double; the result is null when the prompt is absent.
        MoList mos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_THRESHOLD_ID);
        ManagedObject promptMo = mos.getFirstOrNull();
        return (promptMo == null) ? null : DoubleUtils.getDouble(promptMo.get(WFTaskPromptType.VALUE));
    }
}
