/*
 * Declares a task tied to the asset-breakdown portfolio treatment, offered only in portfolio-data
 * workflows and reached through one shared instance.
 */
package com.brabetor.treatments.taskFunctor.reporting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.reporting.AssetBreakdownPortfolioTreatmentType;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class AssetBreakdownTaskFunctor implements TaskFunctor.TaskFunctorWithoutParameters {
  public final static TaskFunctor INSTANCE = new AssetBreakdownTaskFunctor();

  @Override
  public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
    // Collections.singletonList gives an immutable one-element list, so callers cannot add further
    // workflow types to it.
    return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
  }

  @Override
  public ObjectType getTreatmentType() {
    return AssetBreakdownPortfolioTreatmentType.INSTANCE;
  }
}
