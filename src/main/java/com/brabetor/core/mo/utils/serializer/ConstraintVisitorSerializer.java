/*
 * Writes a constraint tree to an ObjectOutputStream in the format ConstraintSerializer reads back,
 * walking the tree as a ConstraintVisitor and its operands as an OperandVisitor. Each visit method
 * writes a kind code from ConstraintSerializer followed by its payload, recursing through
 * visit(this) for children, so nested constraints are written depth first. Field references are
 * written only as object type name and field name, so the reader needs a repository that knows the
 * same names. IOException is wrapped in InvalidCodeException, which must be unchecked because
 * these overrides declare no checked exceptions.
 */
package com.brabetor.core.mo.utils.serializer;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.constraints.AbstractOperandConstraint;
import com.brabetor.core.sql.constraints.AndConstraint;
import com.brabetor.core.sql.constraints.ConstraintVisitor;
import com.brabetor.core.sql.constraints.EqualConstraint;
import com.brabetor.core.sql.constraints.GreaterThanConstraint;
import com.brabetor.core.sql.constraints.InConstraint;
import com.brabetor.core.sql.constraints.InSubQueryConstraint;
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
import com.brabetor.core.sql.select.OperandVisitor;
import com.brabetor.core.sql.select.ValueOperand;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Collection;

public class ConstraintVisitorSerializer implements ConstraintVisitor, OperandVisitor {

    /**
     * Every visit appends to this one stream; ConstraintSerializer.serialize makes a new instance
     * per call.
     */
    private final ObjectOutputStream objectOutputStream;

    public ConstraintVisitorSerializer(ObjectOutputStream objectOutputStream) {
        this.objectOutputStream = objectOutputStream;
    }

    @Override
    public void visitOr(OrConstraint orConstraint) {
        try {
            // The tag goes first, then arg1 and then arg2; readConstraint builds OrConstraint from
            // the two nested reads in that same order.
            objectOutputStream.writeInt(ConstraintSerializer.OR_CONSTRAINT);
            orConstraint.getArg1().visit(this);
            orConstraint.getArg2().visit(this);
        } catch (IOException ex) {
            throw new InvalidCodeException(ex);
        }
    }

    @Override
    public void visitAnd(AndConstraint andConstraint) {
        try {
            objectOutputStream.writeInt(ConstraintSerializer.AND_CONSTRAINT);
            andConstraint.getArg1().visit(this);
            andConstraint.getArg2().visit(this);
        } catch (IOException ex) {
            throw new InvalidCodeException(ex);
        }
    }

    @Override
    public void visitEqual(EqualConstraint equalConstraint) {
        serialiseAbstractOperandConstraint(equalConstraint, ConstraintSerializer.EQUAL_CONSTRAINT);
    }

    @Override
    public void visitNotEqual(NotEqualConstraint notEqualConstraint) {
        serialiseAbstractOperandConstraint(notEqualConstraint, ConstraintSerializer.NOT_EQUAL_CONSTRAINT);
    }

    @Override
    public void visitIsNotNull(IsNotNullConstraint isNotNullConstraint) {
        try {
            objectOutputStream.writeInt(ConstraintSerializer.IS_NOT_NULL_CONSTRAINT);
            // Uses getField directly, while visitIsNull goes through getOp1, but both end in the
            // same two-string field reference the reader expects.
            writeField(isNotNullConstraint.getField());
        } catch (IOException ex) {
            throw new InvalidCodeException(ex);
        }
    }

    @Override
    public void visitLike(LikeConstraint likeConstraint) {
        try {
            objectOutputStream.writeInt(ConstraintSerializer.LIKE_CONSTRAINT);
            // Only the value operand is written, and the reader recovers the field from it. For a
            // LIKE on field "name" of type "Trade" with pattern "A%", the stream holds 12, 2,
            // "Trade", "name", "A%".
            likeConstraint.getValue().visit(this);
        } catch (IOException ex) {
            throw new InvalidCodeException(ex);
        }
    }

    @Override
    public void visitNotLike(NotLikeConstraint notLikeConstraint) {
        try {
            objectOutputStream.writeInt(ConstraintSerializer.NOT_LIKE_CONSTRAINT);
            notLikeConstraint.getValue().visit(this);
        } catch (IOException ex) {
            throw new InvalidCodeException(ex);
        }
    }

