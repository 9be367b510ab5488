/*
 * Declares the GIPS minimum/maximum account size check for composite and firm workflows. It
 * implements the no-parameter task functor variant and calls no registerPrompt, so the task takes
 * no user input, and the shared INSTANCE only names its treatment type and the two workflow types.
 */
package com.brabetor.treatments.taskFunctor.checks.gips;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType.MoTProcessTemplateType;
import com.brabetor.treatments.repository.checks.gips.GipsMinMaxAccountSizeTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Arrays;
import java.util.List;

public class GipsMinMaxAccountSizeTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {

    public static final TaskFunctor INSTANCE = new GipsMinMaxAccountSizeTaskFunctor();

    @Override
    public List<MoTProcessTemplateType> getWorkflowTypes() {
        return Arrays.asList(TProcessTemplateTypeType.MO_COMPOSITE, TProcessTemplateTypeType.MO_FIRM);
    }

    @Override
    public ObjectType getTreatmentType() {
        return GipsMinMaxAccountSizeTreatmentType.INSTANCE;
    }
}
