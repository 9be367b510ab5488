/*
 * Selects classification of one portfolio lot by id; visit hands this object to the visitor's
 * matching overload, which reads getPortfLotId.
 */
package com.brabetor.client.components.classifications;

public class PorftolioLotClassification implements PortfolioClassificationMode {

	private final Integer portfLotId;

	public PorftolioLotClassification(Integer portfLotId) {
		this.portfLotId = portfLotId;
	}

	public Integer getPortfLotId() {
		return portfLotId;
	}

	public void visit(final PortfolioClassificationModeVisitor portfolioClassificationModeVisitor) {
		portfolioClassificationModeVisitor.visit(this);
	}
}
