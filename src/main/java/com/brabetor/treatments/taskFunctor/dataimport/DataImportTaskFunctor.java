/*
 * Binds the data-import treatment to generic workflows as a task whose parameter id is kept in a
 * link field of the workflow task parameter, not in a prompt. It is exposed through one shared
 * stateless instance.
 */
package com.brabetor.treatments.taskFunctor.dataimport;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.treatments.repository.di.DataImportTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class DataImportTaskFunctor implements TaskFunctor.TaskFunctorWithParameterIdInWfTaskParamType {

    public static final TaskFunctor INSTANCE = new DataImportTaskFunctor();

    @Override
    public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
        return Collections.singletonList(TProcessTemplateTypeType.MO_GENERIC);
    }

    @Override
    public ObjectType getTreatmentType() {
        return DataImportTreatmentType.INSTANCE;
    }

    @Override
    public ObjectType getTargetTypeForPromptId() {
        // No prompt target type is declared for this task.
        return null;
    }

    @Override
    public LinkField getWfTaskParamTypeLinkId() {
        // The format link of the task parameter holds this task's parameter id.
        return WFTaskParamType.FORMAT_ID;
    }
}
