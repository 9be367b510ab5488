/*
 * Accepts a candidate generation task for the given task when its phase belongs to the same
 * template as the given task's phase, its treatment id is 33, and its position is at or after the
 * given task's position.
 */
package com.brabetor.client.reporting.workflow;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoLinkUtils;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.util.Utils;
import com.brabetor.metamodel.workflow.WFPhaseType;
import com.brabetor.metamodel.workflow.WFTaskType;

class ToBePreviewedGenerationTaskFilter implements MoFilter {

    private final MoSet moSet;
    private final ManagedObject taskMo;

    ToBePreviewedGenerationTaskFilter(MoSet moSet, ManagedObject taskMo) {
        this.moSet = moSet;
        this.taskMo = taskMo;
    }

    @Override
    public boolean accept(ManagedObject generationTaskMo) {
        // Both phases are looked up again on each call, and only their template ids are compared,
        // so tasks in different phases of one template still match.
        ManagedObject generationPhaseMo = MoLinkUtils.findTargetMo(generationTaskMo, WFTaskType.PHASE_ID, moSet);
        ManagedObject phaseMo = MoLinkUtils.findTargetMo(taskMo, WFTaskType.PHASE_ID, moSet);
        if (!Utils.equals(generationPhaseMo.get(WFPhaseType.TEMPLATE_ID), phaseMo.get(WFPhaseType.TEMPLATE_ID))) {
            return false;
        }

        // only tasks with treatment 33 are accepted
        if (!Integer.valueOf(33).equals(generationTaskMo.get(WFTaskType.TREATMENT_ID))) {
            return false;
        }

        Integer generationPosition = generationTaskMo.get(WFTaskType.TASK_POSITION);
        Integer position = taskMo.get(WFTaskType.TASK_POSITION);
        // Equal positions are accepted: with both at 4 the result is true, while a generation task
        // at 3 against a task at 4 gives false.
        return generationPosition >= position;
    }


}
