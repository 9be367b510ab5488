/*
 * Source-only tag tying code to one panel of the workflow template, task or version screens; it
 * leaves no trace at runtime.
 */
package com.brabetor.core.metamodel.metadescription.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface WorflowScreen {
	/**
	 * Defaults to NULL, so the annotation can be used without naming a panel.
	 */
	WorflowScreenPanel value() default WorflowScreenPanel.NULL;
	
	public enum WorflowScreenPanel {
		NULL,
		template_Definition,
		template_Definition_test_main,
		template_sequence,
		template_graph,
		task_information,
		task_dependencies,
		task_filter,
		task_parameters,
		task_messages_level_management,
		version_Definition,
		version_Definition_charac,
		version_Definition_static_assignement,
		version_Definition_dynamic_assignement,
	
	}
}
