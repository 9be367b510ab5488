/*
 * Source-only tag linking code to a data-export screen panel or to saving XML; it is absent from
 * class files, so it only documents code.
 */
package com.brabetor.core.metamodel.metadescription.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * DataExport Screen
 **/
@Retention(RetentionPolicy.SOURCE)
public @interface DEScreen {
	
	Steps value() default Steps.NULL;

	Steps[] steps() default {Steps.NULL};

	public enum Steps {
		NULL,
		linked_template_panel,
		formula_detail_panel,
		custom_user_formula_panel,
		init_aggregation_user_formula_panel,
		aggregation_user_formula_panel,
		preview_panel,
		save_xml,
	
	}
}
