/*
 * Turns a deserialized IN or NOT IN value list into a constraint once the target field's concrete
 * type is known, by acting as a FieldVisitor. readInConstraint creates it with the include flag
 * and the values, passes it to the field's safeVisitField and then reads the constraint field.
 * Integer, long, link and long link fields get Constraints.in or Constraints.notIn depending on
 * include, and every other field type throws InvalidCodeException.
 */
package com.brabetor.core.mo.utils.serializer;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.Constraints;

import java.util.ArrayList;

class InConstraintBuilderVisitor implements FieldVisitor {
    private final boolean include;
    private final ArrayList<Object> values;
    /**
     * Holds the result for the caller and stays null until one of the four supported visit methods
     * runs.
     */
    public Constraint constraint;

    InConstraintBuilderVisitor(boolean include, ArrayList<Object> values) {
        this.include = include;
        this.values = values;
    }


    @Override
    public void visitDate(DateField field) throws Exception {
        // Date, boolean, short, string, float and double fields get no IN constraint here, so a
        // stream naming such a field is rejected.
        throw new InvalidCodeException("In deserialisation");
    }

    @Override
    public void visitBoolean(BooleanField field) throws Exception {
        throw new InvalidCodeException("In deserialisation");
    }

    @Override
    public void visitInteger(IntegerField field) throws Exception {
        // A true include picks Constraints.in and false picks Constraints.notIn, following the
        // flag that InConstraint.isInclude gave when the constraint was written.
        if (include) {
            constraint = Constraints.in(field, values);
        } else {
            constraint = Constraints.notIn(field, values);
        }
    }

    @Override
    public void visitShort(ShortField field) throws Exception {
        throw new InvalidCodeException("In deserialisation");
    }

    @Override
    public void visitString(StringField field) throws Exception {
        throw new InvalidCodeException("In deserialisation");
    }

    @Override
    public void visitFloat(FloatField field) throws Exception {
        throw new InvalidCodeException("In deserialisation");
    }

    @Override
    public void visitDouble(DoubleField field) throws Exception {
        throw new InvalidCodeException("In deserialisation");
    }

    @Override
    public void visitLink(LinkField field) throws Exception {
        // Makes the same choice as for integer fields, passing the list object exactly as read
        // from the stream.
        if (include) {
            constraint = Constraints.in(field, values);
        } else {
            constraint = Constraints.notIn(field, values);
        }
    }

    @Override
    public void visitLong(LongField field) throws Exception {
        if (include) {
            constraint = Constraints.in(field, values);
        } else {
            constraint = Constraints.notIn(field, values);
        }
    }

    @Override
    public void visitLongLink(LongLinkField field) throws Exception {
        if (include) {
            constraint = Constraints.in(field, values);
        } else {
            constraint = Constraints.notIn(field, values);
        }
    }
}
