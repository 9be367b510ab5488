/*
 * Serializable holder for one XML string, set once and returned unchanged by getXml.
 */
package com.brabetor.interfaces.reporting.types;

import java.io.Serializable;

public class ReportingCheckResults implements Serializable {
	private final String xml;

	public ReportingCheckResults(final String xml) {
		this.xml = xml;
	}

	public String getXml() {
		return this.xml;
	}
}
