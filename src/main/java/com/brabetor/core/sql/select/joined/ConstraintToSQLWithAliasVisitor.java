/*
 * Renders a constraint tree as SQL text for a joined query, in which several tables may carry
 * aliases. It visits constraints and operands the way the plain WHERE visitor does, but resolves
 * each field's qualifier through a map from object type to its registered aliases, and sends
 * formula fields through the VariableReplacer instead of qualifying them. When generateOnlyQuery
 * is set, it writes values as literal text stringified with the database metadata rather than as
 * '?' placeholders. Output accumulates in the QueryWriter passed in.
 */
package com.brabetor.core.sql.select.joined;

import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.sql.DbMetaData;
import com.brabetor.core.sql.constraints.AbstractOperandConstraint;
import com.brabetor.core.sql.constraints.AndConstraint;
import com.brabetor.core.sql.constraints.BinaryConstraint;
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
import com.brabetor.core.sql.utils.QueryWriter;
import com.brabetor.core.sql.writer.FieldStringifierVisitor;
import com.brabetor.core.util.StringUtils;
import com.brabetor.core.util.collections.MultiValuesHashMap;

import java.util.List;

@SuppressWarnings("unused")
class ConstraintToSQLWithAliasVisitor implements ConstraintVisitor, OperandVisitor {

	private final QueryWriter queryWriter;
	/**
	 * Aliases registered per object type: one alias qualifies that type's unaliased fields, none
	 * falls back to the table name, and more than one makes an unaliased field ambiguous.
	 */
	private final MultiValuesHashMap<ObjectType, String> alias;
	private final VariableReplacer variableReplacer;
	/**
	 * When true, values are inlined as literals to build a standalone query string; when false,
	 * they are written as '?' placeholders for later binding.
	 */
	private final boolean generateOnlyQuery;
	private final DbMetaData metaData;

	ConstraintToSQLWithAliasVisitor(QueryWriter queryWriter, MultiValuesHashMap<ObjectType, String> alias, VariableReplacer variableReplacer, boolean generateOnlyQuery, DbMetaData metaData) {
		this.queryWriter = queryWriter;
		this.alias = alias;
		this.variableReplacer = variableReplacer;
		this.generateOnlyQuery = generateOnlyQuery;
		this.metaData = metaData;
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

	/**
	 * An empty list writes ' 1 = 0 ' for IN and ' 1 = 1 ' for NOT IN, with nothing else; the
	 * else-if is reached only when the IN case has already been handled.
	 */
	@Override
	public void visitIn(InConstraint constraint) {
		List values = constraint.getValues();
		if (values.isEmpty() && constraint.isInclude()) {
			queryWriter.append(" 1 = 0 ");
			return;
		} else if (values.isEmpty()) {
			queryWriter.append(" 1 = 1 ");
			return;
		}
		visitField((FieldOperand) constraint.getOp1());
		if (constraint.isInclude()) {
			queryWriter.append(" in (");
		} else {
			queryWriter.append(" not in (");
		}
		// Counting down reads values from the end, so inlined literals appear in reverse list
		// order ([a, b, c] is written c, b, a), which leaves the IN set unchanged. Each literal is
		// stringified using op2's field.
		for (int i = values.size(); i != 0; i--) {
			if (generateOnlyQuery) {
				String stringifiedValue = FieldStringifierVisitor.getStringifiedValue(constraint.getOp2().getField(), values.get(i - 1), metaData);
				queryWriter.appendWith(stringifiedValue, i > 1, ", ");
			} else {
				queryWriter.appendWith(" ? ", i > 1, ", ");
			}
		}
		queryWriter.append(")");
	}

	/**
	 * The operand is preferred when present because it may carry its own alias; otherwise the bare
	 * field is resolved through the alias map. The sub-query text is inserted as-is.
	 */
	@Override
	public void visitInSubQuery(InSubQueryConstraint constraint) {
		if (constraint.getOperand() != null) {
			visitField(constraint.getOperand());
		} else {
			writeField(constraint.getField());
		}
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

	/**
	 * Each AND/OR is parenthesised, so nested groupings survive in the output.
	 */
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

	/**
	 * The qualifier is resolved in order: the operand's own alias, else the single alias
	 * registered for the field's object type, else that type's table name. Two or more registered
	 * aliases throw InvalidCodeException, since no choice is possible; for example, a type
	 * registered under [J1] writes J1.COL, while one under [J1, J2] throws.
	 */
	@Override
	public void visitField(FieldOperand fieldOperand) {
		String tableAlias = fieldOperand.getAlias();
		if (StringUtils.isEmptyString(tableAlias)) {
			ObjectType objectType = fieldOperand.getField().getObjectType();
			List<String> allAliases = alias.get(objectType);
			if (allAliases.size() > 1) {
				throw new InvalidCodeException("Ambiguity when determining ALIAS in Constraint for field:" + fieldOperand.getField().getColumnName());
			}
			tableAlias = allAliases.isEmpty() ? null : allAliases.get(0);
			if (tableAlias == null) {
				tableAlias = objectType.getTableName();
			}
		}
		// A field marked with IS_FALSE_TYPO_FORMULA holds formula text in its column name, so the
		// alias is ignored and the text goes through the variable replacer. An empty qualifier
		// takes the same path.
		if (fieldOperand.getField().hasAdditionalData(FormulaVariableReplacer.IS_FALSE_TYPO_FORMULA)) {
			queryWriter.append(variableReplacer.replace(fieldOperand.getField().getColumnName(), fieldOperand.getField()));
		} else if (StringUtils.isEmptyString(tableAlias)) {
			queryWriter.append(variableReplacer.replace(fieldOperand.getField().getColumnName(), fieldOperand.getField()));
		} else {
			queryWriter.append(tableAlias + "." + fieldOperand.getField().getColumnName());
		}
	}

	/**
	 * Resolves the qualifier as visitField does for an operand without an alias (single-alias
	 * rule, table-name fallback, ambiguity exception), but with no formula-marker check.
	 */
	private void writeField(Field field) {
		ObjectType objectType = field.getObjectType();
		List<String> allAliases = alias.get(objectType);
		if (allAliases.size() > 1) {
			throw new InvalidCodeException("Ambiguity when determining ALIAS in Constraint for field:" + field.getColumnName());
		}
		String tableAlias = allAliases.isEmpty() ? null : allAliases.get(0);
		if (tableAlias == null) {
			tableAlias = objectType.getTableName();
		}
		if (StringUtils.isEmptyString(tableAlias)) {
			queryWriter.append(variableReplacer.replace(field.getColumnName(), field));
		} else {
			queryWriter.append(tableAlias + "." + field.getColumnName());
		}
	}

	/**
	 * With generateOnlyQuery, the value is written as literal text produced from its field and the
	 * metadata; otherwise it is written as a '?' placeholder.
	 */
	@Override
	public void visitValue(ValueOperand valueOperand) {
		if (generateOnlyQuery) {
			String stringifiedValue = FieldStringifierVisitor.getStringifiedValue(valueOperand.getField(), valueOperand.getValue(), metaData);
			queryWriter.append(stringifiedValue);
		} else {
			queryWriter.append("?");
		}
	}
}
