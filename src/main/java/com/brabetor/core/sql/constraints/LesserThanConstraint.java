/*
 * Comparison of two operands dispatched to visitLesserThan, kept apart from the strict variant
 * visited by visitStrictlyLesserThan.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.sql.select.Operand;

public class LesserThanConstraint extends AbstractOperandConstraint {
    public LesserThanConstraint(Operand op1, Operand op2) {
        super(op1, op2);
    }

    public void visit(ConstraintVisitor visitor) {
        visitor.visitLesserThan(this);
    }
}
