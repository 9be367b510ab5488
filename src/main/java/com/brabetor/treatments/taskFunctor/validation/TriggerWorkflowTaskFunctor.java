/*
 * Declares a task tied to the workflow-trigger treatment, usable in every process template type.
 * Its parameter goes through the PROCESS_ID link of WFTaskParamType, and it exposes no prompt
 * target type.
 */
package com.brabetor.treatments.taskFunctor.validation;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.treatments.repository.TriggerWorkflowTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public class TriggerWorkflowTaskFunctor implements TaskFunctor.TaskFunctorWithParameterIdInWfTaskParamType {
  public final static TaskFunctor INSTANCE = new TriggerWorkflowTaskFunctor();

  @Override
  public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
    return TProcessTemplateTypeType.getAllProcessTemplatesType();
  }

  @Override
  public ObjectType getTreatmentType() {
    return TriggerWorkflowTreatmentType.INSTANCE;
  }

  /**
   * dans le cas de ce worflow on ne prend pas la réponse d'un prompt mais on lie seulement un processTemplate
   */
  @Override
  @Nullable
  public ObjectType getTargetTypeForPromptId() {
    // Callers reading the prompt target type must handle null for this task, as the @Nullable
    // annotation signals.
    return null;
  }

  @Override
  public LinkField getWfTaskParamTypeLinkId() {
    // PROCESS_ID is the link through which the process template to trigger is attached to the task
    // parameter.
    return WFTaskParamType.PROCESS_ID;
  }
}
