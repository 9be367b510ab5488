/*
 * Declares a task tied to the report-generator treatment, available in all process template types.
 * Its parameter goes through the GENERATION_ID link of WFTaskParamType. Its prompts target
 * template variables, the same target type as the template-based report task.
 */
package com.brabetor.treatments.taskFunctor.reporting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.treatments.repository.reporting.ReportGeneratorTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.List;

/**
 *
 * Task functor du traitement ReportGeneratorTreatment
 *
 * @see com.brabetor.treatments.repository.reporting.ReportGeneratorTreatmentType
 *
 */
public class ReportGenerationTaskFunctor implements TaskFunctor.TaskFunctorWithParameterIdInWfTaskParamType {
  /**
   * the single implementation of the functor is public to give access to all classes that need it.
   */
  public final static TaskFunctor INSTANCE = new ReportGenerationTaskFunctor();

  @Override
  public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
    return TProcessTemplateTypeType.getAllProcessTemplatesType();
  }

  @Override
  public ObjectType getTreatmentType() {
    return ReportGeneratorTreatmentType.INSTANCE;
  }

  @Override
  public ObjectType getTargetTypeForPromptId() {
    // Shares RepTemplateVariableType with ReportFromTemplateTaskFunctor; on the parameter side,
    // only the link field below tells the two tasks apart.
    return RepTemplateVariableType.INSTANCE;
  }

  @Override
  public LinkField getWfTaskParamTypeLinkId() {
    return WFTaskParamType.GENERATION_ID;
  }
}
