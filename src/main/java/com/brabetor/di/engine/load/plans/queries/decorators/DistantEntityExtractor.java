/*
 * Walks a constraint tree through And and Or nodes. At each equality where one side is the given
 * field, it reads the other side if that side is a value operand and keeps it as an Integer entity
 * id. When several equalities match, the last one visited with a non-null value wins; if none
 * match, getEntityId stays null.
 */
package com.brabetor.di.engine.load.plans.queries.decorators;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.constraints.AbstractConstraintVisitor;
import com.brabetor.core.sql.constraints.AndConstraint;
import com.brabetor.core.sql.constraints.EqualConstraint;
import com.brabetor.core.sql.constraints.OrConstraint;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.OperandVisitor;
import com.brabetor.core.sql.select.ValueOperand;

class DistantEntityExtractor extends AbstractConstraintVisitor {

	private final Field distantEntityField;
	/**
	 * Null until a matching equality with a non-null value is found.
	 */
	private Integer entityId;

	DistantEntityExtractor(Field distantEntityField) {
		this.distantEntityField = distantEntityField;
	}

	public Integer getEntityId() {
		return entityId;
	}

	@Override
	public void visitOr(OrConstraint orConstraint) {
		// Both branches are always visited, so an Or does not stop at its first match.
		orConstraint.getArg1().visit(this);
		orConstraint.getArg2().visit(this);
	}

	@Override
	public void visitAnd(AndConstraint andConstraint) {
		andConstraint.getArg1().visit(this);
		andConstraint.getArg2().visit(this);
	}

	@Override
	public void visitEqual(EqualConstraint equalConstraint) {
		// The field is looked for on either side. For example, with distant field y and the
		// constraint (x = 7) AND (3 = y), the second equality matches on op2, and op1 yields 3.
		Field field = equalConstraint.getOp1().getField();
		if (this.distantEntityField.equals(field)) {
			GetValueOperandVisitor operandVisitor = new GetValueOperandVisitor();
			equalConstraint.getOp2().visit(operandVisitor);
			// The null check keeps an earlier result when the opposite side is a field operand or
			// holds no value.
			if (operandVisitor.entityId != null) {
				this.entityId = operandVisitor.entityId;
			}
		}
		field = equalConstraint.getOp2().getField();
		if ((this.distantEntityField.equals(field))) {
			GetValueOperandVisitor operandVisitor = new GetValueOperandVisitor();
			equalConstraint.getOp1().visit(operandVisitor);
			if (operandVisitor.entityId != null) {
				this.entityId = operandVisitor.entityId;
			}
		}
	}

	/**
	 * Captures only value operands; field operands are ignored, so entityId stays null for
	 * field-to-field equalities.
	 */
	private static class GetValueOperandVisitor implements OperandVisitor {

		private Integer entityId;

		@Override
		public void visitField(FieldOperand fieldOperand) {
		}

		@Override
		public void visitValue(ValueOperand valueOperand) {
			// The cast requires the bound value to be an Integer; any other type fails with
			// ClassCastException.
			entityId = (Integer) valueOperand.getValue();
		}

	}

}
