/*
 * Renders a tree of constraint objects as the text of an SQL WHERE condition, appending to the
 * QueryWriter given at construction. It acts as both the constraint visitor and the operand
 * visitor. Each constraint method writes its operator and calls visit(this) on its operands, which
 * come back to visitField or visitValue, so nested constraints are written depth-first, left to
 * right. Values never appear in the text: each becomes a '?' placeholder, so parameters must be
 * bound in the order the traversal meets them. Field operands are qualified with their own alias
 * or, without one, with the table name of the field's object type.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.sql.constraints.AbstractOperandConstraint;
import com.brabetor.core.sql.constraints.AndConstraint;
import com.brabetor.core.sql.constraints.BinaryConstraint;
import com.brabetor.core.sql.constraints.ConstraintVisitor;
import com.brabetor.core.sql.constraints.EqualConstraint;
import com.brabetor.core.sql.constraints.EqualIgnoreCaseConstraint;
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
import com.brabetor.core.sql.utils.QueryWriter;
import com.brabetor.core.util.StringUtils;

@SuppressWarnings({ "rawtypes", "unchecked" })
public class WhereConstraintVisitor implements ConstraintVisitor, OperandVisitor {

	// Shared output buffer; every visit method appends to it in traversal order, so text from
	// successive calls accumulates in the same writer.
	private final QueryWriter queryWriter;

	public WhereConstraintVisitor(QueryWriter queryWriter) {
		this.queryWriter = queryWriter;
	}

	@Override
	public void visitOr(OrConstraint constraint) {
		writeBinaryConstraint(constraint, "OR");
	}

	@Override
	public void visitAnd(AndConstraint constraint) {
		writeBinaryConstraint(constraint, "AND");
	}

	@Override
	public void visitEqual(EqualConstraint constraint) {
		writeAbstractOperandConstraint(constraint, "=");
	}

	// Case-insensitive equality: both operands are wrapped in UPPER and compared with '='; a value
	// operand still becomes a '?' inside its UPPER call.
	@Override
	public void visitEqualIgnoreCase(EqualIgnoreCaseConstraint constraint) {
		queryWriter.append(" UPPER");
		queryWriter.startParentesis();
		constraint.getOp1().visit(this);
		queryWriter.endParentesis();
		queryWriter.append("=");
		queryWriter.append(" UPPER");
		queryWriter.startParentesis();
		constraint.getOp2().visit(this);
		queryWriter.endParentesis();
	}

	// The non-strict comparisons are inclusive: GreaterThan writes '>=' and LesserThan writes
	// '<='; the Strictly variants below write '>' and '<'.
	@Override
	public void visitGreaterThan(GreaterThanConstraint constraint) {
		writeAbstractOperandConstraint(constraint, ">=");
	}

	@Override
	public void visitLesserThan(LesserThanConstraint constraint) {
		writeAbstractOperandConstraint(constraint, "<=");
	}

	@Override
	public void visitStrictlyGreaterThan(StrictlyGreaterThanConstraint constraint) {
		writeAbstractOperandConstraint(constraint, ">");
	}

	@Override
	public void visitStrictlyLesserThan(StrictlyLesserThanConstraint constraint) {
		writeAbstractOperandConstraint(constraint, "<");
	}

	// Op1 must be a FieldOperand, or the cast throws ClassCastException; no placeholder is
	// written, so this constraint binds no parameter.
	@Override
	public void visitIsNull(IsNullConstraint constraint) {
		visitField((FieldOperand) constraint.getOp1());
		queryWriter.append(" is null ");
	}

	@Override
	public void visitIsNotNull(IsNotNullConstraint constraint) {
		visitField((FieldOperand) constraint.getOp1());
		queryWriter.append(" is not null ");
	}

	// Case-insensitive LIKE: the field and the pattern operand are each wrapped in UPPER, and the
	// pattern is visited, so a value operand becomes a '?'.
	@Override
	public void visitLike(LikeConstraint likeConstraint) {
		queryWriter.append(" UPPER ");
		queryWriter.startParentesis();
		visitField((FieldOperand) likeConstraint.getOp1());
		queryWriter.endParentesis();
		queryWriter.append(" like UPPER").startParentesis();
		likeConstraint.getValue().visit(this);
		queryWriter.endParentesis();
	}

	@Override
	public void visitNotLike(NotLikeConstraint notLikeConstraint) {
		queryWriter.append(" UPPER ");
		queryWriter.startParentesis();
		visitField((FieldOperand) notLikeConstraint.getOp1());
		queryWriter.endParentesis();
		queryWriter.append(" not like UPPER").startParentesis();
		notLikeConstraint.getValue().visit(this);
		queryWriter.endParentesis();
	}

	// An empty value list writes a constant condition instead of an empty parenthesised list: ' 1
	// = 0 ' (never true) for IN and ' 1 = 1 ' (always true) for NOT IN. In both cases no field and
	// no placeholder is written.
	@Override
	public void visitIn(InConstraint constraint) {
		if (constraint.getValues().isEmpty() && constraint.isInclude()) {
			queryWriter.append(" 1 = 0 ");
			return;
		} else if (constraint.getValues().isEmpty() && !constraint.isInclude()) {
			queryWriter.append(" 1 = 1 ");
			return;
		}
		visitField((FieldOperand) constraint.getOp1());
		if (constraint.isInclude()) {
			queryWriter.append(" in (");
		} else {
			queryWriter.append(" not in (");
		}
		// One '?' is written per value; i counts down, and i > 1 is false only on the last pass
		// (three values give true, true, false), so the ', ' separator argument goes with every
		// placeholder but the final one.
		for (int i = constraint.getValues().size(); i != 0; i--) {
			queryWriter.appendWith(" ? ", i > 1, ", ");
		}
		queryWriter.append(")");
	}

	// The field is qualified by its table name because this visitor has no alias map; the
	// sub-query's SQL text is inserted as-is between the parentheses.
	@Override
	public void visitInSubQuery(InSubQueryConstraint constraint) {
		writeField(constraint.getField());
		if (constraint.isInclude()) {
			queryWriter.append(" in ( ");
		} else {
			queryWriter.append(" not in ( ");
		}
		queryWriter.append(constraint.getSQLQuery());
		queryWriter.append(" )");
	}

	@Override
	public void visitNotEqual(NotEqualConstraint constraint) {
		constraint.getOp1().visit(this);
		queryWriter.append("<>");
		constraint.getOp2().visit(this);
	}

	// Each AND/OR is wrapped in its own parentheses, so nesting keeps its grouping: (a OR b) AND c
	// is written as ((a OR b) AND c), with the operator on its own line.
	private void writeBinaryConstraint(BinaryConstraint constraint, String operand) {
		queryWriter.startParentesis();
		constraint.getArg1().visit(this);
		queryWriter.newLine().append(operand).newLine();
		constraint.getArg2().visit(this);
		queryWriter.endParentesis();
	}

	private void writeAbstractOperandConstraint(AbstractOperandConstraint constraint, String symbol) {
		constraint.getOp1().visit(this);
		queryWriter.append(symbol);
		constraint.getOp2().visit(this);
	}

	// An operand with an alias is written as alias.column; without one, writeField qualifies the
	// column by the table name of the field's object type.
	@Override
	public void visitField(FieldOperand fieldOperand) {
		String alias = fieldOperand.getAlias();
		if (StringUtils.isEmptyString(alias)) {
			writeField(fieldOperand.getField());
		} else {
			writeFieldWithAlias(fieldOperand);
		}
	}

	private void writeFieldWithAlias(FieldOperand fieldOperand) {
		String tableName = fieldOperand.getAlias();
		queryWriter.append(tableName + "." + fieldOperand.getField().getColumnName());
	}

	// The operand's value is not written; a '?' is placed for later binding.
	@Override
	public void visitValue(ValueOperand valueOperand) {
		queryWriter.append("?");
	}

	private void writeField(Field field) {
		String tableName = field.getObjectType().getTableName();
		queryWriter.append(tableName + "." + field.getColumnName());
	}
}
