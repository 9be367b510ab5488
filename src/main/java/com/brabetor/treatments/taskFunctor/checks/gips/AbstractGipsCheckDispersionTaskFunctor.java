/*
 * Shared base for the GIPS dispersion checks. It registers one prompt, the composite return
 * setting under id 1, and offers the task in composite and firm workflows. Subclasses only name
 * their treatment type, and getReturnSettingId reads the chosen setting back from a task
 * execution's prompts.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.core.util.IntegerUtils;
import com.brabetor.metamodel.gips.CompositeReturnSettingType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;

import java.util.Arrays;
import java.util.List;

public abstract class AbstractGipsCheckDispersionTaskFunctor extends AbstractTaskFunctorWithPrompt {

    public static final int PROMPT_RETURN_SETTING = 1;

    /**
     * The constructor is package-private, so only subclasses in this package can extend the base,
     * and each subclass constructor runs this registration implicitly.
     */
    AbstractGipsCheckDispersionTaskFunctor() {
        registerPrompt(PROMPT_RETURN_SETTING, CompositeReturnSettingType.INSTANCE);
    }

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        return Arrays.asList(TProcessTemplateTypeType.MO_COMPOSITE, TProcessTemplateTypeType.MO_FIRM);
    }

    /**
     * @param promptMos the task execution prompt mos
     * @return the return setting id or -1 if null
     */
    public static int getReturnSettingId(List<ManagedObject> promptMos) {
        // Example: if the first prompt with PROMPT_ID 1 has a VALUE that converts to 42, the
        // result is 42. With no such prompt, or with a VALUE that converts to null, the result is
        // -1.
        MoList taskPromptMos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_RETURN_SETTING);
        ManagedObject taskPromptMo = taskPromptMos.getFirstOrNull();
        if (taskPromptMo == null) {
            return -1;
        }

        Integer returnCompositeId = IntegerUtils.getInteger(taskPromptMo.get(WFTaskPromptType.VALUE));
        if (returnCompositeId == null) {
            return -1;
        }

        return returnCompositeId;
    }
}
