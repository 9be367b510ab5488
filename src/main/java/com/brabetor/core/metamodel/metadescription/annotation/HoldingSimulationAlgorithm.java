package com.brabetor.core.metamodel.metadescription.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Holding/Position Duplication Algorithm Documentation
 **/
@Retention(RetentionPolicy.SOURCE)
public @interface HoldingSimulationAlgorithm {
	/**
	 * Source-only marker for the holding duplication algorithm; only a single step can be given
	 * per element.
	 */
	Steps value() default Steps.NULL;
	
	public enum Steps {
		NULL,
		/** Algorithm Compute Entry Point **/
		entry_point,
		/** List Holdings For All Periods Between Start Date And End Date For The Portfolio And Simulation to duplicate **/
		load_holdings_on_complete_periods,
		/**
		 * The steps from here down carry no descriptions; their names run from loading through
		 * duplication to amount and price computation.
		 */
		load_holdings_at_date,
		duplicate_instrument_holdings,
		duplicate_fund_holdings,
		duplicate_and_convert_holdings,
		duplicate_and_convert_one_holding,
		compute_holding_amounts,
		convert_holding_amount,
		compute_holding_price
	
	}
}
