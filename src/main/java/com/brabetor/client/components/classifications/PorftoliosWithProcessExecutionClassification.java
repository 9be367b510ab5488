/*
 * Selects classification of the portfolios tied to one process execution; visit dispatches to the
 * visitor's matching overload, which reads the id through getProcessExecutionId.
 */
package com.brabetor.client.components.classifications;

public class PorftoliosWithProcessExecutionClassification implements PortfolioClassificationMode {

	private final Integer processExecutionId;

	public PorftoliosWithProcessExecutionClassification(Integer processExecutionId) {
		this.processExecutionId = processExecutionId;
	}

	public Integer getProcessExecutionId() {
		return processExecutionId;
	}

	public void visit(final PortfolioClassificationModeVisitor portfolioClassificationModeVisitor) {
		portfolioClassificationModeVisitor.visit(this);
	}
}
