/*
 * Exposes a calculation period's theoretical end date and whether it spans under one year.
 */
package com.brabetor.functionaltools.util;

import java.util.Date;

public interface CalculationPeriod {
	
	public enum LimitCaseStrategy {
		ONE_YEAR_IS_ABOVE_LIMIT,
		ONE_YEAR_IS_UNDER_LIMIT
	}

	Date getTheoriticalEndDate();

	boolean isPeriodUnder1Y(LimitCaseStrategy oneYearStrategy);
	
}
