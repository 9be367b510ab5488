/*
 * Rebuilds query constraints from an object stream written by ConstraintVisitorSerializer, using
 * the ObjectTypesRepository to turn stored object type and field names back into Field objects.
 * Each constraint starts with one of the int kind codes declared here. AND and OR recurse into two
 * child constraints, comparison kinds read two operands, and null checks read a bare field
 * reference. The read order in each branch must match the write order in
 * ConstraintVisitorSerializer exactly, because the stream carries no labels. serialize hands the
 * stream to that visitor, so both directions are reached through this class.
 */
package com.brabetor.core.mo.utils.serializer;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.constraints.AndConstraint;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.EqualConstraint;
import com.brabetor.core.sql.constraints.GreaterThanConstraint;
import com.brabetor.core.sql.constraints.IsNotNullConstraint;
import com.brabetor.core.sql.constraints.IsNullConstraint;
import com.brabetor.core.sql.constraints.LesserThanConstraint;
import com.brabetor.core.sql.constraints.LikeConstraint;
import com.brabetor.core.sql.constraints.NotEqualConstraint;
import com.brabetor.core.sql.constraints.NotLikeConstraint;
import com.brabetor.core.sql.constraints.OrConstraint;
import com.brabetor.core.sql.constraints.StrictlyGreaterThanConstraint;
import com.brabetor.core.sql.constraints.StrictlyLesserThanConstraint;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.Operand;
import com.brabetor.core.sql.select.ValueOperand;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class ConstraintSerializer {

    /**
     * Kind codes written as the first int of each constraint; the writer and readConstraint must
     * agree on every value, or a reader picks the wrong branch or throws.
     */
    static final int OR_CONSTRAINT = 1;
    static final int AND_CONSTRAINT = 2;
    static final int EQUAL_CONSTRAINT = 3;
    static final int FROM_INCLUDE_CONSTRAINT = 4;
    static final int TO_INCLUDE_CONSTRAINT = 5;
    static final int FROM_EXCLUDE_CONSTRAINT = 6;
    static final int TO_EXCLUDE_CONSTRAINT = 7;
    static final int IS_NULL_CONSTRAINT = 8;
    static final int IN_CONSTRAINT = 9;
    static final int NOT_EQUAL_CONSTRAINT = 10;
    static final int IS_NOT_NULL_CONSTRAINT = 11;
    static final int LIKE_CONSTRAINT = 12;
    static final int NOT_LIKE_CONSTRAINT = 13;

    /**
     * Operand tags, read only by readOperand in operand position, so their overlap with the
     * OR_CONSTRAINT and AND_CONSTRAINT values causes no confusion.
     */
    public static final int FIELD = 1;
    public static final int VALUE = 2;

    public ConstraintSerializer() {
    }

    public static void serialize(Constraint theConstraint, ObjectOutputStream out) {
        ConstraintVisitorSerializer visitorSerializer = new ConstraintVisitorSerializer(out);
        theConstraint.visit(visitorSerializer);
    }

    /**
     * Any failure while reading reaches the caller as InvalidCodeException, whether an
     * IOException, a ClassNotFoundException, a failed cast or an unknown kind code.
     */
    public static Constraint deserializeConstraint(ObjectInputStream in, ObjectTypesRepository objectTypesRepository) {
        try {
            return readConstraint(in, objectTypesRepository);
        } catch (Exception e) {
            throw new InvalidCodeException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private static Operand readOperand(ObjectInputStream in, ObjectTypesRepository objectTypesRepository) throws IOException, ClassNotFoundException {
        // A field operand carries its alias after the field reference, and a value operand carries
        // the value object; e.g. the items 2, "Trade", "price", 10.5 give a ValueOperand holding
        // 10.5 for that field.
        int kind = in.readInt();
        switch (kind) {
            case FIELD: {
                Field f = readField(in, objectTypesRepository);
                String codeAlias = (String) in.readObject();
                return new FieldOperand<>(f, codeAlias);
            }
            case VALUE: {
                Field f = readField(in, objectTypesRepository);
                Object o = in.readObject();
                return new ValueOperand<>(o,  f);
            }
        }
        // Reached for any tag other than FIELD or VALUE.
        throw new InvalidCodeException("In deserialisation");
    }

    private static Field readField(ObjectInputStream in, ObjectTypesRepository objectTypesRepository) throws IOException, ClassNotFoundException {
        // A field is stored as two strings, the object type name and then the field name, as
        // writeField in ConstraintVisitorSerializer writes them.
        String objectTypeSql = (String) in.readObject();
        String fieldSql = (String) in.readObject();
        ObjectType objectType = objectTypesRepository.getObjectType(objectTypeSql);
        return objectType.getField(fieldSql);
    }

    @SuppressWarnings("unchecked")
    private static Constraint readConstraint(ObjectInputStream in, ObjectTypesRepository objectTypesRepository) throws IOException, ClassNotFoundException {
        int kind = in.readInt();
        switch (kind) {
            case OR_CONSTRAINT:
                // Java evaluates constructor arguments left to right, so the first nested
                // constraint read becomes arg1, matching the writer, which visits arg1 first.
                return new OrConstraint(readConstraint(in, objectTypesRepository), readConstraint(in, objectTypesRepository));
            case AND_CONSTRAINT:
                return new AndConstraint(readConstraint(in, objectTypesRepository), readConstraint(in, objectTypesRepository));
            case EQUAL_CONSTRAINT: {
                Operand op1 = readOperand(in, objectTypesRepository);
                Operand op2 = readOperand(in, objectTypesRepository);
                return new EqualConstraint(op1, op2);
            }
            case NOT_EQUAL_CONSTRAINT: {
                Operand op1 = readOperand(in, objectTypesRepository);
                Operand op2 = readOperand(in, objectTypesRepository);
                return new NotEqualConstraint(op1, op2);
            }
            case FROM_INCLUDE_CONSTRAINT:
                return new GreaterThanConstraint(readOperand(in, objectTypesRepository), readOperand(in, objectTypesRepository));
            case TO_INCLUDE_CONSTRAINT:
                return new LesserThanConstraint(readOperand(in, objectTypesRepository), readOperand(in, objectTypesRepository));
            case FROM_EXCLUDE_CONSTRAINT:
                return new StrictlyGreaterThanConstraint(readOperand(in, objectTypesRepository), readOperand(in, objectTypesRepository));
            case TO_EXCLUDE_CONSTRAINT:
                return new StrictlyLesserThanConstraint(readOperand(in, objectTypesRepository), readOperand(in, objectTypesRepository));
            // IS NULL and IS NOT NULL store only the field reference, with no operand tag before
            // it.
            case IS_NULL_CONSTRAINT: {
                Field f = readField(in, objectTypesRepository);
                return new IsNullConstraint(f);
            }
            case LIKE_CONSTRAINT: {
                // LIKE stores just the value operand, and its field is taken back from that
                // operand; the field must be a StringField, or the cast fails and
                // deserializeConstraint reports InvalidCodeException.
                ValueOperand operand = (ValueOperand) readOperand(in, objectTypesRepository);
                return new LikeConstraint((StringField) operand.getField(), operand);
            }
            case NOT_LIKE_CONSTRAINT: {
                ValueOperand operand = (ValueOperand) readOperand(in, objectTypesRepository);
                return new NotLikeConstraint((StringField) operand.getField(), operand);
            }
            case IS_NOT_NULL_CONSTRAINT: {
                Field f = readField(in, objectTypesRepository);
                return new IsNotNullConstraint(f);
            }
            case IN_CONSTRAINT: {
                return readInConstraint(in, objectTypesRepository);
            }
        }
        // The message carries the unrecognised kind code.
        throw new InvalidCodeException("In deserialisation for constraint type = " + kind);
    }

    private static Constraint readInConstraint(ObjectInputStream in,
                                               ObjectTypesRepository objectTypesRepository) throws IOException,
                                                                                                    ClassNotFoundException {
        // The layout is the include flag, the value count, the values and then the field. A count
        // of 0 yields an empty list, while a negative count makes the ArrayList constructor throw
        // IllegalArgumentException.
        boolean include = in.readBoolean();
        int valuesCount = in.readInt();
        ArrayList<Object> values = new ArrayList<Object>(valuesCount);
        while (valuesCount > 0) {
            valuesCount--;
            Object object = in.readObject();
            values.add(object);
        }
        Field field = readField(in, objectTypesRepository);
        // The field's concrete type decides whether an in or notIn constraint can be built, and
        // InConstraintBuilderVisitor leaves the result in its constraint field.
        final InConstraintBuilderVisitor visitor = new InConstraintBuilderVisitor(include, values);
        field.safeVisitField(visitor);
        return visitor.constraint;
    }
}
