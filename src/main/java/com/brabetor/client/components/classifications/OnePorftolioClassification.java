/*
 * Selects classification of a single portfolio by id; visit hands this object to the visitor's
 * matching overload, which reads getPortfId.
 */
package com.brabetor.client.components.classifications;

public class OnePorftolioClassification implements PortfolioClassificationMode {

	private final Integer portfId;

	public OnePorftolioClassification(Integer portfId) {
		this.portfId = portfId;
	}

	public Integer getPortfId() {
		return portfId;
	}

	public void visit(final PortfolioClassificationModeVisitor portfolioClassificationModeVisitor) {
		portfolioClassificationModeVisitor.visit(this);
	}
}
