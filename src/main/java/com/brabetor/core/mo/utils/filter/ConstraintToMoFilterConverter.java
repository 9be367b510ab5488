/*
 * Turns an SQL constraint tree into an equivalent in-memory object filter by walking the tree with
 * a visitor. Each visit method leaves its result in convertedMoFilter. And and Or nodes visit
 * their left side, keep that result, visit their right side and combine the two. Comparison nodes
 * visit their two operands, which record a field and a value in shared state, and then build a
 * filter from them. Every field seen during one conversion must belong to the same object type, or
 * an exception is thrown.
 */
package com.brabetor.core.mo.utils.filter;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.sql.constraints.AndConstraint;
import com.brabetor.core.sql.constraints.Constraint;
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

import java.util.List;

public class ConstraintToMoFilterConverter implements ConstraintVisitor, OperandVisitor {
	private MoFilter convertedMoFilter = MoFilter.ALL;
	/**
	 * These two fields are shared across the whole tree. Each operand visit overwrites them and
	 * nothing clears them, and currentField also serves as the reference object type for every
	 * later field.
	 */
	private Field currentField;
	private Object currentValue;

	private ConstraintToMoFilterConverter() {
	}

	/**
	 * Each call uses a new converter, so state from one conversion never reaches another. A null
	 * constraint means no restriction.
	 */
	public static MoFilter get(final Constraint constraint) {
		final ConstraintToMoFilterConverter converter = new ConstraintToMoFilterConverter();
		if (constraint == null)
			return MoFilter.ALL;
		constraint.visit(converter);
		return converter.getMoFilter();
	}

	/**
	 * The left result must be saved before visiting the right side, because that visit overwrites
	 * convertedMoFilter. Example: (a = 1) OR (b > 2) becomes OrFilter(MoFieldFilter(a, 1),
	 * AndFilter(IsNotNullFilter(b), GreaterThanFilter(b, 2))).
	 */
	public void visitOr(final OrConstraint constraint) {
		final Constraint constraint1 = constraint.getArg1();
		constraint1.visit(this);
		final MoFilter filter1 = convertedMoFilter;

		final Constraint constraint2 = constraint.getArg2();
		constraint2.visit(this);
		convertedMoFilter = new OrFilter(filter1, convertedMoFilter);
	}

	public void visitAnd(final AndConstraint constraint) {
		final Constraint constraint1 = constraint.getArg1();
		constraint1.visit(this);
		final MoFilter filter1 = convertedMoFilter;

		final Constraint constraint2 = constraint.getArg2();
		constraint2.visit(this);
		convertedMoFilter = new AndFilter(filter1, convertedMoFilter);
	}

	/**
	 * Whichever operand is the field sets currentField and the other sets currentValue, so both a
	 * = 1 and 1 = a become MoFieldFilter(a, 1).
	 */
	public void visitEqual(final EqualConstraint constraint) {
		constraint.getOp1().visit(this);
		constraint.getOp2().visit(this);
		convertedMoFilter = new MoFieldFilter(currentField, currentValue);
	}

	/**
	 * Range comparisons are guarded by a not-null check, so an object whose field is null is
	 * rejected, just as an SQL comparison with NULL never matches.
	 */
	public void visitGreaterThan(final GreaterThanConstraint constraint) {
		constraint.getOp1().visit(this);
		constraint.getOp2().visit(this);
		convertedMoFilter = andNotNull(currentField, new GreaterThanFilter(currentField, currentValue));
	}

	public void visitLesserThan(final LesserThanConstraint constraint) {
		constraint.getOp1().visit(this);
		constraint.getOp2().visit(this);
		convertedMoFilter = andNotNull(currentField, new LesserThanFilter(currentField, currentValue));
	}

	public void visitStrictlyGreaterThan(final StrictlyGreaterThanConstraint constraint) {
		constraint.getOp1().visit(this);
		constraint.getOp2().visit(this);
		convertedMoFilter = andNotNull(currentField, new StrictlyGreaterThanFilter(currentField, currentValue));
	}

