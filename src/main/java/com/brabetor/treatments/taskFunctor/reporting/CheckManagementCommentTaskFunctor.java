/*
 * Declares a task tied to the management-comment check treatment, offered only in portfolio-data
 * workflows. Its constructor registers a multi-valued prompt over comment categories, so several
 * categories can be picked when the task is configured.
 */
package com.brabetor.treatments.taskFunctor.reporting;

import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.metamodel.comments.CommentCategoryType;
import com.brabetor.metamodel.workflow.TProcessTemplateTypeType;
import com.brabetor.treatments.repository.reporting.CheckManagementCommentTreatmentType;
import com.brabetor.treatments.taskFunctor.AbstractTaskFunctorWithPrompt;
import com.brabetor.treatments.taskFunctor.TaskFunctor;

import java.util.Collections;
import java.util.List;

public class CheckManagementCommentTaskFunctor extends AbstractTaskFunctorWithPrompt {
  public final static TaskFunctor INSTANCE = new CheckManagementCommentTaskFunctor();
  /**
   * Key under which the comment-category prompt is registered. As a compile-time constant it
   * already holds 1 while INSTANCE is built during class initialisation, even though it is
   * declared after INSTANCE.
   */
  public final static int         PROMPT_COMMENT_CATEGORIES_ID = 1;

  /**
   * Prompt multiple sur les catégories de commentaire
   */
  public CheckManagementCommentTaskFunctor() {
    super();
    this.registerMultiPrompt( PROMPT_COMMENT_CATEGORIES_ID, CommentCategoryType.INSTANCE);
  }

  @Override
  public List<TProcessTemplateTypeType.MoTProcessTemplateType> getWorkflowTypes() {
    return Collections.singletonList(TProcessTemplateTypeType.MO_PORTFOLIO_DATA);
  }

  @Override
  public ObjectType getTreatmentType() {
    return CheckManagementCommentTreatmentType.INSTANCE;
  }
}
