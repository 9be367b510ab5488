/*
 * Disjunction of two constraints, handed to visitors through visitOr.
 */
package com.brabetor.core.sql.constraints;

public class OrConstraint extends BinaryConstraint {
    public OrConstraint(Constraint arg1, Constraint arg2) {
        super(arg1, arg2);
    }

    public void visit(ConstraintVisitor visitor) {
        visitor.visitOr(this);
    }
}
