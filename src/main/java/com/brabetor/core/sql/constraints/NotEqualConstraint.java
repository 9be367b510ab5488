/*
 * Inequality test between two operands, dispatched to visitNotEqual so visitors handle it apart
 * from equality.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.sql.select.Operand;

public class NotEqualConstraint extends AbstractOperandConstraint {

    public NotEqualConstraint(Operand op1, Operand op2) {
        super(op1, op2);
    }

    public void visit(ConstraintVisitor visitor) {
        visitor.visitNotEqual(this);
    }
}
