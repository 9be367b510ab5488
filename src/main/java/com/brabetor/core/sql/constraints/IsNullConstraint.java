/*
 * Null test on a field, optionally under a table alias, built from a field operand and a value
 * operand whose value is null; visitors receive it through visitIsNull.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.ValueOperand;

public class IsNullConstraint extends AbstractOperandConstraint {

    public IsNullConstraint(Field dField) {
        super(new FieldOperand(dField), new ValueOperand(dField, null));
    }

    public IsNullConstraint(Field dField, String alias) {
        super(new FieldOperand(dField, alias), new ValueOperand(dField, null));
    }

    public void visit(ConstraintVisitor visitor) {
        visitor.visitIsNull(this);
    }
}
