/*
 * Selects classification of portfolios by production date; visit dispatches to the visitor's
 * matching overload, which reads the date through getProductionDate.
 */
package com.brabetor.client.components.classifications;

import java.util.Date;

public class PorftoliosWithProductionDateClassification implements PortfolioClassificationMode {

	private final Date productionDate;

	public PorftoliosWithProductionDateClassification(Date productionDate) {
		this.productionDate = productionDate;
	}

	public Date getProductionDate() {
		return productionDate;
	}

	public void visit(final PortfolioClassificationModeVisitor portfolioClassificationModeVisitor) {
		portfolioClassificationModeVisitor.visit(this);
	}
}
