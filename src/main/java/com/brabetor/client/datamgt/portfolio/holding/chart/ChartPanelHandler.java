/*
 * Declares a single no-argument callback, complete(), with no result.
 */
package com.brabetor.client.datamgt.portfolio.holding.chart;

public interface ChartPanelHandler {
	public void complete();
}
