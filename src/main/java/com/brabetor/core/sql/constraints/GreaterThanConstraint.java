/*
 * Comparison of two operands dispatched to visitGreaterThan, kept apart from the strict variant
 * visited by visitStrictlyGreaterThan.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.sql.select.Operand;

public class GreaterThanConstraint extends AbstractOperandConstraint {
    public GreaterThanConstraint(Operand op1, Operand op2) {
        super(op1, op2);
    }

    public void visit(ConstraintVisitor visitor) {
        visitor.visitGreaterThan(this);
    }
}
