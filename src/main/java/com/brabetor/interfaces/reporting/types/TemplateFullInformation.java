/*
 * Serializable summary of a template: its id, name, report strings and Variable list. Both lists
 * are stored and returned as given, so a change made through either list is seen by every holder.
 */
package com.brabetor.interfaces.reporting.types;

import java.io.Serializable;
import java.util.List;

public class TemplateFullInformation implements Serializable{

	private final int id;
	private final String name;
	private final List<Variable> variables;
	private final List<String> reports;

	public TemplateFullInformation(final int id, final String name, final List<String> reports, final List<Variable> variables) {
		this.id = id;
		this.name = name;
		this.reports = reports;
		this.variables = variables;
	}

	public int getId() {
		return this.id;
	}

	public String getName() {
		return this.name;
	}

	public List<String> getReports() {
		return this.reports;
	}

	public List<Variable> getVariables() {
		return this.variables;
	}

}
