/*
 * Source-only marker for data-export algorithm steps; the compiler drops it, so it documents code
 * only.
 */
package com.brabetor.core.metamodel.metadescription.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * DataExport Algorithm Documentation
 **/
@Retention(RetentionPolicy.SOURCE)
public @interface DEAlgorithm {
	
	Steps value() default Steps.NULL;

	/**
	 * Lists several steps when one element spans more than one; defaults to just NULL.
	 */
	Steps[] steps() default {Steps.NULL};

	public enum Steps {
		NULL,
		subquery_alias,
		subquery_correlation,
		subquery_group_by,
		subquery_formula,
		set_entity_restrictions,
		use_entity_restrictions,
		check_group_by_compatibility,
		build_query,
		generate_sql_request,
	
	}
}
