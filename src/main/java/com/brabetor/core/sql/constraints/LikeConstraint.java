/*
 * LIKE test of a string field, optionally under a table alias, against a value operand. Because
 * the constructors only accept a StringField for the first operand, getStringField and getField
 * can cast it back, and getValue returns the second operand as the ValueOperand it was built with.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.ValueOperand;

public class LikeConstraint extends AbstractOperandConstraint {

    public LikeConstraint(StringField stringField, ValueOperand value) {
        super(new FieldOperand(stringField), value);
    }

    public LikeConstraint(StringField stringField, ValueOperand value, String alias) {
        super(new FieldOperand(stringField, alias), value);
    }

    public StringField getStringField() {
        return (StringField) getOp1().getField();
    }

    public Field getField() {
        return getStringField();
    }

    public void visit(ConstraintVisitor visitor) {
        visitor.visitLike(this);
    }

    public ValueOperand getValue() {
        return (ValueOperand) getOp2();
    }
}
