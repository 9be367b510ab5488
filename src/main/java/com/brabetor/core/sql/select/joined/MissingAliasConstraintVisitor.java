/*
 * Rewrites a constraint tree so that unqualified field operands of one object type get a given
 * table alias. The static addMissingAlias creates a visitor, lets the constraint dispatch to its
 * matching visit method, and then reads back modifiedConstraint. And and or nodes recurse through
 * addMissingAlias on each branch, while leaf comparisons are rebuilt with their operands passed
 * through modifyOperand. The visit methods only read the input constraint through getters and
 * build replacements through the Constraints factories or constructors, and unmodified operands
 * are reused.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.constraints.AndConstraint;
import com.brabetor.core.sql.constraints.Constraint;
import com.brabetor.core.sql.constraints.ConstraintVisitor;
import com.brabetor.core.sql.constraints.Constraints;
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
import com.brabetor.core.sql.select.Operand;
import com.brabetor.core.sql.select.ValueOperand;
import com.brabetor.core.util.StringUtils;

import java.util.Objects;

/**
 * This visitor takes a constraint and returns one where the field operands get the given table alias
 * when they do not contain a table alias and the field type is the given object type
 */
class MissingAliasConstraintVisitor implements ConstraintVisitor {

    private final String tableAlias;
    private final ObjectType type;
    /**
     * Holds the rewritten constraint once visit has dispatched to one of the callbacks; only
     * addMissingAlias reads it, after the visit returns.
     */
    private Constraint modifiedConstraint = Constraint.NULL_CONSTRAINT;

    static Constraint addMissingAlias(Constraint joinConstraint, String tableAlias, ObjectType type) {

        // The null constraint is returned as is, without visiting, so an absent join condition or
        // an empty and/or branch passes straight through.
        if (Objects.equals(joinConstraint, Constraint.NULL_CONSTRAINT)) {
            return Constraint.NULL_CONSTRAINT;
        }

        // A new visitor for each call keeps results apart: otherwise the nested addMissingAlias
        // calls made from visitOr and visitAnd would overwrite this instance's modifiedConstraint
        // before it is read.
        final MissingAliasConstraintVisitor mmalcv = new MissingAliasConstraintVisitor(tableAlias, type);

        joinConstraint.visit(mmalcv);

        return mmalcv.modifiedConstraint;
    }

    private MissingAliasConstraintVisitor(String tableAlias, ObjectType type) {
        this.tableAlias = tableAlias;
        this.type = type;
    }

    @Override
    public void visitOr(OrConstraint constraint) {
        // Each branch is rewritten by its own recursive call, so aliases are added at any nesting
        // depth, and the two results are then recombined with the same connective.
        modifiedConstraint = Constraints.or(addMissingAlias(constraint.getArg1(), tableAlias, type), addMissingAlias(
                constraint.getArg2(), tableAlias, type));
    }

    @Override
    public void visitAnd(AndConstraint constraint) {
        modifiedConstraint = Constraints.and(addMissingAlias(constraint.getArg1(), tableAlias, type), addMissingAlias(
                constraint.getArg2(), tableAlias, type));
    }

    @Override
    public void visitEqual(EqualConstraint constraint) {
        // Both sides go through modifyOperand, so in a field-to-field condition such as
        // Order.customerId = Customer.id only the side whose object type matches gets the alias.
        modifiedConstraint = Constraints.equal(modifyOperand(constraint.getOp1(), tableAlias, type),
                modifyOperand(constraint.getOp2(), tableAlias, type));
    }

    @Override
    public void visitGreaterThan(GreaterThanConstraint c) {
        modifiedConstraint = new GreaterThanConstraint(modifyOperand(c.getOp1(), tableAlias, type),
                modifyOperand(c.getOp2(), tableAlias, type));
    }

    @Override
    public void visitLesserThan(LesserThanConstraint c) {
        modifiedConstraint = new LesserThanConstraint(modifyOperand(c.getOp1(), tableAlias, type),
                modifyOperand(c.getOp2(), tableAlias, type));
    }

    @Override
    public void visitStrictlyGreaterThan(
            com.brabetor.core.sql.constraints.StrictlyGreaterThanConstraint strictlyGreaterThanConstraint) {
        modifiedConstraint = new StrictlyGreaterThanConstraint(modifyOperand(strictlyGreaterThanConstraint.getOp1(),
                tableAlias, type), modifyOperand(strictlyGreaterThanConstraint.getOp2(), tableAlias, type));
    }

