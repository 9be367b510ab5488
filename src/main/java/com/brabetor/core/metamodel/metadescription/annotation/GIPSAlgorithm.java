/*
 * Source-only tag for the GIPSAlgorithm steps, from deleting earlier results through elementary
 * periods to chaining them; it has no runtime effect.
 */
package com.brabetor.core.metamodel.metadescription.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface GIPSAlgorithm {
	Steps value() default Steps.NULL;
	
	/**
	 * Lets one element name several steps, while value names a single one.
	 */
	Steps[] steps() default {Steps.NULL};
	
	public enum Steps {
		NULL,
		deletePreviousElementaryResults,
		deleteChainedResults,
		AdjustAndCheckDates,
		MainAlgo,
		Step_One_SearchElementaryResults,
		LoadExistingCompositeElementaryResults,
		DetectMissingPeriods,
		ProcessElementaryPeriods,
		FillElementaryPeriods,
		ComputeBmkReturnsIfNeeded,
		ProcessElementaryPeriod,
		VerticalAggregatorProcessor,
		CheckExistingChainedResults,
		LoadChainedCompositeResults,
		OR,
		ChainElementaryPeriods,
	
	}
}
