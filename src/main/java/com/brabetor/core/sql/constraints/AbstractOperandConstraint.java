package com.brabetor.core.sql.constraints;

import com.brabetor.core.sql.select.Operand;

/**
 * Base class for the constraints comparing two operands, op1 being the constrained side (usually
 * a field) and op2 the side it is compared with (a value or another field). Subclasses only choose
 * the visitor method, and so the comparison written.
 */
public abstract class AbstractOperandConstraint implements Constraint {

    private final Operand op1;
    private final Operand op2;

    protected AbstractOperandConstraint(Operand op1, Operand op2) {
        this.op1 = op1;
        this.op2 = op2;
    }

    public Operand getOp1() {
        return op1;
    }

    public Operand getOp2() {
        return op2;
    }
}
