package com.brabetor.core.metamodel.metadescription.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Generic Worflow algorithm
 **/
@Retention(RetentionPolicy.SOURCE)
public @interface WorflowAlgorithm {
	
	/**
	 * Source-only marker for workflow engine steps; one step per element.
	 */
	Steps value() default Steps.NULL;
	
	/**
	 * Two steps, user_task_list and manual_validation, are described as checking the
	 * "check-by-creator" rule.
	 */
	public enum Steps {
		NULL,
		/**
		 *  abstract interface of workflow engine ask engine details to which workflow is linked
		 */
		entity_detection, 
		/**
		 *  abstract interface of workflow engine ask engine to check task policy
		 */
		check_workflow,
		/**
		 *  abstract interface of workflow engine ask engine to check-out a list of available task for the given user (verify "check-by-creator" rule)
		 */
		user_task_list, 
		/**
		 *  abstract interface of workflow engine ask engine to execute sequence pre-processor to create contextual data
		 */
		sequence_pre_processor,
		/** 
		 *  launch workflow process
		 */
		launch_workflow_process,
		/** 
		 *  relaunch workflow process
		 */
		relaunch_workflow_process,
		/** 
		 *  facade for validation (verify "check-by-creator" rule)
		 */
		manual_validation,
		/** 
		 * list of tasks to be checked for a given user
		 */
		user_blocked_task_list,
	}
}
