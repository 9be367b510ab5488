/*
 * Represents a comparison in which the first operand must be strictly less than the second, and
 * hands itself to the visitor's dedicated callback.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.sql.select.Operand;

/**
 * Identifies fields that comply with opt1 < opt2;
 */
public class StrictlyLesserThanConstraint extends AbstractOperandConstraint {

    public StrictlyLesserThanConstraint(Operand op1, Operand op2) {
        super(op1, op2);
    }

    @Override
    public void visit(ConstraintVisitor visitor) {
        visitor.visitStrictlyLesserThan(this);
    }
}