    @Override
    public void visitGreaterThan(GreaterThanConstraint greaterThanConstraint) {
        // An inclusive lower bound maps to FROM_INCLUDE_CONSTRAINT. The four range visits differ
        // only in this code, which the reader uses to pick the matching constraint class.
        serialiseAbstractOperandConstraint(greaterThanConstraint, ConstraintSerializer.FROM_INCLUDE_CONSTRAINT);
    }

    @Override
    public void visitLesserThan(LesserThanConstraint lesserThenConstraint) {
        serialiseAbstractOperandConstraint(lesserThenConstraint, ConstraintSerializer.TO_INCLUDE_CONSTRAINT);
    }

    @Override
    public void visitStrictlyGreaterThan(StrictlyGreaterThanConstraint greaterThanConstraint) {
        serialiseAbstractOperandConstraint(greaterThanConstraint, ConstraintSerializer.FROM_EXCLUDE_CONSTRAINT);
    }

    @Override
    public void visitStrictlyLesserThan(StrictlyLesserThanConstraint lesserThenConstraint) {
        serialiseAbstractOperandConstraint(lesserThenConstraint, ConstraintSerializer.TO_EXCLUDE_CONSTRAINT);
    }

    @Override
    public void visitIsNull(IsNullConstraint isNullConstraint) {
        try {
            objectOutputStream.writeInt(ConstraintSerializer.IS_NULL_CONSTRAINT);
            Field field = isNullConstraint.getOp1().getField();
            writeField(field);
        } catch (IOException ex) {
            throw new InvalidCodeException(ex);
        }
    }

    @Override
    public void visitIn(InConstraint inConstraint) {
        try {
            objectOutputStream.writeInt(ConstraintSerializer.IN_CONSTRAINT);
            // The order must match readInConstraint: include flag, value count, each value, then
            // the field.
            objectOutputStream.writeBoolean(inConstraint.isInclude());
            Collection<?> values = inConstraint.getValues();
            objectOutputStream.writeInt(values.size());
            for (Object object : values) {
                // Each value goes through Java serialization, so a value that is not Serializable
                // makes writeObject throw NotSerializableException, an IOException that is wrapped
                // like the others.
                objectOutputStream.writeObject(object);
            }
            Field field = inConstraint.getOp1().getField();
            writeField(field);
        } catch (IOException ex) {
            throw new InvalidCodeException(ex);
        }

    }

    @Override
    public void visitInSubQuery(InSubQueryConstraint inSubQueryConstraint) {
        // No kind code exists for sub-query constraints, so serialization stops with an Error,
        // which catch blocks for Exception do not intercept.
        throw new Error("IN Sub Queries not supported at client side");
    }

    private void serialiseAbstractOperandConstraint(AbstractOperandConstraint constraint, int type) {
        try {
            // Worked example: EqualConstraint(field operand "price" with alias "t", value 10.5)
            // writes 3, then 1, the type name, "price", "t", then 2, the type name, "price", 10.5.
            objectOutputStream.writeInt(type);
            constraint.getOp1().visit(this);
            constraint.getOp2().visit(this);
        } catch (IOException ex) {
            throw new InvalidCodeException(ex);
        }
    }

    private void writeField(Field field) throws IOException {
        // The object type name goes first, as readField expects.
        objectOutputStream.writeObject(field.getObjectType().getName());
        objectOutputStream.writeObject(field.getName());
    }

    @Override
    public void visitField(FieldOperand fieldOperand) {
        try {
            objectOutputStream.writeInt(ConstraintSerializer.FIELD);
            writeField(fieldOperand.getField());
            // The alias is written after the field reference; writeObject also accepts a null
            // alias.
            objectOutputStream.writeObject(fieldOperand.getAlias());
        } catch (IOException ex) {
            throw new InvalidCodeException(ex);
        }
    }

    @Override
    public void visitValue(ValueOperand valueOperand) {
        try {
            objectOutputStream.writeInt(ConstraintSerializer.VALUE);
            writeField(valueOperand.getField());
            // The value operand keeps its field too, so LIKE and NOT LIKE can be rebuilt from the
            // operand alone.
            objectOutputStream.writeObject(valueOperand.getValue());
        } catch (IOException ex) {
            throw new InvalidCodeException(ex);
        }
    }
}
