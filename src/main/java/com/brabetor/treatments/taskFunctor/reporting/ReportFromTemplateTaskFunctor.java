/*
 * Declares a task tied to the template-based report treatment, allowed in index, portfolio and
 * reference data workflows. Its parameter goes through the TEMPLATE_ID link of WFTaskParamType,
 * and its prompts target template variables.
 */
package com.brabetor.treatments.taskFunctor.reporting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.metamodel.workflow.WFTaskParamType;
import com.brabetor.treatments.repository.reporting.ReportFromTemplateTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.ArrayList;
import java.util.List;

/**
 * This is the taskfunctor for the ReportFromTemplateTreatment
 *
 * @see com.brabetor.treatments.repository.reporting.ReportFromTemplateTreatmentType
 *
 */
public class ReportFromTemplateTaskFunctor implements TaskFunctor.TaskFunctorWithParameterIdInWfTaskParamType {
  public final static TaskFunctor INSTANCE = new ReportFromTemplateTaskFunctor();

  @Override
  public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
    // A new ArrayList is built on each call, so every caller gets its own modifiable list holding
    // the three types in this order.
    List<TProcessTemplateTypeType.MoTProcessTemplateType> workflowTypes = new ArrayList<>();
    workflowTypes.add(TProcessTemplateTypeType.MO_INDEX_DATA);
    workflowTypes.add(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
    workflowTypes.add(TProcessTemplateTypeType.MO_REFERENCE_DATA);
    return workflowTypes;
  }

  @Override
  public ObjectType getTreatmentType() {
    return ReportFromTemplateTreatmentType.INSTANCE;
  }

  @Override
  public ObjectType getTargetTypeForPromptId() {
    return RepTemplateVariableType.INSTANCE;
  }

  @Override
  public LinkField getWfTaskParamTypeLinkId() {
    // Link field of the workflow task parameter through which this task's template is referenced.
    return WFTaskParamType.TEMPLATE_ID;
  }
}
