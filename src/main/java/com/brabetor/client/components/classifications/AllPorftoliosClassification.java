/*
 * Default portfolio classification mode that only passes itself to the visitor's matching
 * overload.
 */
package com.brabetor.client.components.classifications;

public class AllPorftoliosClassification implements PortfolioClassificationMode {

	@Override
	public void visit(PortfolioClassificationModeVisitor portfolioClassificationModeVisitor) {
		portfolioClassificationModeVisitor.visit(this);
	}	

}
