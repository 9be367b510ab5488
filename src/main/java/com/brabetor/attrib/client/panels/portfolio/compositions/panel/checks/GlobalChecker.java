package com.brabetor.attrib.client.panels.portfolio.compositions.panel.checks;

/**
 * GlobalChecker implementation must check that the LOM compositions of a composite, taken as a whole,
 * are consistent.
 *
 */
public interface GlobalChecker {

	/**
	 * Returns the checker itself so the error message can be read straight after running.
	 */
	GlobalChecker run();

	String getErrorMessage();

}
