/*
 * Not-null test on a field, optionally under a table alias; the second operand is a value operand
 * holding null, and the field is also kept for getField.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.ValueOperand;

public class IsNotNullConstraint extends AbstractOperandConstraint {
    private final Field field;

    public IsNotNullConstraint(Field dField) {
        super(new FieldOperand(dField), new ValueOperand(dField, null));
        field = dField;
    }

    public IsNotNullConstraint(Field dField, String alias) {
        super(new FieldOperand(dField, alias), new ValueOperand(dField, null));
        field = dField;
    }

    public Field getField() {
        return field;
    }

    public void visit(ConstraintVisitor visitor) {
        visitor.visitIsNotNull(this);
    }
}
