/*
 * Evaluates whichever formula kind it visits against a recording follow-up handler and holds the
 * outcome until getEvaluation is called. getEvaluation rethrows a captured exception instead of
 * returning the value.
 */
package com.brabetor.client.di.format.rule;

import com.brabetor.di.engine.transfos.Expression;
import com.brabetor.di.formats.ExpertFilter;
import com.brabetor.di.formats.ExtractionFormula;
import com.brabetor.di.formats.Formula;
import com.brabetor.di.utils.RecordingFollowupHandler;

public class EvaluateFormulaVisitor implements Formula.FormulaVisitor {
	private final RecordingFollowupHandler followupHandler;

	private Object evaluation;
	private Exception exception;

	public EvaluateFormulaVisitor(final RecordingFollowupHandler followupHandler) {
		this.followupHandler = followupHandler;

	}

	@Override
	public void visit(final ExtractionFormula extractionFormula) {
		try {
			evaluation = extractionFormula.transform(null, followupHandler);
		} catch (Exception e) {
			exception = e;
		}

	}

	@Override
	public void visit(final ExpertFilter expertFilter) {
		exception = null;
		// There is no try block here, so an exception from accept leaves this method directly. The
		// result is stored as its string form; for example, true becomes "true".
		evaluation = "" + expertFilter.accept(followupHandler);
	}

	@Override
	public void visit(final Expression expression) {
		try {
			evaluation = expression.evaluate(followupHandler);
		} catch (Exception e) {
			exception = e;
		}

	}

	public Object getEvaluation() throws Exception {
		if (exception != null) {
			throw exception;
		}

		return evaluation;
	}

}
