/*
 * Equality test between two operands; visit dispatches to visitEqual, so visitors handle it apart
 * from other comparisons.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.sql.select.Operand;

public class EqualConstraint extends AbstractOperandConstraint {
    public EqualConstraint(Operand op1, Operand op2) {
        super(op1, op2);
    }

    public void visit(ConstraintVisitor visitor) {
        visitor.visitEqual(this);
    }
}
