/*
 * Contract for a compiled formula: parameter values are set by field name, evaluate computes the
 * result and reports problems to the followup handler, and copyForParallelRuns gives an instance
 * with its own state.
 */
package com.brabetor.di.engine.transfos;

import com.brabetor.di.followup.FollowupHandler;
import com.brabetor.di.formats.Formula;

public interface Expression extends Formula {

	static Expression NULL = new Expression() {

		@Override
		public void setParam(String name, Object value) {
			// NOP
		}

		@Override
		public Object evaluate(FollowupHandler followupHandler) {
			return null;
		}

		@Override
		public Expression copyForParallelRuns() {
			return Expression.NULL;
		}

		@Override
		public String[] getParams() {
			return new String[0];
		}

		@Override
		public void visit(FormulaVisitor visitor) {
			visitor.visit(this);
		}
	};

	void setParam(String name, Object value);

	Object evaluate(FollowupHandler followupHandler);

	Expression copyForParallelRuns();


}
