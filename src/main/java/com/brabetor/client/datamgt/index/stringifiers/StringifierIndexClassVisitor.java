/*
 * Receives the class callback made by TIndexClassType.visit and records a short code and a
 * localized tooltip for that class. The index-class stringifiers read these back through the
 * getters once the visit returns.
 */
package com.brabetor.client.datamgt.index.stringifiers;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.metamodel.typology.TIndexClassType;

/**
 * visitor for index class
 *
 */
public class StringifierIndexClassVisitor implements TIndexClassType.IndexClassVisitor {
	
	/**
	 * Both fields hold whatever the most recent visit method set and stay null until one has run.
	 * Each stringifier call creates a new instance.
	 */
	private String tooltip;
	private String label;

	
	/**
	 * instantiates the class
	 */
	public StringifierIndexClassVisitor(){}
	
	
	public void visitUndefined() {
		label = "-";
		tooltip = ATRResource.getString("index.undefined");
	}

	public void visitEquity() {
		label = "EQ";
		tooltip = ATRResource.getString("index.EQ");
	}

	public void visitFia() {
		label = "BD";
		tooltip = ATRResource.getString("index.BD");
	}

	public void visitMoneyMarket() {
		label = "MM";
		tooltip = ATRResource.getString("index.MM");
	}

	public void visitPeerGroup() {
		label = "PG";
		tooltip = ATRResource.getString("index.PG");
	}


	public String getLabel() {
		return label ;
	}
	
	
	public String getTooltip() {
		return tooltip ;
	}
	
}
