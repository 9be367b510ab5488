/*
 * Composite of two constraints that hands visitors to visitAnd.
 */
package com.brabetor.core.sql.constraints;

public class AndConstraint extends BinaryConstraint {

	public AndConstraint(Constraint arg1, Constraint arg2) {
		super(arg1, arg2);
	}

	@Override
	public void visit(ConstraintVisitor visitor) {
		visitor.visitAnd(this);
	}
}
