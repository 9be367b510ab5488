/*
 * Declares a task tied to the manual validation treatment, offered in every process template type
 * through one shared instance.
 */
package com.brabetor.treatments.taskFunctor.validation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.ManualValidationTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.List;

/**
 *
 * Task definition (Brabetor object) of ManualValidationTreatmentType.
 *
 */
public class ManualValidationTaskFunctor implements TaskFunctor.TaskFunctorWithoutStaticPromptIdParameters {
  public final static TaskFunctor INSTANCE = new ManualValidationTaskFunctor();

  @Override
  public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
    // Delegates to TProcessTemplateTypeType, so the allowed set follows whatever that class lists
    // as all template types.
    return TProcessTemplateTypeType.getAllProcessTemplatesType();
  }

  @Override
  public ObjectType getTreatmentType() {
    return ManualValidationTreatmentType.INSTANCE;
  }
}
