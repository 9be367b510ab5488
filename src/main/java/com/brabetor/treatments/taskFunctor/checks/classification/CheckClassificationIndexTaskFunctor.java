/*
 * Defines an index-data check task whose treatment works on a user-defined segment. The
 * constructor registers prompt 1 as a segment selector, and the static readers pull values out of
 * a task's prompt objects by prompt id: getSegmentId for the segment and useHeadStock for a
 * true/false option under id 2.
 */
package com.brabetor.treatments.taskFunctor.checks.classification;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoList;
import com.brabetor.core.mo.MoUtils;
import com.brabetor.metamodel.segmentation.UdSegmentType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskPromptType;
import com.brabetor.treatments.repository.checks.classification.CheckClassificationIndexUdSegmentTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

/**
 * Task functor for checking index classifications on a user-defined segment.
 */
public class CheckClassificationIndexTaskFunctor extends AbstractTaskFunctorWithPrompt {

    public static final TaskFunctor INSTANCE = new CheckClassificationIndexTaskFunctor();


    public static final int PROMPT_SEGMENT_ID = 1;
    public static final int PROMPT_USE_HEAD_STOCK = 2;


    /**
     * Private, so INSTANCE is the only object and the segment prompt is registered once.
     */
    private CheckClassificationIndexTaskFunctor() {
        registerPrompt(PROMPT_SEGMENT_ID, UdSegmentType.INSTANCE);
    }

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        return Collections.singletonList(TProcessTemplateTypeType.MO_INDEX_DATA);
    }

    @Override
    public ObjectType getTreatmentType() {
        return CheckClassificationIndexUdSegmentTreatmentType.INSTANCE;
    }

    /**
     * Returns null when no prompt has id 1; otherwise VALUE goes through Integer.parseInt, which
     * throws NumberFormatException for text such as "abc" instead of returning null.
     */
    public static Integer getSegmentId(final List<ManagedObject> promptMos) {
        final MoList mos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_SEGMENT_ID);
        final ManagedObject promptMo = mos.getFirstOrNull();
        return promptMo != null
                ? Integer.parseInt(promptMo.get(WFTaskPromptType.VALUE))
                : null;
    }

    /**
     * A missing prompt means false; Boolean.parseBoolean gives true only for "true" in any letter
     * case, so "yes" or "1" also read as false.
     */
    public static boolean useHeadStock(final List<ManagedObject> promptMos) {
        final MoList mos = MoUtils.filter(promptMos, WFTaskPromptType.PROMPT_ID, PROMPT_USE_HEAD_STOCK);
        final ManagedObject promptMo = mos.getFirstOrNull();
        return promptMo != null && Boolean.parseBoolean(promptMo.get(WFTaskPromptType.VALUE));
    }
}
