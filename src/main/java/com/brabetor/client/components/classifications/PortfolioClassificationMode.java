/*
 * Marks a portfolio-selection mode that dispatches itself to the visitor overload for its own
 * type.
 */
package com.brabetor.client.components.classifications;

public interface PortfolioClassificationMode {
	
	/**
	 * NULL's visit does nothing, so no visitor method runs.
	 */
	public static final PortfolioClassificationMode NULL = new PortfolioClassificationMode() {

		public void visit(final PortfolioClassificationModeVisitor classificationMode) {}
	};

	void visit(PortfolioClassificationModeVisitor visitor);

}
