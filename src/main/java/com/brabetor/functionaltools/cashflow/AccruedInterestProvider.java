package com.brabetor.functionaltools.cashflow;

/**
 * Provides the accrued interest.
 */
public interface AccruedInterestProvider {

	/**
	 * In this case, there is no AccruedInterest to take into account
	 */
	AccruedInterestProvider NULL = () -> 0D;

	/**
	 * Value is in the instrument's local currency; NULL always returns 0.
	 */
	double getLocalAccruedInterest();

}
