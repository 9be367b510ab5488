/*
 * Exposes a portfolio share id, a date range and a frequency id.
 */
package com.brabetor.client.datamgt.portfolio.holding.chart;

import java.util.Date;

public interface LastSelectedProvider {
	Integer getPortfShareId();
	Date getFromDate();
	Date getToDate();
	Integer getFrequencyId();
}
