/*
 * Defines a portfolio-data check task that compares portfolio classifications against chosen
 * configurations. The constructor registers prompt 2 as a multi-valued configuration selector, and
 * two static readers decode a task's prompt objects: isIncludeBenchmark reads the flag under id 1,
 * and getConfigurationIds turns the id-2 value into an int array.
 */
package com.brabetor.treatments.taskFunctor.checks.classification;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.metamodel.typology.TPortfConfigType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.checks.classification.CheckClassificationPortfolioTreatmentType;
import com.brabetor.treatments.repository.utils.ConfigurationsParamTranslation;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for checking portfolio classifications against the selected configurations.
 */
public class CheckClassificationPtfTaskFunctor extends AbstractTaskFunctorWithPrompt {

    public static final int PROMPT_INCLUDE_ATTACHED_BENCHMARK_ID = 1;
    public static final int PROMPT_CONFIGURATIONS_ID = 2;

    /**
     * Declared after the id constants; since they are compile-time constants, the constructor can
     * use them whatever the order.
     */
    public static final TaskFunctor INSTANCE = new CheckClassificationPtfTaskFunctor();


    public CheckClassificationPtfTaskFunctor() {
        registerMultiPrompt(PROMPT_CONFIGURATIONS_ID, TPortfConfigType.INSTANCE);
    }


    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return CheckClassificationPortfolioTreatmentType.INSTANCE;
    }


    /**
     * False when the prompt is absent or its value is anything but "true" ignoring case.
     */
    public static boolean isIncludeBenchmark(List<ManagedObject> promptMos) {
        final MoList mos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_INCLUDE_ATTACHED_BENCHMARK_ID);
        final ManagedObject promptMo = mos.getFirstOrNull();
        return promptMo != null && Boolean.parseBoolean(promptMo.get(WFTaskPromptType.VALUE));
    }

    /**
     * An absent prompt yields an empty array rather than null, so callers can loop without a
     * check; otherwise the stored text is decoded by ConfigurationsParamTranslation.
     */
    public static int[] getConfigurationIds(final List<ManagedObject> promptMos) {
        final ManagedObject promptMo = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_CONFIGURATIONS_ID).getFirstOrNull();
        if (promptMo == null) return new int[0];
        return ConfigurationsParamTranslation.initialise().readConfigurationIds(promptMo.get(WFTaskPromptType.VALUE));
    }

}
