/*
 * Supplies explanation text on demand through its single method.
 */
package com.brabetor.gui.mo.chart;

public interface ExplanationProvider {
	String getExplanation();
}
