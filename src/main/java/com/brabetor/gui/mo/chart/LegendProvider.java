/*
 * Supplies legend text for chart series and axes when asked.
 */
package com.brabetor.gui.mo.chart;

public interface LegendProvider {

	String getLegend();
}
