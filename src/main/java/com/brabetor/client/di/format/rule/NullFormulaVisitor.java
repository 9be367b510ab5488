/*
 * Maps a visited formula to the NULL constant of its own kind, so getFormula returns an empty
 * formula of the same type; before any visit it returns null.
 */
package com.brabetor.client.di.format.rule;

import com.brabetor.di.engine.transfos.Expression;
import com.brabetor.di.formats.ExpertFilter;
import com.brabetor.di.formats.ExtractionFormula;
import com.brabetor.di.formats.Formula;

public class NullFormulaVisitor implements Formula.FormulaVisitor {
	private Formula formula;

	@Override
	public void visit(final ExtractionFormula extractionFormula) {
		formula = ExtractionFormula.NULL;
	}

	@Override
	public void visit(final ExpertFilter expertFilter) {
		formula = ExpertFilter.NULL;
	}

	@Override
	public void visit(final Expression expression) {
		formula = Expression.NULL;
	}

	public Formula getFormula() {
		return formula;
	}
}
