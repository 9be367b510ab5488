/*
 * Declares one overload per selection mode, so each mode's visit picks its handler by type. A new
 * mode needs an overload here and in every implementation.
 */
package com.brabetor.client.components.classifications;

public interface PortfolioClassificationModeVisitor {

	void visit(PorftoliosWithProcessExecutionClassification porftoliosWithProcessExecutionClassification);

	void visit(PorftoliosWithProductionDateClassification porftoliosWithProductionDateClassification);

	void visit(AllPorftoliosClassification allPorftoliosClassification);

	void visit(OnePorftolioClassification onePorftolioClassification);

	void visit(PorftolioLotClassification porftolioLotClassification);

}
