/*
 * Walks a constraint tree and adds to a set owned by the caller the table of every field it names,
 * so the query can list them in FROM. And and Or recurse into both arguments. Comparisons visit
 * both operands, where value operands add nothing. Null, in and like checks cast their first
 * operand to a field operand. An IN sub-query adds only its outer field's table. A field with a
 * non-empty alias adds "table alias" instead of the bare table name, so one table under two
 * aliases gives two FROM entries.
 */
package com.brabetor.core.sql.select;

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
import com.brabetor.core.util.StringUtils;

import java.util.Set;

public class TableExtractorConstraintVisitor implements ConstraintVisitor, OperandVisitor {
	/**
	 * Shared with the caller and changed in place; duplicate names collapse because it is a set.
	 */
	private final Set<String> tables;

	TableExtractorConstraintVisitor(Set<String> tables) {
		this.tables = tables;
	}

	@Override
	public void visitOr(OrConstraint constraint) {
		constraint.getArg1().visit(this);
		constraint.getArg2().visit(this);
	}

	@Override
	public void visitAnd(AndConstraint constraint) {
		constraint.getArg1().visit(this);
		constraint.getArg2().visit(this);
	}

	@Override
	public void visitEqual(EqualConstraint constraint) {
		extractOperandConstraint(constraint);
	}

	@Override
	public void visitGreaterThan(GreaterThanConstraint constraint) {
		extractOperandConstraint(constraint);
	}

	@Override
	public void visitLesserThan(LesserThanConstraint constraint) {
		extractOperandConstraint(constraint);
	}

	@Override
	public void visitStrictlyGreaterThan(StrictlyGreaterThanConstraint constraint) {
		extractOperandConstraint(constraint);
	}

	@Override
	public void visitStrictlyLesserThan(StrictlyLesserThanConstraint constraint) {
		extractOperandConstraint(constraint);
	}

	@Override
	public void visitIsNull(IsNullConstraint constraint) {
		// The first operand must be a FieldOperand here, or the cast throws ClassCastException.
		visitField((FieldOperand) constraint.getOp1());
	}

	@Override
	public void visitIn(InConstraint constraint) {
		visitField((FieldOperand) constraint.getOp1());
	}

	@Override
	public void visitInSubQuery(InSubQueryConstraint constraint) {
		// Only the table of the constraint's own field is added; the visitor does not descend into
		// the sub-query.
		addField(constraint.getField());
	}

	@Override
	public void visitNotEqual(NotEqualConstraint constraint) {
		extractOperandConstraint(constraint);
	}

	@Override
	public void visitIsNotNull(IsNotNullConstraint constraint) {
		visitField((FieldOperand) constraint.getOp1());
	}

	@Override
	public void visitLike(LikeConstraint likeConstraint) {
		visitField((FieldOperand) likeConstraint.getOp1());
	}

	@Override
	public void visitNotLike(NotLikeConstraint notLikeConstraint) {
		visitField((FieldOperand) notLikeConstraint.getOp1());
	}

	private void extractOperandConstraint(AbstractOperandConstraint constraint) {
		constraint.getOp1().visit(this);
		constraint.getOp2().visit(this);
	}

	@Override
	public void visitField(FieldOperand fieldOperand) {
		final String alias = fieldOperand.getAlias();
		// Example: a field of table PERSON with alias p adds "PERSON p"; with an empty alias it
		// adds "PERSON".
		if (StringUtils.isEmptyString(alias)) {
			addField(fieldOperand.getField());
		} else {
			addFieldWithAlias(fieldOperand);
		}
	}

	private void addFieldWithAlias(FieldOperand fieldOperand) {
		tables.add(fieldOperand.getField().getObjectType().getTableName() + " " + fieldOperand.getAlias());
	}

	@Override
	public void visitValue(ValueOperand valueOperand) {
	}

	private void addField(final Field field) {
		tables.add(field.getObjectType().getTableName());
	}
}
