/*
 * Declares the GIPS compositions-changes check. It implements the no-parameter variant and
 * registers no prompts, so it only reports its treatment type and the workflow type it belongs to.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.checks.gips.GipsCompositionsChangesTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class GipsCompositionsChangesTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    public static final TaskFunctor INSTANCE = new GipsCompositionsChangesTaskFunctor();

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        // Unlike most GIPS checks here, this one is offered only in composite workflows and not in
        // firm ones.
        return Collections.singletonList(TProcessTemplateTypeType.MO_COMPOSITE);
    }

    @Override
    public ObjectType getTreatmentType() {
        return GipsCompositionsChangesTreatmentType.INSTANCE;
    }
}
