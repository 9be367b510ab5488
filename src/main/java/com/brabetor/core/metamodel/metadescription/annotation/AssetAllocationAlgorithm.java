package com.brabetor.core.metamodel.metadescription.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holding/Position Aggregation Algorithm Documentation
 **/
@Retention(RetentionPolicy.SOURCE)
public @interface AssetAllocationAlgorithm {
	/**
	 * Source retention only: this marker is dropped at compile time, so nothing can read it by
	 * reflection and it serves purely as a navigation tag in the code.
	 */
	Steps value() default Steps.NULL;
	
	/**
	 * Constants are listed in roughly the order the aggregation runs; NULL is the default so the
	 * annotation can be applied without naming a step.
	 */
	public enum Steps {
		NULL,
		/** Compute Algorithm Entry Point **/
		engine_entry_point,
		/** Compute Search Begin Date **/
		search_begin_date,
		/** Compute Load Holdings **/
		load_holdings,
		/** Compute Holdings With Fund In Fund **/
		load_holdings_with_fund_in_fund,
		/** Compute Aggregated Portfolio Holding **/
		load_holdings_with_FIF_and_aggregated_portfolio,
		/** Compute Standard Portfolio Holdings, if one or several find into the aggregated portfolio are standard portfolios **/
		load_holdings_with_FIF_and_standard_portfolio,
		/** Compute Holdings without Fund In Fund **/
		load_holdings_without_fund_in_fund,
		/** Compute Ownership Ratio **/
		compute_ownership_ratio,
		/** Compute Ownership Ratio for standard instrument ... no need to load link in this case **/
		compute_ownership_ratio_for_standard_instrument,
		/** Compute Individual Weights **/
		compute_weight_for_individual_threshold,
		/** Compute Global Weights **/
		compute_weight_for_global_threshold,
		/** Compute Holdings Classification **/
		classify_holdings,
		/** Compute Classification Results **/
		classify_results,
		/** Sum Intermediate Individual Values By Indicator **/
		aggregate_indicator_values, 
		/** Prepare Final Results **/
		aggregate_values,
	}
}
