/*
 * Holds the theoretical end date given at creation and passes the under-one-year test, with its
 * limit-case strategy, to the OneYearPeriodResolver. Instances are built through
 * CalculationPeriodFactory in this package.
 */
package com.brabetor.functionaltools.util;

import java.util.Date;

class CalculationPeriodImpl implements CalculationPeriod {
	private final Date theoriticalEndDate;
	private final OneYearPeriodResolver oneYearPeriodResolver;
	
	CalculationPeriodImpl(Date theoriticalEndDate, OneYearPeriodResolver oneYearPeriodResolver) {
		this.theoriticalEndDate = theoriticalEndDate;
		this.oneYearPeriodResolver = oneYearPeriodResolver;
	}
/* (non-Javadoc)
 * @see com.brabetor.functionaltools.util.CalculationPeriod#getTheoriticalEndDate()
 */
	@Override
	public Date getTheoriticalEndDate() {
		return theoriticalEndDate;
	}

	/* (non-Javadoc)
	 * @see com.brabetor.functionaltools.util.CalculationPeriod#isPeriodUnder1Y(com.brabetor.functionaltools.util.CalculationPeriod.LimitCaseStrategy)
	 */
	@Override
	public boolean isPeriodUnder1Y(LimitCaseStrategy oneYearStrategy) {
		return oneYearPeriodResolver.isPeriodUnder1Y(oneYearStrategy);
	}

	
}
