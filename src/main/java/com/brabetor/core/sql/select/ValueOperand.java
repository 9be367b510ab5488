/*
 * Holds a constant paired with the field it is compared to, for use as a constraint operand;
 * visitors reach it through visitValue.
 */
package com.brabetor.core.sql.select;

import com.brabetor.core.metamodel.Field;

public class ValueOperand<T> implements Operand<T> {
	private T value;
	private final Field<T> field;

	/**
	 * Leaves the value null until setValue is called.
	 */
	public ValueOperand(Field<T> field) {
		this.field = field;
	}

	public static <T> ValueOperand<T> init(T value, Field<T> field) {
		return new ValueOperand<T>(value, field);
	}

	public ValueOperand(T value, Field<T> field) {
		this.field = field;
		this.value = value;
	}

	public T getValue() {
		return value;
	}

	@Override
	public Field<T> getField() {
		return field;
	}

	/**
	 * The value can change after construction, so the same operand can carry a different constant
	 * later.
	 */
	public void setValue(T value) {
		this.value = value;
	}

	@Override
	public void visit(OperandVisitor operandVisitor) {
		operandVisitor.visitValue(this);
	}
}