    @Override
    public void visitStrictlyLesserThan(
            com.brabetor.core.sql.constraints.StrictlyLesserThanConstraint strictlyLesserThanConstraint) {
        modifiedConstraint = new StrictlyLesserThanConstraint(modifyOperand(strictlyLesserThanConstraint.getOp1(),
                tableAlias, type), modifyOperand(strictlyLesserThanConstraint.getOp2(), tableAlias, type));
    }

    @Override
    public void visitIsNull(IsNullConstraint isNullConstraint) {
        // Single-operand constraints expect a field operand here; a value operand comes back from
        // modifyOperand unchanged, and the cast then throws ClassCastException. The rebuilt
        // constraint takes its field and alias from the rewritten operand.
        final FieldOperand modifiedOperand = (FieldOperand) modifyOperand(isNullConstraint.getOp1(), tableAlias, type);
        modifiedConstraint = new IsNullConstraint(modifiedOperand.getField(), modifiedOperand.getAlias());
    }

    @Override
    public void visitIn(InConstraint c) {
        final FieldOperand modifiedOperand = (FieldOperand) modifyOperand(c.getOp1(), tableAlias, type);
        // Only the field is re-aliased; the value list and the include flag are carried over
        // unchanged.
        modifiedConstraint = new InConstraint(modifiedOperand.getField(), modifiedOperand.getAlias(), c.getValues(),
                c.isInclude());
    }

    @Override
    public void visitInSubQuery(InSubQueryConstraint inSubQueryConstraint) {
        final FieldOperand modifiedOperand = (FieldOperand) modifyOperand(inSubQueryConstraint.getOperand(),
                tableAlias, type);
        // The subquery itself is passed through untouched; only the outer operand can gain the
        // alias.
        modifiedConstraint = new InSubQueryConstraint(modifiedOperand, inSubQueryConstraint.getSubQuery(),
                inSubQueryConstraint.isInclude());
    }

    @Override
    public void visitNotEqual(NotEqualConstraint c) {
        modifiedConstraint = new NotEqualConstraint(modifyOperand(c.getOp1(), tableAlias, type),
                modifyOperand(c.getOp2(), tableAlias, type));
    }

    @Override
    public void visitIsNotNull(IsNotNullConstraint isNotNullConstraint) {
        final FieldOperand modifiedOperand = (FieldOperand) modifyOperand(isNotNullConstraint.getOp1(), tableAlias,
                type);
        modifiedConstraint = new IsNotNullConstraint(modifiedOperand.getField(), modifiedOperand.getAlias());
    }

    @Override
    public void visitLike(LikeConstraint likeConstraint) {
        final FieldOperand modifiedOperand = (FieldOperand) modifyOperand(likeConstraint.getOp1(), tableAlias, type);
        // The field comes from the original constraint's getStringField and only the alias from
        // the rewritten operand; the pattern value is copied.
        modifiedConstraint = new LikeConstraint(likeConstraint.getStringField(), likeConstraint.getValue(), modifiedOperand.getAlias());
    }

    @Override
    public void visitNotLike(NotLikeConstraint notLikeConstraint) {
        final FieldOperand modifiedOperand = (FieldOperand) modifyOperand(notLikeConstraint.getOp1(), tableAlias, type);
        modifiedConstraint = new NotLikeConstraint(notLikeConstraint.getStringField(), notLikeConstraint.getValue(), modifiedOperand.getAlias());
    }

    /**
     * Value operands pass through, and any other operand is taken to be a FieldOperand. For
     * example, with tableAlias "o" and type Order, an Order field with no alias becomes a new
     * operand aliased "o", while a field already aliased "x", or a field of another object type,
     * is returned as the same instance.
     */
    private Operand modifyOperand(Operand operand, String tableAlias, ObjectType type) {

        if (operand instanceof ValueOperand) {
            return operand;
        }

        final FieldOperand fieldOperand = (FieldOperand) operand;

        final Field field = fieldOperand.getField();

        final String alias = fieldOperand.getAlias();

        if (StringUtils.isEmptyString(alias) && field.getObjectType().equals(type)) {
            return new FieldOperand(field, tableAlias);
        }
        return operand;
    }

}