	public void visitStrictlyLesserThan(final StrictlyLesserThanConstraint constraint){
		constraint.getOp1().visit(this);
		constraint.getOp2().visit(this);
		convertedMoFilter = andNotNull(currentField, new StrictlyLesserThanFilter(currentField, currentValue));
	}

	/**
	 * The field comes straight from the operand, not from a visit, but it still passes through
	 * setCurrentField for the object-type check.
	 */
	public void visitIsNull(final IsNullConstraint constraint) {
		final Field field = constraint.getOp1().getField();
		setCurrentField(field);
		convertedMoFilter = new IsNullFilter(field);
	}

	public void visitIn(final InConstraint constraint) {
		final boolean include = constraint.isInclude();
		final List values = constraint.getValues();
		final Field field = constraint.getOp1().getField();
		setCurrentField(field);
		convertedMoFilter = include ? new InMoFilter(field, values) : new NotInMoFilter(field, values);
	}

	/**
	 * Sub-query membership is not supported and always throws.
	 */
	public void visitInSubQuery(final InSubQueryConstraint inSubQueryConstraint) {
		throw new InvalidCodeException("Not Implemented");
	}

	/**
	 * Negates the equality filter with no not-null guard, unlike the range comparisons.
	 */
	public void visitNotEqual(final NotEqualConstraint constraint) {
		constraint.getOp1().visit(this);
		constraint.getOp2().visit(this);
		convertedMoFilter = new NotFilter(new MoFieldFilter(currentField, currentValue));
	}

	public void visitIsNotNull(final IsNotNullConstraint constraint) {
		final Field field = constraint.getField();
		setCurrentField(field);
		convertedMoFilter = new IsNotNullFilter(field);
	}

	/**
	 * A null pattern yields NONE, so no object matches; NOT LIKE below behaves the same way.
	 */
	public void visitLike(final LikeConstraint likeConstraint) {
		final StringField field = likeConstraint.getStringField();
		setCurrentField(field);
		final String pattern = (String) likeConstraint.getValue().getValue();
		if (pattern == null) {
			convertedMoFilter = MoFilter.NONE;
		} else {
			convertedMoFilter = new LikeMoFilter(field, pattern);
		}
	}

	public void visitNotLike(final NotLikeConstraint notLikeConstraint) {
		final StringField field = notLikeConstraint.getStringField();
		setCurrentField(field);
		final String pattern = (String) notLikeConstraint.getValue().getValue();
		if (pattern == null) {
			convertedMoFilter = MoFilter.NONE;
		} else {
			convertedMoFilter = new NotLikeMoFilter(field, pattern);
		}
	}

	public void visitField(final FieldOperand fieldOperand) {
		final Field field = fieldOperand.getField();
		setCurrentField(field);
	}

	/**
	 * Example: after a field of type A, visiting a field of type B throws and names both types.
	 * The first field of a conversion has nothing to be checked against.
	 */
	private void setCurrentField(final Field field) {
		if (currentField != null) {
			final ObjectType currentObjectType = currentField.getObjectType();
			if (!field.getObjectType().equals(currentObjectType)) {
				throw new InvalidCodeException("Not Same Object Type " + currentObjectType.getName() + " vs " + field.getObjectType().getName());
			}
		}
		currentField = field;
	}

	public void visitValue(final ValueOperand valueOperand) {
		currentValue = valueOperand.getValue();
	}

	private MoFilter getMoFilter() {
		return convertedMoFilter;
	}

	/**
	 * The not-null check comes first, so AndFilter stops there for null values and the comparison
	 * filter never sees them.
	 */
	private static MoFilter andNotNull(final Field field, final MoFilter filter) {
		return new AndFilter(new IsNotNullFilter(field), filter);
	}
}
