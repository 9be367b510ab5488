/*
 * Declares a task tied to the report-delivery treatment. Unlike the portfolio-only tasks, it is
 * offered in every process template type, through one shared instance.
 */
package com.brabetor.treatments.taskFunctor.reporting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.reporting.ReportDeliveryTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.List;

public class ReportDeliveryTaskFunctor implements TaskFunctor.TaskFunctorWithoutStaticPromptIdParameters {
  public final static TaskFunctor INSTANCE = new ReportDeliveryTaskFunctor();

  @Override
  public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
    // Delegates to TProcessTemplateTypeType, so the allowed set is whatever that class lists as
    // all template types.
    return TProcessTemplateTypeType.getAllProcessTemplatesType();
  }

  @Override
  public ObjectType getTreatmentType() {
    return ReportDeliveryTreatmentType.INSTANCE;
  }
}
