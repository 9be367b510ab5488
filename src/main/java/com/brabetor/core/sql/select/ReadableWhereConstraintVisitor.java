/*
 * Renders a constraint tree as a readable SQL WHERE fragment by acting as three visitors at once:
 * constraint callbacks write operators and recurse into operands, operand callbacks write
 * qualified column names or literals, and field-type callbacks format each literal by the field's
 * type. getReadableConstraint is the entry point: it builds a FormatedQueryWriter, walks the tree
 * and returns the writer. Formatting a literal goes through shared instance state:
 * getReadableValue stores the raw value, the field callback fills strValue, and getReadableValue
 * returns it, so calls on one instance must not interleave. Values are inlined as literals, with
 * strings and dates single-quoted.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.Field;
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
import com.brabetor.core.sql.constraints.AbstractOperandConstraint;
import com.brabetor.core.sql.constraints.AndConstraint;
import com.brabetor.core.sql.constraints.BinaryConstraint;
import com.brabetor.core.sql.constraints.Constraint;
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
import com.brabetor.core.sql.utils.FormatedQueryWriter;
import com.brabetor.core.sql.utils.QueryWriter;
import com.brabetor.core.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;

public class ReadableWhereConstraintVisitor implements ConstraintVisitor, OperandVisitor,
		FieldVisitor {

	private static final String YYYY_MM_DD_HH_MM_SS = "yyyy-MM-dd HH:mm:ss";
	private static final String YYYY_MM_DD = "yyyy-MM-dd";
	/**
	 * The single output every visit method appends to, so text appears in the order the tree is
	 * walked.
	 */
	private final QueryWriter queryWriter;
	/**
	 * Raw value being formatted; set by getReadableValue before dispatching to a field-type
	 * callback.
	 */
	private Object value;
	/**
	 * Result slot written by the field-type callbacks and read back by getReadableValue right
	 * after dispatch.
	 */
	private String strValue;

	public ReadableWhereConstraintVisitor(final QueryWriter queryWriter) {
		this.queryWriter = queryWriter;
	}

	@Override
	public void visitOr(final OrConstraint constraint) {
		// writeBinaryConstraint parenthesizes both sides, so nested AND/OR keep their grouping,
		// e.g. (a=1 AND b=2) OR c=3 becomes ((a=1 AND b=2) OR c=3).
		writeBinaryConstraint(constraint, "OR");
	}

	@Override
	public void visitAnd(final AndConstraint constraint) {
		writeBinaryConstraint(constraint, "AND");
	}

	@Override
	public void visitEqual(final EqualConstraint constraint) {
		writeAbstractOperandConstraint(constraint, "=");
	}

	@Override
	public void visitEqualIgnoreCase(final EqualIgnoreCaseConstraint constraint) {
		// Both operands are wrapped in UPPER(...) to make the comparison case-insensitive, e.g.
		// UPPER(t.name)= UPPER('Bob').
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

	@Override
	public void visitGreaterThan(final GreaterThanConstraint constraint) {
		// GreaterThan maps to the inclusive >=, while StrictlyGreaterThan below maps to >; the
		// lesser pair follows the same split.
		writeAbstractOperandConstraint(constraint, ">=");
	}

	@Override
	public void visitLesserThan(final LesserThanConstraint constraint) {
		writeAbstractOperandConstraint(constraint, "<=");
	}

	@Override
	public void visitStrictlyGreaterThan(final StrictlyGreaterThanConstraint constraint) {
		writeAbstractOperandConstraint(constraint, ">");
	}

	@Override
	public void visitStrictlyLesserThan(final StrictlyLesserThanConstraint constraint) {
		writeAbstractOperandConstraint(constraint, "<");
	}

	@Override
	public void visitIsNull(final IsNullConstraint constraint) {
		// The cast requires op1 to be a FieldOperand; any other operand type throws
		// ClassCastException.
		visitField((FieldOperand) constraint.getOp1());
		queryWriter.append(" is null ");
	}

	@Override
	public void visitIsNotNull(final IsNotNullConstraint constraint) {
		visitField((FieldOperand) constraint.getOp1());
		queryWriter.append(" is not null ");
	}

	@Override
	public void visitLike(final LikeConstraint likeConstraint) {

		// Both the column and the pattern are upper-cased, so matching ignores case; the pattern
		// operand is visited, so a value is quoted by its field type.
		queryWriter.append(" UPPER ");
		queryWriter.startParentesis();
		visitField((FieldOperand) likeConstraint.getOp1());
		queryWriter.endParentesis();
		queryWriter.append(" like UPPER").startParentesis();
		likeConstraint.getValue().visit(this);
		queryWriter.endParentesis();
	}

	@Override
	public void visitNotLike(final NotLikeConstraint notLikeConstraint) {
		queryWriter.append(" UPPER ");
		queryWriter.startParentesis();
		visitField((FieldOperand) notLikeConstraint.getOp1());
		queryWriter.endParentesis();
		queryWriter.append(" not like UPPER").startParentesis();
		notLikeConstraint.getValue().visit(this);
		queryWriter.endParentesis();
	}

	@Override
	public void visitIn(final InConstraint constraint) {
		// Every listed value is formatted with op1's field type, e.g. a StringField gives ('a',
		// 'b') and an IntegerField gives (1, 2).
		Field field = constraint.getOp1().getField();
		// An empty list matches nothing for "in" and everything for "not in"
		if (constraint.getValues().isEmpty() && constraint.isInclude()) {
			queryWriter.append(" 1 = 0 ");
			return;
		}

		if (constraint.getValues().isEmpty()) {
			queryWriter.append(" 1 = 1 ");
			return;
		}

		visitField((FieldOperand) constraint.getOp1());

		if (constraint.isInclude()) {
			queryWriter.append(" in (");
		} else {
			queryWriter.append(" not in (");
		}

		for (Iterator iterator = constraint.getValues().iterator(); iterator.hasNext();) {
			Object constraintValue = iterator.next();
			// iterator.hasNext() is passed so the ", " separator depends on whether another value
			// follows.
			queryWriter.appendWith(getReadableValue(field, constraintValue), iterator.hasNext(), ", ");
		}
		queryWriter.append(")");
	}

	@Override
	public void visitInSubQuery(final InSubQueryConstraint constraint) {
		// The subquery text comes from getReadableSQLQuery and is inserted as is, between the
		// operand and the closing parenthesis.
		constraint.getOperand().visit(this);
		if (constraint.isInclude()) {
			queryWriter.append(" in ( ");
		} else {
			queryWriter.append(" not in ( ");
		}
		queryWriter.append(constraint.getReadableSQLQuery());
		queryWriter.append(" )");
	}

	@Override
	public void visitNotEqual(final NotEqualConstraint constraint) {
		constraint.getOp1().visit(this);
		queryWriter.append("<>");
		constraint.getOp2().visit(this);
	}

	private void writeBinaryConstraint(final BinaryConstraint constraint, final String operand) {
		queryWriter.startParentesis();
		constraint.getArg1().visit(this);
		// The operator sits on its own line between the two parenthesized sides.
		queryWriter.newLine().append(operand).newLine();
		constraint.getArg2().visit(this);
		queryWriter.endParentesis();
	}

	private void writeAbstractOperandConstraint(final AbstractOperandConstraint constraint,
			final String symbol) {
		// No spaces are added around the symbol, e.g. t.age>=18.
		constraint.getOp1().visit(this);
		queryWriter.append(symbol);
		constraint.getOp2().visit(this);
	}

	@Override
	public void visitField(final FieldOperand fieldOperand) {
		final String alias = fieldOperand.getAlias();
		// Without an alias the column is qualified by the field's table name; with one, the alias
		// replaces it, e.g. u.id instead of users.id.
		if (StringUtils.isEmptyString(alias)) {
			writeField(fieldOperand.getField());
		} else {
			writeFieldWithAlias(fieldOperand);
		}
	}

	private void writeFieldWithAlias(final FieldOperand fieldOperand) {
		final String tableName = fieldOperand.getAlias();
		queryWriter.append(tableName + "." + fieldOperand.getField().getColumnName());
	}

	@Override
	public void visitValue(final ValueOperand valueOperand) {
		// A null value renders bare null, so an equality against null is written as t.col=null,
		// not IS NULL.
		if (valueOperand.getValue() == null) {
			queryWriter.append("null");
		} else {
			queryWriter.append(getReadableValue(valueOperand.getField(), valueOperand.getValue()));
		}
	}

	private void writeField(final Field field) {
		final String tableName = field.getObjectType().getTableName();
		queryWriter.append(tableName + "." + field.getColumnName());
	}

	// The field visit callbacks below read this.value and store their result in strValue
	public String getReadableValue(final Field field, final Object value) {
		this.value = value;
		// Null returns before dispatch, so the field-type callbacks never receive a null value.
		if (value == null) {
			return "null";
		}
		// safeVisitField dispatches to one of the visitX callbacks below, which writes strValue.
		field.safeVisitField(this);
		return strValue;
	}

	public static QueryWriter getReadableConstraint(final Constraint constraint) {
		// A null constraint yields an empty writer rather than an exception.
		final QueryWriter queryWriter = new FormatedQueryWriter();
		if (constraint != null) {
			constraint.visit(new ReadableWhereConstraintVisitor(queryWriter));
		}
		return queryWriter;
	}

	@Override
	public void visitDate(final DateField field) throws Exception {
		SimpleDateFormat dateFormat;
		// isDateTime picks the pattern; for plain dates the time of day is dropped. A new
		// SimpleDateFormat is built per call and formats in the JVM default time zone.
		if (field.isDateTime()) {
			dateFormat = new SimpleDateFormat(YYYY_MM_DD_HH_MM_SS);
		} else {
			dateFormat = new SimpleDateFormat(YYYY_MM_DD);
		}
		// The cast throws ClassCastException if the value is not a Date.
		strValue = quote(dateFormat.format((Date) value));
	}

	@Override
	public void visitBoolean(final BooleanField field) throws Exception {
		// Booleans, numbers and link values are written unquoted through toString.
		strValue = value.toString();
	}

	@Override
	public void visitInteger(final IntegerField field) throws Exception {
		strValue = value.toString();
	}

	@Override
	public void visitLong(final LongField field) throws Exception {
		strValue = value.toString();
	}

	@Override
	public void visitLongLink(final LongLinkField field) throws Exception {
		strValue = value.toString();
	}

	@Override
	public void visitShort(final ShortField field) throws Exception {
		strValue = value.toString();
	}

	@Override
	public void visitString(final StringField field) throws Exception {
		// Strings are quoted so embedded apostrophes cannot end the literal.
		strValue = quote(value.toString());
	}

	@Override
	public void visitFloat(final FloatField field) throws Exception {
		strValue = value.toString();
	}

	@Override
	public void visitDouble(final DoubleField field) throws Exception {
		strValue = value.toString();
	}

	@Override
	public void visitLink(final LinkField field) throws Exception {
		strValue = value.toString();
	}

	private static String quote(final String data) {
		// Each single quote is doubled inside the literal, e.g. O'Brien becomes 'O''Brien'.
		return "'" + data.replace("'", "''") + "'";
	}
}
