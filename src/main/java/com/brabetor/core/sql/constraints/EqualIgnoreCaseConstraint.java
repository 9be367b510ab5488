/*
 * Case-insensitive equality that reuses EqualConstraint's operands but dispatches to
 * visitEqualIgnoreCase, so visitors can tell it from plain equality.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.Operand;
import com.brabetor.core.sql.select.ValueOperand;

public class EqualIgnoreCaseConstraint extends EqualConstraint {

    /**
     * The value operand is typed by the same field, so both sides share the field's type T.
     */
    public static <T> Constraint init(Field<T> dField, T value) {
        return new EqualIgnoreCaseConstraint(new FieldOperand<T>(dField), new ValueOperand<T>(value, dField));
    }

    public EqualIgnoreCaseConstraint(Operand op1, Operand op2) {
        super(op1, op2);
    }

    public void visit(ConstraintVisitor visitor) {
        visitor.visitEqualIgnoreCase(this);
    }
}
