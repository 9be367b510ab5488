/*
 * Wraps an existing constraint tree so that the values compared against chosen fields can be
 * rewritten in place before the tree is visited again. Each typed update call builds a
 * FieldUpdater that walks the wrapped tree: And and Or nodes recurse into both arguments,
 * sub-query constraints are descended into, and comparison nodes pass their second operand to an
 * OperandUpdater, which writes the new value only into value operands. Because the wrapped tree is
 * mutated rather than copied, later calls to visit see the latest values.
 */
package com.brabetor.core.sql.constraints;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.sql.select.FieldOperand;
import com.brabetor.core.sql.select.Operand;
import com.brabetor.core.sql.select.OperandVisitor;
import com.brabetor.core.sql.select.ValueOperand;

import java.util.Date;
import java.util.Objects;

/**
 * Constraint that allow to update its values.
 */
public class UpdatableConstraint implements Constraint {

    private final Constraint constraint;

    /**
     * Keeps a reference to the given tree, so every update changes that same object and anyone
     * else holding it sees the new values too.
     */
    public UpdatableConstraint(Constraint constraint) {
        this.constraint = constraint;
    }

    /**
     * Returns this so several updates can be chained; the overloads differ only in tying the
     * value's Java type to the field kind, with LinkField taking an Integer.
     */
    public UpdatableConstraint update(IntegerField field, Integer value) {
        FieldUpdater.update(constraint, field, value);
        return this;
    }

    public UpdatableConstraint update(BooleanField field, Boolean value) {
        FieldUpdater.update(constraint, field, value);
        return this;
    }

    public UpdatableConstraint update(DateField field, Date value) {
        FieldUpdater.update(constraint, field, value);
        return this;
    }

    public UpdatableConstraint update(LinkField field, Integer value) {
        FieldUpdater.update(constraint, field, value);
        return this;
    }

    public UpdatableConstraint update(StringField field, String value) {
        FieldUpdater.update(constraint, field, value);
        return this;
    }

    @Override
    public void visit(ConstraintVisitor visitor) {
        constraint.visit(visitor);
    }

    /**
     * Visitor that carries one field and its replacement value through a single walk of the tree;
     * a fresh instance is made for each update call.
     */
    private static class FieldUpdater implements ConstraintVisitor {

        private final Field field;
        private final Object value;

        private static void update(Constraint constraint, Field field, Object value) {
            FieldUpdater fieldUpdater = new FieldUpdater(field, value);
            fieldUpdater.visitConstraint(constraint);
        }

        private FieldUpdater(Field field, Object value) {
            this.field = field;
            this.value = value;
        }

        @Override
        public void visitOr(OrConstraint constraint) {
            visitConstraint(constraint.getArg1());
            visitConstraint(constraint.getArg2());
        }

        @Override
        public void visitAnd(AndConstraint constraint) {
            visitConstraint(constraint.getArg1());
            visitConstraint(constraint.getArg2());
        }

        @Override
        public void visitEqual(EqualConstraint constraint) {
            updateFieldIfRelevant(constraint);
        }

        @Override
        public void visitGreaterThan(GreaterThanConstraint constraint) {
            updateFieldIfRelevant(constraint);
        }

        @Override
        public void visitLesserThan(LesserThanConstraint constraint) {
            updateFieldIfRelevant(constraint);
        }

        @Override
        public void visitStrictlyGreaterThan(StrictlyGreaterThanConstraint constraint) {
            updateFieldIfRelevant(constraint);
        }

        @Override
        public void visitStrictlyLesserThan(StrictlyLesserThanConstraint constraint) {
            updateFieldIfRelevant(constraint);
        }

        /**
         * Null checks, IN lists and LIKE patterns are not rewritten, so an update to a field used
         * only in such nodes has no effect.
         */
        @Override
        public void visitIsNull(IsNullConstraint constraint) {

        }

        @Override
        public void visitIn(InConstraint constraint) {

        }

        @Override
        public void visitInSubQuery(InSubQueryConstraint inSubQueryConstraint) {
            // Descends into the sub-query's own constraint with this same updater, so matching
            // comparisons inside the sub-query are updated as well.
            Constraint subQueryConstraint = inSubQueryConstraint.getConstraint();
            subQueryConstraint.visit(this);
        }

        @Override
        public void visitNotEqual(NotEqualConstraint constraint) {
            updateFieldIfRelevant(constraint);
        }

        @Override
        public void visitIsNotNull(IsNotNullConstraint constraint) {

        }

        @Override
        public void visitLike(LikeConstraint likeConstraint) {

        }

        @Override
        public void visitNotLike(NotLikeConstraint notLikeConstraint) {

        }

        /**
         * Skips the shared NULL_CONSTRAINT placeholder instead of dispatching into it; any other
         * constraint is visited with this updater.
         */
        private void visitConstraint(Constraint constraint) {
            if (!Objects.equals(constraint, Constraint.NULL_CONSTRAINT)) {
                constraint.visit(this);
            }
        }

        /**
         * Only the second operand is inspected: for field < 10, the operand holding 10 is checked,
         * and if it reports the target field the OperandUpdater replaces 10 with the new value;
         * the first operand is never changed.
         */
        private void updateFieldIfRelevant(AbstractOperandConstraint constraint) {
            Operand operand2 = constraint.getOp2();
            if (field.equals(operand2.getField())) {
                operand2.visit(new OperandUpdater(value));
            }
        }
    }

    private static class OperandUpdater implements OperandVisitor {

        private final Object value;

        private OperandUpdater(Object value) {
            this.value = value;
        }

        /**
         * Field operands hold no literal to replace, so they are left as they are.
         */
        @Override
        public void visitField(FieldOperand fieldOperand) {

        }

        @Override
        public void visitValue(ValueOperand valueOperand) {
            valueOperand.setValue(value);
        }
    }

}
