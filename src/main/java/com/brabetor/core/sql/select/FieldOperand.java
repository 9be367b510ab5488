/*
 * Operand that refers to a field, optionally qualified by an alias. getAlias returns an empty
 * string when no alias is set, and visiting dispatches to visitField, which binds no parameter in
 * BindValueToPreparedStatement.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.Field;

public class FieldOperand<T> implements Operand<T> {

	private final Field<T> field;
	private String alias;

	public FieldOperand(final Field<T> field) {
		this.field = field;
	}
	
	public FieldOperand(final Field<T> field, final String alias) {
		this.field = field;
		this.alias = alias;
	}

	public String getAlias() {
		return alias == null ? "" : alias;
	}

	public void setAlias(final String alias) {
		this.alias = alias;
	}

	@Override
	public Field<T> getField() {
		return this.field;
	}

	@Override
	public void visit(final OperandVisitor operandVisitor) {
		operandVisitor.visitField(this);
	}
}
