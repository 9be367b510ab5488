package com.brabetor.client.panels.launcher;

/**
 * Decides which widgets a DatesAndPeriodsPanel lays out and enables.
 */
public enum DateMode
{
	/** The dates are selected individually, as if only one date was calculated */
	SINGLE_DATE,
	/** The dates are within a date range, or are selected through some frequency rules */
	MULTI_DATES
}
